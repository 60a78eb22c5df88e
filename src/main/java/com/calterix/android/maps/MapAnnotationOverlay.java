/*
 * Draws the map view's current annotation as a 250×70 dp bubble bitmap whose bottom centre sits on
 * the annotation's position, with the headline and text laid over it. It draws only when the
 * annotation's level matches the displayed level. onDraw records the bubble's screen rectangle,
 * and onSingleTapConfirmed tests taps against that rectangle, so tap results follow the most
 * recent draw.
 */
package com.calterix.android.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;

class MapAnnotationOverlay extends Overlay
{
	
	public MapAnnotationOverlay(MapView mapView)
	{		
	}
	
	/**
	 * Stays null whenever the last onDraw drew nothing, so taps then fall through.
	 */
	private RectF currentAnnotationRect;
	
	protected StaticLayout createStaticLayout(String text, RectF rect, float fontSize, Layout.Alignment alignment) 
	{
		TextPaint textPaint = new TextPaint();
		textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		textPaint.setColor(Color.argb(255, 0, 0, 0));
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(fontSize);
		
		StaticLayout textLayout;
		// Lines wrap at the rectangle's width.
		textLayout = new StaticLayout(text, textPaint, (int)rect.width(), alignment, 1.0f, 0, false);
		return textLayout;
	}	

	
	protected void drawStaticLayout(Canvas c, StaticLayout layout, float x, float y) 
	{		
		c.save();		
			// Clips to a 250×20 dp strip at the given origin, which limits each text block to that
			// strip.
			c.clipRect(x, y,x+ MapResolutionTools.transformDPToPixel(250), y + MapResolutionTools.transformDPToPixel(20));
			// Overrides the black set in createStaticLayout, so the text appears grey.
			layout.getPaint().setColor(Color.argb(255, 118, 118, 118));
			c.translate(x, y);
			layout.draw(c);
		c.restore();
	}	

	@Override
	public void onDraw(Canvas c, MapView mapView, boolean useCache)
	{
		// Cleared first, so a missing annotation, wrong level, unloaded bitmaps or a null bitmap
		// all leave nothing tappable.
		currentAnnotationRect = null;
		MapAnnotation mapAnnotation = mapView.getMapAnnotation();
		if ((mapAnnotation!=null) && (mapAnnotation.getLevel() == mapView.level))
		{	
			ResourceBitmaps resourceBitmaps = ResourceBitmaps.getInstance(mapView);

			if (resourceBitmaps.isLoaded())
			{
				Bitmap img = resourceBitmaps.getBitmapAnnotation();
								
				if (img != null) {
					float width = MapResolutionTools.transformDPToPixel(250);
					float height = MapResolutionTools.transformDPToPixel(70);
					
					Point pos = mapView.getProjection().toPixels(new GeoPoint(mapAnnotation.getLatitude(), mapAnnotation.getLongitude()));
					
					RectF destRect       = new RectF(pos.x-width/2, pos.y-height, pos.x+width/2, pos.y);	
					currentAnnotationRect = new RectF(pos.x - width / 2, pos.y - height, pos.x + width / 2, pos.y);
					
					Paint paint = new Paint();
					paint.setFilterBitmap(true);
					paint.setAntiAlias(true);
					c.drawBitmap(img, new Rect(0,0,img.getWidth(), img.getHeight()), destRect, paint);
										
					// Narrowing the rectangle after the bitmap is drawn leaves 230 dp as the
					// wrapping width for both texts.
					destRect.right-=MapResolutionTools.transformDPToPixel(20);					
					{
						StaticLayout layout = createStaticLayout(mapAnnotation.getHeadline(), destRect, MapResolutionTools.transformDPToPixel(18), Layout.Alignment.ALIGN_NORMAL);
						drawStaticLayout(c, layout, pos.x-width/2+MapResolutionTools.transformDPToPixel(10), pos.y-height+MapResolutionTools.transformDPToPixel(5));
					}
					
	
					{
						StaticLayout layout = createStaticLayout(mapAnnotation.getText(), destRect, MapResolutionTools.transformDPToPixel(18), Layout.Alignment.ALIGN_NORMAL);
						// The headline starts 5 dp below the bubble's top; the body text starts 10
						// dp above its vertical middle.
						drawStaticLayout(c, layout, pos.x-width/2+MapResolutionTools.transformDPToPixel(10), pos.y-height/2-MapResolutionTools.transformDPToPixel(10));
					}
				}
			}
		}
	}
	
	@Override
	public void onDrawFinished(Canvas c, MapView mapView, boolean useCache)
	{

	}	

	@Override
	public boolean onSingleTapConfirmed(MotionEvent event, MapView mapView)
	{
		boolean result = false;
		// The tap is consumed whenever it hits the bubble, even when there is no listener or
		// annotation.
		if ((currentAnnotationRect!=null) && (currentAnnotationRect.contains(event.getX(), event.getY()))) {
			MapAnnotation mapAnnotation = mapView.getMapAnnotation();
			if ((mapView.onAnnotationClickListener!=null) && (mapAnnotation!=null))
			{
				mapView.onAnnotationClickListener.onAnnotationClick(mapAnnotation.getTag());
			}
			result = true;
		} 
		
		return result;
	};
	


}
