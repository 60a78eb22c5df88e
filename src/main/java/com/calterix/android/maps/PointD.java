package com.calterix.android.maps;

/**
 * A point with double coordinates.
 */
public class PointD {
	public final double x;
	public final double y;

	public PointD(double x, double y) {
		this.x = x;
		this.y = y;
	}
}
