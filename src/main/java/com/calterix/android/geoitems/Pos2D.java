package com.calterix.android.geoitems;

/**
 * A position in metres on a location's local plane.
 */
public class Pos2D {
	public final float x;
	public final float y;

	public Pos2D(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public double distance(Pos2D other) {
		return Math.hypot(x - other.x, y - other.y);
	}
}
