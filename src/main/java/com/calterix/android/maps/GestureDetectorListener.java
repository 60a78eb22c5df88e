package com.calterix.android.maps;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Hands one-finger drags to MapView.onScroll; taps are DoubleClickListener's.
 */
class GestureDetectorListener implements GestureDetector.OnGestureListener {
	private final MapView mapView;

	GestureDetectorListener(MapView mapView) {
		this.mapView = mapView;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// true, so that the view gets the rest of the gesture
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return e1 != null && mapView.onScroll(e1, e2, distanceX, distanceY);
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}
}
