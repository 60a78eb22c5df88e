package com.calterix.android.meplan.data;

import com.calterix.android.maps.PointD;

/**
 * A point with double coordinates, e.g. metres from a centre.
 */
public class DoublePoint extends PointD {
	public DoublePoint(double x, double y) {
		super(x, y);
	}
}
