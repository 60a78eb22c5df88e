/*
 * Contract for an overlay that draws image tiles with a given rotation and projection, can be
 * given offline maps, and is notified when detached.
 */
package com.calterix.android.maps;

import android.graphics.Canvas;

interface IImageTilesOverlay
{
	void draw(Canvas canvas, MapView mapView, double rotation, RelProjection projection);
	void setOfflineMaps(OfflineMaps offlineMaps);
	void onDetach(MapView mapView);
}
