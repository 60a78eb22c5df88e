/*
 * Draws a compass rotated by the map's current rotation. When the compass is tapped, tracking
 * stops and the rotation is animated back to 0 degrees. The hit area is rebuilt on every draw, so
 * taps count only while the compass was visible in the latest frame.
 */
package com.calterix.android.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

class Button_CompassOverlay extends Overlay {
	private RectF rectCompass;
	

	public Button_CompassOverlay(MapView mapView) {
	}

	@Override
	public String getLayerName() {
		return "ButtonCompassOverlay";
	}


	protected float toPixel(float val) {
		return MapResolutionTools.transformDPToPixel(val) / 1.5f;
	}



	@Override 
	public void onDraw(Canvas c, MapView mapView, boolean useCache) {
		// Cleared first so a hidden compass cannot be hit. When the combined rotation is under 2
		// degrees either way, the method returns with no hit area.
		this.rectCompass = null;
		// Adds mouseCurrentRotationAngle to the stored rotation, so both affect the drawn angle
		// and the visibility test.
		double rot = mapView.getRotationInDegrees() + mapView.mouseCurrentRotationAngle;

		if (Math.abs(rot) < 2)
			return;
		
		ResourceBitmaps resourceBitmaps = ResourceBitmaps.getInstance(mapView);
		if (resourceBitmaps.isLoaded()) {
			PointF centreRotation = new PointF(toPixel(50), toPixel(150) + mapView.getMapTopSpacing());

			c.save();
			c.rotate((float) rot, centreRotation.x, centreRotation.y);

			Bitmap bitmap = resourceBitmaps.getBitmapCompass();

			float scalefactor = toPixel(0.65f);
			float w = (float) bitmap.getWidth() * scalefactor;
			float h = (float) bitmap.getHeight() * scalefactor;
			// Example: if scalefactor were 0.65, a 60×40 bitmap would draw at 39×26, and the
			// square hit area would be 39 + 5 = 44 wide, centred on the rotation point.
			float diag = Math.max(w, h);
			
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			
			Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			RectF dst = new RectF(centreRotation.x - w / 2f, centreRotation.y - h / 2f, centreRotation.x + w / 2f, centreRotation.y + h / 2f);
			c.drawBitmap(bitmap, src, dst, paint);
			
			diag += 5; // further enlarge rect for touch effects
			// Built from the centre point only, so the hit square stays axis-aligned in screen
			// coordinates however far the canvas is rotated.
			rectCompass = new RectF(centreRotation.x - diag / 2f, centreRotation.y - diag / 2f, centreRotation.x + diag / 2f, centreRotation.y + diag / 2f);
			c.restore();
		}
	}
	
	protected boolean isHit(MotionEvent e, MapView mapView)
	{
		boolean isHit = false;
		if (rectCompass != null)
		{
			if(rectCompass.contains(e.getX(), e.getY())) {
				isHit = true; 
			}
		}
		return isHit;
	}
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e, MapView mapView) {
		boolean r = false;
		if (isHit(e, mapView))
		{
			mapView.trackingMode = MapTrackingMode.None;
			mapView.animateToRotationInDegrees(0);
			r = true;
		}
		return r; 
	}
	
	@Override 
	public void onDrawFinished(Canvas c, MapView mapView, boolean useCache) {
	}

}
