package com.calterix.android.maps;

public class MyLocation extends GeoPoint {

	/**
	 * When false, the level is not trusted and the location is drawn on any floor, translucent if
	 * the floor differs.
	 */
	private final boolean levelValid;
	private final double accuracy;
	private final double orientationInDegrees;
	
	public MyLocation(double latitude, double longitude, int level, double accuracy, boolean levelValid) {
		super(latitude, longitude, level);
		this.levelValid = levelValid;
		this.accuracy = accuracy;
		// arrow should not be shown if orientation is NaN
		this.orientationInDegrees = Double.NaN;
	}
	
	public MyLocation(double latitude, double longitude, int level, double accuracy, boolean levelValid, double orientationInDegrees) {
		super(latitude, longitude, level);
		this.levelValid = levelValid;
		this.accuracy = accuracy;
		this.orientationInDegrees = orientationInDegrees;
	}
	
	public boolean isLevelValid() {
		return levelValid;
	}
	
	public double getAccuracy() {
		return accuracy;
	}
	
	/**
	 * specifies if this has an orientation or not
	 */
	public boolean hasOrientationInDegrees() {
		return !Double.isNaN(orientationInDegrees);
	}
	
	/**
	 * the orientation in degrees if known or a Double.NaN-Value
	 * @return orientation in degrees
	 */
	public Double getOrientationInDegrees() {
		// Boxed value that holds NaN when the orientation is unknown; check
		// hasOrientationInDegrees first.
		return orientationInDegrees;
	}
	
}
