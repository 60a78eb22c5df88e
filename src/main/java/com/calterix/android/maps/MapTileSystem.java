/*
 * Converts between latitude/longitude, Web Mercator relative coordinates in [0,1], and local metre
 * offsets from a reference point. In relative coordinates x grows east from -180 degrees and y
 * grows south from the northern latitude limit. The metre conversions use the polar circumference
 * for latitude and the equatorial circumference, scaled by the cosine of the reference latitude,
 * for longitude.
 */
package com.calterix.android.maps;

public class MapTileSystem {

	private static final double EarthRadius = 6378137;
	/**
	 * At ±85.05112878 degrees the Mercator formula gives y exactly 0 or 1, so clipping to these
	 * limits keeps y inside [0,1].
	 */
	private static final double MinLatitude = -85.05112878;
	private static final double MaxLatitude = 85.05112878;
	private static final double MinLongitude = -180;
	private static final double MaxLongitude = 180;
	private static final double radiusEquator = 6378137.0;
	private static final double radiusPol = 6356752.314;

	private static double clip(double n, double minValue, double maxValue) {
		return Math.min(Math.max(n, minValue), maxValue);
	}

	public static RelPoint latLongToRelPoint(double latitude, double longitude) {

		latitude = clip(latitude, MinLatitude, MaxLatitude);
		longitude = clip(longitude, MinLongitude, MaxLongitude);

		double x = (longitude + 180) / 360;
		double sinLatitude = Math.sin(latitude * Math.PI / 180);
		// Example: latitude 0 gives sinLatitude 0, log(1) = 0 and y = 0.5, and longitude 90 gives
		// x = 0.75.
		double y = 0.5 - Math.log((1 + sinLatitude) / (1 - sinLatitude)) / (4 * Math.PI);

		return new RelPoint(x, y);
	}

	public static GeoPoint relPointToLatLong(RelPoint p) {

		return relPointToLatLong(p.x, p.y);
	}

	public static GeoPoint relPointToLatLong(double relX, double relY) {
		// This inverse does no clipping, so relY = 0.5 gives 90 - 360*atan(1)/pi = 0 degrees.
		double latitude = 90 - 360 * Math.atan(Math.exp(-(0.5 - relY) * 2 * Math.PI)) / Math.PI;
		double longitude = 360 * (relX - 0.5);

		return new GeoPoint(latitude, longitude);
	}

	public static GeoPoint pixelPosToLatLong(double centreLatitude, double centreLongitude, double posXInMeters,
			double posYInMeters) {

		double currentDiameterPol = 2 * Math.PI * radiusPol; // polar circumference
		double currentDiameterEquator = 2 * Math.PI * Math.cos(Math.PI * centreLatitude / 180.0) * radiusEquator;

		double e = currentDiameterEquator * centreLongitude / 360;
		double n = currentDiameterPol * centreLatitude / 360;

		double posLon = 360 * (posXInMeters + e) / currentDiameterEquator;
		double posLat = 360 * (-posYInMeters + n) / currentDiameterPol;

		return new GeoPoint(posLat, posLon);
	}

	public static Pos2D latLongToLocationPos(GeoPoint latLong, GeoPoint gpsRef) {

		double currentDiameterPol = 2 * Math.PI * radiusPol; // polar circumference
		double currentDiameterEquator = 2 * Math.PI * Math.cos(gpsRef.getLatitude() * Math.PI / 180.0) * radiusEquator;

		double e = currentDiameterEquator * gpsRef.getLongitude() / 360;
		double n = currentDiameterPol * gpsRef.getLatitude() / 360;

		// The reference point maps to (5000, 5000), and y grows as latitude falls.
		double posLon = (5000 + currentDiameterEquator * latLong.getLongitude() / 360.0) - e;
		double posLat = -((latLong.getLatitude() / 360.0 * currentDiameterPol) - 5000 - n);

		return new Pos2D((float) posLon, (float) posLat);
	}

}
