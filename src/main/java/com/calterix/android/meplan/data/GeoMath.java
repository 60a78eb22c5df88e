package com.calterix.android.meplan.data;

/**
 * The maps library's geometry, with the distance of two DoublePoints.
 */
public class GeoMath extends com.calterix.android.maps.GeoMath {
	public static double distance(DoublePoint p1, DoublePoint p2) {
		return distance(p1, p2.x, p2.y);
	}
}
