/*
 * Draws the map view's route info text, when there is any, as bold white wrapped text inside a
 * rounded blue banner at the top of the map, just below the view's top spacing.
 */
package com.calterix.android.maps;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

class Route_InfoOverlay extends Overlay {

	private final MapView mapView;
	
	public Route_InfoOverlay(MapView mapView_) {
		mapView = mapView_;
	}
	
	@Override
	public void onDraw(Canvas c, MapView mapView, boolean useCache) {
		
		String routeInfo = mapView.getRouteInfo();
		
		if (routeInfo == null || routeInfo.length() == 0) {
			return;
		}
		
		MapResolutionTools.applyResolution(mapView.getContext());	
		
		RectF rect = new RectF(
				MapResolutionTools.transformDPToPixel(7),
				mapView.getMapTopSpacing() + MapResolutionTools.transformDPToPixel(7),
				mapView.getWidth() - MapResolutionTools.transformDPToPixel(7),
				mapView.getMapTopSpacing() + MapResolutionTools.transformDPToPixel(57)
				);
		
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// (int)(0.86 × 256) = 220, so the banner fill is mostly opaque.
		paint.setColor(Color.argb((int)(0.86 * 256), 53, 115, 196));
		paint.setStyle(Paint.Style.FILL);
		c.drawRoundRect(rect, MapResolutionTools.transformDPToPixel(5), MapResolutionTools.transformDPToPixel(5),paint);
		
		
		// Same rectangle and corner radius again, now drawn as a 2 dp white outline over the fill.
		paint.setStrokeWidth(MapResolutionTools.transformDPToPixel(2));
		paint.setColor(Color.argb(255, 255, 255, 255));
		paint.setStyle(Paint.Style.STROKE);
		c.drawRoundRect(rect, MapResolutionTools.transformDPToPixel(5), MapResolutionTools.transformDPToPixel(5),paint);
		
		TextPaint tp = new TextPaint();
		tp.setARGB(255, 255, 255, 255);
		tp.setTextSize(MapResolutionTools.transformDPToPixel(16));
		tp.setFakeBoldText(true);
		tp.setAntiAlias(true);
		c.save();
		// Moves the origin 15 dp right and 10 dp down into the banner; save and restore keep this
		// shift from reaching later drawing.
		c.translate(MapResolutionTools.transformDPToPixel(15),
				    MapResolutionTools.transformDPToPixel(10) + mapView.getMapTopSpacing());
		
		// Wraps the text to the view width minus 30 dp, matching the 15 dp left offset on both
		// sides.
		StaticLayout sl = new StaticLayout(routeInfo, tp, (int)(mapView.getWidth() - MapResolutionTools.transformDPToPixel(30)), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
		
		sl.draw(c);
		
		c.restore();
		
	}
	
	@Override
	public void onDrawFinished(Canvas c, MapView mapView, boolean useCache) {
		
	}
	
}
