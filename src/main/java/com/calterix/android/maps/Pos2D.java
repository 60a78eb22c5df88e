package com.calterix.android.maps;

class Pos2D extends com.calterix.android.geoitems.Pos2D {
	Pos2D(float x, float y) {
		super(x, y);
	}
}
