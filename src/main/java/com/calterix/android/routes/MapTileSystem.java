/*
 * Converts latitude and longitude into two planar frames. One is the spherical Mercator unit
 * square used to pick tiles. The other is a local metre grid around a reference point. The two
 * local conversions invert each other; both place the reference at (5000, 5000), with y growing
 * southward.
 */
package com.calterix.android.routes;

class MapTileSystem
{
	private static final double MinLatitude = -85.05112878;
    private static final double MaxLatitude = 85.05112878;
    private static final double MinLongitude = -180;
    private static final double MaxLongitude = 180;
    

    /// <summary>
    /// Clips a number to the specified minimum and maximum values.
    /// </summary>
    /// <param name="n">The number to clip.</param>
    /// <param name="minValue">Minimum allowable value.</param>
    /// <param name="maxValue">Maximum allowable value.</param>
    /// <returns>The clipped value.</returns>
    private static double clip(double n, double minValue, double maxValue)
    {
        return Math.min(Math.max(n, minValue), maxValue);
    }
    
    public static RelPoint latLongToRelPoint( double latitude, double longitude)
    {
    	// Latitudes are clipped to about ±85.05 degrees, since the Mercator y diverges at the
    	// poles.
    	latitude = clip(latitude, MinLatitude, MaxLatitude);
        longitude = clip(longitude, MinLongitude, MaxLongitude);

        double x = (longitude + 180) / 360; 
        double sinLatitude = Math.sin(latitude * Math.PI / 180);
        // Example: latitude 0 and longitude 0 give sinLatitude 0 and log(1) = 0, hence (0.5, 0.5).
        // Going north moves y toward 0.
        double y = 0.5 - Math.log((1 + sinLatitude) / (1 - sinLatitude)) / (4 * Math.PI);

        return new RelPoint(x,y); 
    }
    
    // Earth radius in meter
    private static final double EarthRadius = 6378137;
    private static final double radiusEquator = 6378137; //meter
	private static final double radiusPol = 6356752.314; // meter
    
    public static GpsPos locationPosToLatLong( double posX, double posY, GpsPos locationCentre )
    {
    	GpsPos result = new GpsPos();
    	
    	double currentDiameterPol = 2*Math.PI * radiusPol;
		// Along meridians the full circumference uses the polar radius. Along parallels it uses
		// the equatorial radius scaled by the cosine of the centre latitude, so the east-west
		// scale is fixed at the centre.
		double currentDiameterEquator = 2*Math.PI * Math.cos(locationCentre.latitude*Math.PI/180.0) * radiusEquator;
		
		double centreX = ( locationCentre.longitude*currentDiameterEquator )/360.0;
		double centreY = ( locationCentre.latitude*currentDiameterPol )/360.0;
		
		// Example: posX = posY = 5000 cancels out to the centre's own longitude and latitude.
		result.longitude = (posX-5000+centreX) *360/ currentDiameterEquator;
		result.latitude = (5000-posY+centreY) *360/ currentDiameterPol;
    	
    	return result;
    }
    
    public static Pos2D latLongToLocationPos( GpsPos latLong , RouteGpsRef gpsRef)
    {
    	double currentDiameterPol = 2*Math.PI * radiusPol;
		double currentDiameterEquator = 2*Math.PI * Math.cos(gpsRef.getLatitude()*Math.PI/180.0) * radiusEquator;
		
		double centreX = ( gpsRef.getLongitude()*currentDiameterEquator )/360.0;
		double centreY = ( gpsRef.getLatitude()*currentDiameterPol )/360.0;
		
		double posXInMeters = 5000 + latLong.longitude * currentDiameterEquator/360.0 - centreX ;
		double posYInMeters = - ( latLong.latitude/360.0 * currentDiameterPol - 5000 - centreY );
		    	
		return new Pos2D((float)posXInMeters,(float)posYInMeters);
    }
}
