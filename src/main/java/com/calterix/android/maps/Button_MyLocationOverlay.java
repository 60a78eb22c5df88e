/*
 * Draws a location button near the bottom-right corner of the map, with artwork that reflects the
 * map's tracking mode. A confirmed single tap advances that mode. Touch-down and touch-up track a
 * pressed flag and redraw without consuming the event.
 */
package com.calterix.android.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

class Button_MyLocationOverlay extends Overlay {
	private boolean pressed = false;
	

	public Button_MyLocationOverlay(MapView mapView) {
	}

	@Override
	public String getLayerName() {
		return "ButtonMyLocationOverlay";
	}

	protected float toPixel(float val) {
		return MapResolutionTools.transformDPToPixel(val) / 1.5f;
	}

	protected RectF getButtonRect(MapView mapView, float tol) {

		final float w = 80;
		final float h = 55;

		// Mirrors the 3D button. The left edge sits toPixel(100) in from the right edge of the
		// view, so with the toPixel(80) width the right edge lands toPixel(20) from it, the same
		// margin the 3D button keeps on the left.
		float x = mapView.getWidth() - toPixel(100);
		float y = mapView.getHeight() - toPixel(75);
		return new RectF(x - tol, y - tol, x + toPixel(w) + tol, y
				+ toPixel(h) + tol);
	}

	@Override
	public void onDraw(Canvas c, MapView mapView, boolean useCache) {
		if (mapView.displayButtonMyPosition) {
			ResourceBitmaps resourceBitmaps = ResourceBitmaps
					.getInstance(mapView);
			if (resourceBitmaps.isLoaded()) {
				RectF rect = getButtonRect(mapView, 0);
				Bitmap bitmap = null;
				if (mapView.trackingMode == MapTrackingMode.None)
					bitmap = resourceBitmaps.getBitmapButtonPosNormal();
				else if (mapView.trackingMode == MapTrackingMode.Position)
					bitmap = resourceBitmaps.getBitmapButtonPosPressed();
				else if (mapView.trackingMode == MapTrackingMode.PositionAndCompass)
					bitmap = resourceBitmaps.getBitmapButtonPosCompassPressed();

				Paint paint = new Paint();
				paint.setStrokeWidth(2);
				paint.setColor(0xFF0000FF);
				paint.setStyle(Paint.Style.FILL);
				paint.setAntiAlias(true);
				paint.setFilterBitmap(true);

				Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

				c.drawBitmap(bitmap, src, rect, paint);
			}
		}
	}

	@Override
	public void onDrawFinished(Canvas c, MapView mapView, boolean useCache) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent e, MapView mapView) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			if (isHit(e, mapView)) {
				pressed = true;
				mapView.redraw();
			}
		} else if (e.getAction() == MotionEvent.ACTION_UP) {
			if (pressed) {
				pressed = false;
				mapView.redraw();
			}
		}
		// Never consumes the touch, so later handlers still see the full down/up sequence.
		return false;
	}

	/**
	 * Only a shown button is hit.
	 */
	protected boolean isHit(MotionEvent e, MapView mapView) {
		boolean isHit = false;
		// The rectangle grows by toPixel(10) on every side, so a touch slightly outside the drawn
		// button still counts.
		RectF rect = getButtonRect(mapView, toPixel(10));
		if (rect != null && mapView.displayButtonMyPosition) {
			if (rect.contains(e.getX(), e.getY())) {
				isHit = true;
			}
		}
		return isHit;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e, MapView mapView) {
		boolean r = false;
		if (isHit(e, mapView)) {
			// Each tap advances None to Position, Position to PositionAndCompass, and
			// PositionAndCompass back to None. Any mode not matched here also falls through to
			// None.
			if (mapView.trackingMode == MapTrackingMode.None)
				mapView.setTrackingMode(MapTrackingMode.Position);
			else if (mapView.trackingMode == MapTrackingMode.Position)
				mapView.setTrackingMode(MapTrackingMode.PositionAndCompass);
			else
				mapView.setTrackingMode(MapTrackingMode.None);
			mapView.redraw();
			// Reports the tap as handled only when it hit the button.
			r = true;
		}
		return r;
	}
}
