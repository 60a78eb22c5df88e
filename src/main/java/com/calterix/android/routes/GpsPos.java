/*
 * Mutable geographic coordinate with an integer level; constructors take latitude before
 * longitude, and the level defaults to 0.
 */
package com.calterix.android.routes;

public class GpsPos
{
	public double longitude;
	public double latitude;
	public int level;
	
	public GpsPos() {
		longitude = 0;
		latitude = 0;
		level = 0;
	}
	
	public GpsPos(double latitude, double longitude) {
		this.longitude = longitude;
		this.latitude = latitude; 
		this.level = 0;
	}
	
	public GpsPos(double latitude, double longitude, int level) {
		this.longitude = longitude;
		this.latitude = latitude; 
		this.level = level;
	}
}
