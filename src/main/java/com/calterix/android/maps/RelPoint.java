package com.calterix.android.maps;

public class RelPoint extends com.calterix.android.geoitems.RelPoint {
	public RelPoint(double x, double y) {
		super(x, y);
	}
}
