package com.calterix.android.maps;

import android.graphics.PointF;

/**
 * One tile to draw: its corners and centre on screen, its bitmap and level of details.
 */
class ImageTilesOverlayDrawInfo {
	PointF upperLeft;
	PointF upperRight;
	PointF lowerLeft;
	PointF lowerRight;
	PointF centre;
	ImageTilesBitmapInfo bitmapInfo;
	int levelOfDetails;
	boolean mustDraw;
}
