package com.calterix.android.geoitems;

/**
 * Several math methods and formulas.
 *
 */
class MapTileSystem {


	private static final double radiusEquator = 6378137;
	private static final double radiusPol = 6356752.314;
	
	/**
	 * Clipping to ±85.05112878 keeps y within 0..1 of the square Mercator map. At ±90 the
	 * logarithm would be infinite.
	 */
	static private final double MinLatitude = -85.05112878;
	static private final double MaxLatitude = 85.05112878;
	
	static private final double MinLongitude = -180;
	static private final double MaxLongitude = 180;
		
	private static double clip( double n, double minValue, double maxValue) {
	    return Math.min(Math.max(n, minValue), maxValue);
	}	
    /**
	* Converts a LatLong to a RelPoint
	*
	* @param latitude   to convert
	* @param longitude  to convert
	* @return The corresponding RelPoint.
	*/
	public static RelPoint latLongToRelPoint(double latitude, double longitude) 
	{
		
		latitude = clip( latitude, MinLatitude, MaxLatitude);
		longitude = clip( longitude, MinLongitude, MaxLongitude);
		
		// Longitude -180 maps to 0, 0 to 0.5 and 180 to 1.
		double x = (longitude + 180) / 360; 
	    double sinLatitude = Math.sin(latitude * Math.PI / 180);
	    // The equator gives y = 0.5. y falls toward 0 going north and rises toward 1 going south.
	    double y = 0.5 - Math.log((1 + sinLatitude) / (1 - sinLatitude)) / (4 * Math.PI);
	    
	    return new RelPoint(x,y);
	}
	
	public static GeoPoint relPointToLatLong( RelPoint r )
	{
		return relPointToLatLong( r.x, r.y );
	}
	
	public static GeoPoint relPointToLatLong( double x, double y ) {
		// This inverts latLongToRelPoint without clipping and always gives level 0. Example: (0.5,
		// 0.5) yields latitude 0 and longitude 0.
		double latitude = 90 - (360 * Math.atan(Math.exp(-(0.5-y) * 2 * Math.PI)) / Math.PI);
		double longitude = 360 * (x - 0.5);
			    
		return  new GeoPoint(latitude, longitude);

	}
	  
	/**
	* Converts a position in meters relative to a centre point into a geographical position
	*
	* @param centreLatitude latitude of the centre point
	* @param centreLongitude longitude of the centre point
	* @param posXInMeters x offset in meters
	* @param posYInMeters y offset in meters, positive to the south
	* @return The corresponding geographical position.
	*/
	public static GeoPoint pixelPosToLatLong( double centreLatitude, double centreLongitude, double posXInMeters, double posYInMeters ) 
	{
        // cos: equator = 1, pol = 0
        double cosLatitude = Math.cos(centreLatitude * Math.PI / 180);
        double diameterPol = 2 * Math.PI * radiusPol;
        // The east-west circumference shrinks with the cosine of the centre latitude only: 40,075
        // km at the equator becomes about 20,038 km at 60°. Far from the centre this flat
        // approximation drifts.
        double diameterEquator = 2 * Math.PI * cosLatitude * radiusEquator;
        
        
        double centreX = centreLongitude * diameterEquator / 360;
        double centreY = centreLatitude * diameterPol / 360;
        
        double posInMapX = posXInMeters + centreX;
        // Offsets are positive to the south while latitude grows north, hence the negation.
        double posInMapY = -posYInMeters + centreY;
        
        double longitude = 360 * posInMapX / diameterEquator; 
        double latitude = 360 * posInMapY / diameterPol; 
		
        return new GeoPoint(latitude, longitude);
	}
	
	public static Pos2D latLongToLocationPos( GeoPoint latLong, GeoPoint gpsRef ) {
		// cos: equator = 1, pol = 0
        double cosLatitude = Math.cos(gpsRef.getLatitude() * Math.PI / 180);
        double diameterPol = 2 * Math.PI * radiusPol;
        double diameterEquator = 2 * Math.PI * cosLatitude * radiusEquator;
        
        
        double centreX = gpsRef.getLongitude() * diameterEquator / 360;
        double centreY = gpsRef.getLatitude() * diameterPol / 360;
        
        // gpsRef maps to (5000, 5000) rather than the origin. x grows east and y grows south.
        double posXInMeters = 5000 + (diameterEquator * (latLong.getLongitude()) / 360) - centreX;
        double posYInMeters = -((diameterPol * (latLong.getLatitude()) / 360) - 5000 - centreY); 
		
        // The float cast keeps about seven significant digits, which is centimetre-level near a
        // 5000 m offset.
        return new Pos2D( (float) posXInMeters, (float) posYInMeters);
	}

}
