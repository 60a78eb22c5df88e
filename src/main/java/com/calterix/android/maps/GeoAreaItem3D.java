package com.calterix.android.maps;

import android.graphics.Path;

/**
 * Mutable holder grouping an area item with its projected paths, colour and sort index.
 */
class GeoAreaItem3D
{
	public GeoAreaItem geoAreaItem;
	public float[] sourcePoints;
	public Path pathTop;
	public Path[] pathSides;
	public Map3DColor color;
	public int sortIndex = 0;
}
