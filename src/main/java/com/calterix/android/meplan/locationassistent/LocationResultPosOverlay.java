package com.calterix.android.meplan.locationassistent;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

import com.calterix.android.maps.GeoPoint;
import com.calterix.android.maps.MapView;
import com.calterix.android.maps.Overlay;
import com.calterix.android.maps.Projection;
import com.calterix.android.meplan.map.MapResolutionTools;

/**
 * Creates a overlay for the found position.
 */
public class LocationResultPosOverlay extends Overlay {

	/**
	 * May be null, in which case onDraw draws nothing.
	 */
	private final GeoPoint pos;
	
	public LocationResultPosOverlay(GeoPoint pos)
	{
		this.pos = pos;
	}
	

	/**
	 * Transforms a value inside DP to pixel.	
	 * @param dp the value
	 * @return pixel value
	 */
	protected float toPixel(float dp)
	{
		return MapResolutionTools.transformDPToPixel(dp);
	}

	/**
	 * Draws the position cloud at given position.
	 *
	 * @param c the Canvas
	 * @param pos the position
	 * @param size the radius
	 */
	protected void drawPositionCloud(Canvas c, Point pos, float size)
	{
		Paint paint = new Paint();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		// Fill alpha is 100 of 255 (about 39% opaque), so the map stays visible under the cloud;
		// the border below is fully opaque.
		paint.setARGB(100, 238, 0, 0);
		paint.setStyle(Paint.Style.FILL);
		// A square of side 2*size around the center, so the full arc is a circle of radius size.
		RectF rect2 = new RectF(pos.x - size, pos.y - size, pos.x + size, pos.y + size);
		// Full 360-degree sweep with useCenter true draws a complete disc.
		c.drawArc(rect2, 0, 360, true, paint);

		// draw border of cloud
		paint.setARGB(255, 238, 0, 0);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		c.drawArc(rect2, 0, 360, true, paint);
	}
	
	/**
	 * Draws the position point at given position.
	 *
	 * @param c the Canvas
	 * @param pos the position
	 * @param size the radius
	 */
	protected void drawPositionPoint(Canvas c, Point pos, float size)
	{
		Paint paint = new Paint();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setARGB(255, 238, 0, 0);
		paint.setStyle(Paint.Style.FILL);
		RectF rect1 = new RectF(pos.x - size, pos.y - size, pos.x + size, pos.y + size);
		c.drawArc(rect1, 0, 360, true, paint);
		// White 1px outline separates the dot from the red cloud around it.
		paint.setARGB(255, 255, 255, 255);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		c.drawArc(rect1, 0, 360, true, paint);
	}

	@Override
	public void onDraw(Canvas c, MapView mapView, boolean useCache)
	{
		if(pos != null)
		{
			// Called on every draw, before the dp-to-pixel conversions below.
			MapResolutionTools.applyResolution(mapView.getContext());
			// find point in pixel							
			Projection pr = mapView.getProjection();
			Point ptDest = pr.toPixels(pos);
			// draw cloud
			drawPositionCloud(c, ptDest, MapResolutionTools.transformDPToPixel(30));
			// draw point
			drawPositionPoint(c, ptDest, MapResolutionTools.transformDPToPixel(8));
		}		
	}

	/**
	 * Nothing is drawn after the map has finished drawing.
	 */
	@Override
	public void onDrawFinished(Canvas c, MapView mapView, boolean useCache) {
	}

}
