/*
 * Draws a toggle button near the bottom-left corner of the map and switches the map's 3D mode when
 * the button is tapped. Touch-down and touch-up only change the pressed look and never consume the
 * event. A confirmed single tap on the button animates the switch and is consumed.
 */
package com.calterix.android.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

class Button_3DOverlay extends Overlay {
	/**
	 * Set by a touch-down inside the enlarged hit area and cleared by the next touch-up anywhere
	 * on the view. It selects the pressed bitmap.
	 */
	private boolean pressed = false;
	

	public Button_3DOverlay(MapView mapView) {
	}
	
	@Override
	public String getLayerName() {
		return "Button3DOverlay";
	}


	protected float toPixel(float val) {
		return MapResolutionTools.transformDPToPixel(val) / 1.5f;
	}


	/**
	 * An 80×55 rectangle whose top-left corner is at (toPixel(20), view height − toPixel(75)),
	 * with each side pushed outward by tol. Drawing uses a tol of 0; hit tests use toPixel(10).
	 */
	protected RectF getButtonRect(MapView mapView, float tol) {

		final float w = 80;
		final float h = 55;

		float x = toPixel(20);
		float y = mapView.getHeight() - toPixel(75);
		
		return new RectF(x - tol, y - tol, x + toPixel(w) + tol, y + toPixel(h) + tol); 
	}
	
	@Override 
	public void onDraw(Canvas c, MapView mapView, boolean useCache) {
		if (mapView.displayButton3D)
		{
			ResourceBitmaps resourceBitmaps = ResourceBitmaps.getInstance(mapView);
			if (resourceBitmaps.isLoaded()) {
				RectF rect = getButtonRect(mapView, 0);
				Bitmap bitmap;
				// Uses the Button3D bitmaps while isUse3D is false and the Button2D bitmaps while
				// it is true.
				if (! mapView.isUse3D())
				{
					if (pressed)
						bitmap = resourceBitmaps.getBitmapButton3DPressed();
					else 
						bitmap = resourceBitmaps.getBitmapButton3DNormal();
				}
				else {
					if (pressed)
						bitmap = resourceBitmaps.getBitmapButton2DPressed();
					else 
						bitmap = resourceBitmaps.getBitmapButton2DNormal();
				}

				Paint paint = new Paint();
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
		if (e.getAction() == MotionEvent.ACTION_DOWN)
		{
			if (isHit(e, mapView))
			{
				pressed = true;
				mapView.redraw();
			}
		}
		else if (e.getAction() == MotionEvent.ACTION_UP)
		{
			if (pressed)
			{
				pressed = false;
				mapView.redraw();
			}
		}
		// Never consumes the touch, so later handlers still see the full down/up sequence.
		return false;
	}

	protected boolean isHit(MotionEvent e, MapView mapView)
	{
		boolean isHit = false;
		if (mapView.displayButton3D)
		{
			RectF rect = getButtonRect(mapView, toPixel(10));
			if (rect != null)
			{
				if(rect.contains(e.getX(), e.getY())) {
					isHit = true; 
				}
			}
		}
		return isHit;
	}
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e, MapView mapView) {
		boolean r = false;
		if (isHit(e, mapView))
		{
			boolean use3D = ! mapView.isUse3D();
			mapView.animUse3D(use3D);
			mapView.redraw();
			r = true;
		}
		return r; 
	}
}
