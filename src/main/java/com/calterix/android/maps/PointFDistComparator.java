package com.calterix.android.maps;

import android.graphics.PointF;

import java.util.Comparator;

/**
 * Orders points by their distance to a centre, nearest first.
 */
class PointFDistComparator implements Comparator<PointF> {
	private final PointF centre;

	PointFDistComparator(PointF centre) {
		this.centre = centre;
	}

	@Override
	public int compare(PointF p1, PointF p2) {
		return Float.compare(PointF.length(p1.x - centre.x, p1.y - centre.y), PointF.length(p2.x - centre.x, p2.y - centre.y));
	}
}
