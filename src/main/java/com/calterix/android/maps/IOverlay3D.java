/*
 * Overlay drawn in three passes (ground, walls, top), each optionally from cache. It has a
 * settable 3D scale and reports whether it belongs topmost.
 */
package com.calterix.android.maps;

import android.graphics.Canvas;

public interface IOverlay3D
{
	void setScale3D(float scale3D);
	void onDrawGround(Canvas canvas, MapView mapView, boolean useCache);
	void onDrawWalls(Canvas canvas, MapView mapView, boolean useCache);
	void onDrawTop(Canvas canvas, MapView mapView, boolean useCache);
	boolean isTopMost();
}
