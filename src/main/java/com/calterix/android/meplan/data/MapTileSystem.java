/*
 * Converts between latitude/longitude and metre offsets from a centre point on a flat local plane,
 * and back. Each degree of longitude is scaled by the cosine of the centre latitude. Y grows
 * southwards, and the two methods are exact inverses for the same centre.
 */
package com.calterix.android.meplan.data;

import com.calterix.android.maps.GeoPoint;

public class MapTileSystem {
	
	
	private final static double radiusEquator = 6378137;
	private final static double radiusPol = 6356752.314;

	/**
	 * For example, with centre (0, 0), a point at lat 0, lon 1 gives x = 2π·6378137/360 ≈ 111319.5
	 * m and y = 0. A point at lat 1, lon 0 gives y ≈ −110946 m, so north is negative.
	 */
	public static DoublePoint latLongToPixelPos(double centreLatitude, double centreLongitude, double lat, double lon) { 
		// Full circle lengths (2π·r): a meridian circle for y, and the parallel through the centre
		// latitude for x.
		double currentDiameterPol = 2.0*Math.PI*radiusPol;
		double currentDiameterEquator = 2.0*Math.PI*Math.cos(Math.PI*centreLatitude/180.0)*radiusEquator;
		double centreX = currentDiameterEquator*centreLongitude/360.0;
		double centreY = currentDiameterPol*centreLatitude/360.0;
		
		double posXInMeters = currentDiameterEquator*lon/360.0 - centreX;
		double posYInMeters = -(currentDiameterPol*lat/360.0 - centreY);
		
		return new DoublePoint(posXInMeters, posYInMeters);
	}
	
	public static GeoPoint pixelPosToLatLong(double centreLatitude, double centreLongitude, double posXInMeters, double posYInMeters){
		double currentDiameterPol = 2.0*Math.PI*radiusPol;
		double currentDiameterEquator = 2.0*Math.PI*Math.cos(Math.PI*centreLatitude/180.0)*radiusEquator;
		double centreX = currentDiameterEquator*centreLongitude/360.0;
		double centreY = currentDiameterPol*centreLatitude/360.0;
		
		
		// Reverses latLongToPixelPos: the centre offset is added back and the sum is divided by
		// metres per degree.
		double lon = (posXInMeters+centreX)*360.0/currentDiameterEquator;
		double lat = (-posYInMeters+centreY)*360.0/currentDiameterPol;
		
		return new GeoPoint(lat, lon);
		
		
	}
}
