/*
 * Immutable holder for three colour ints: stroke, side and top.
 */
package com.calterix.android.maps;

class Map3DColor {

	public final int stroke;
	public final int side;
	public final int top;
	
	public Map3DColor(int stroke, int side, int top) {
		super();
		this.stroke = stroke;
		this.side = side;
		this.top = top;
	}
	
}
