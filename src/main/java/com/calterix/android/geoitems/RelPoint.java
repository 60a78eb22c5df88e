package com.calterix.android.geoitems;

/**
 * A position relative to the whole Mercator map: x and y run from 0 to 1.
 */
public class RelPoint {
	public final double x;
	public final double y;

	public RelPoint(double x, double y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public String toString() {
		return x + "|" + y;
	}
}
