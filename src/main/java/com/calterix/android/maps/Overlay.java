package com.calterix.android.maps;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * A layer that MapView draws over its tiles, in the order of getOverlays(); taps go to the
 * layers from the top down until one takes them.
 */
public abstract class Overlay {
	public abstract void onDraw(Canvas canvas, MapView mapView, boolean useCache);

	public abstract void onDrawFinished(Canvas canvas, MapView mapView, boolean useCache);

	public String getLayerName() {
		return getClass().getSimpleName();
	}

	/** @return true when the layer takes the touch */
	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		return false;
	}

	/** @return true when the layer takes the tap */
	public boolean onSingleTapConfirmed(MotionEvent event, MapView mapView) {
		return false;
	}

	public void onDetach(MapView mapView) {
	}
}
