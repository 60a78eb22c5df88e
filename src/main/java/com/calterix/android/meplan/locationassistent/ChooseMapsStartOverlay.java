/*
 * Map overlay that turns a single tap into a chosen position and draws it. onSingleTapConfirmed
 * converts the tap's screen pixels into a geo position on the map's current level, stores it in
 * pos, resets the OK button image, enables the button and requests a redraw. onDraw then paints a
 * translucent red disc with a solid red dot at that spot. The click listener set in the
 * constructor copies pos into a geoitems GeoPoint and calls the activity's onOkay; before any tap,
 * pos is null and the click does nothing.
 */
package com.calterix.android.meplan.locationassistent;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.calterix.android.maps.GeoPoint;
import com.calterix.android.maps.MapView;
import com.calterix.android.maps.Overlay;
import com.calterix.android.maps.Projection;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.map.MapResolutionTools;

public class ChooseMapsStartOverlay extends Overlay
{
	final private View buttonOkay;
	final private ChooseMapsStartActivity activity;
	/**
	 * Null until the first tap, then replaced on each tap.
	 */
	private GeoPoint pos;
	
	public ChooseMapsStartOverlay( ChooseMapsStartActivity activity, final View buttonOkay )
	{
		super();
		this.buttonOkay = buttonOkay;
		this.activity = activity;
		
		// The overlay registers the button's click handler itself, so it handles OK clicks.
		buttonOkay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try
				{		
					if ( pos != null )
					{
						com.calterix.android.geoitems.GeoPoint dragPos;
						
						// onOkay expects the geoitems point type while pos uses the maps type, so
						// fields are copied across, level included.
						dragPos = new com.calterix.android.geoitems.GeoPoint( 
								pos.getLatitude(), 
								pos.getLongitude(),
								pos.getLevel());					
									
						ChooseMapsStartOverlay.this.activity.onOkay( dragPos );
					}					
				} catch (Exception ex )
				{
					
				}
			}});
		
	}

	protected float toPixel( float dp )
	{
		return MapResolutionTools.transformDPToPixel(dp);
	}
	
	/**
	 * Fills a circle of the given radius around the pixel with red at alpha 100 of 255, then
	 * strokes a 1-pixel opaque red outline.
	 */
	protected void drawPositionCloud( Canvas canvas, Point posPixel, float radius )
	{		
		Paint p = new Paint();
		p.setFlags( Paint.ANTI_ALIAS_FLAG );
		p.setARGB(100, 238, 0, 0);
		p.setStyle( Paint.Style.FILL );
		
		RectF rect = new RectF( posPixel.x - radius,
				posPixel.y - radius,
				posPixel.x + radius,
				posPixel.y + radius);
		canvas.drawArc(rect, 0, 360, true, p );
		
		p.setARGB(255, 238, 0, 0);
		p.setStyle( Paint.Style.STROKE );
		p.setStrokeWidth( 1 );
		canvas.drawArc(rect, 0, 360, true, p );
	}

	/**
	 * Same circle but with an opaque red fill and a white 1-pixel outline.
	 */
	protected void drawPositionPoint( Canvas canvas, Point posPixel, float radius )
	{		
		Paint p = new Paint();
		p.setFlags( Paint.ANTI_ALIAS_FLAG );
		p.setARGB(255, 238, 0, 0);
		p.setStyle( Paint.Style.FILL );
		
		RectF rect = new RectF( posPixel.x - radius,
				posPixel.y - radius,
				posPixel.x + radius,
				posPixel.y + radius);
		canvas.drawArc(rect, 0, 360, true, p );
		
		p.setARGB(255, 255, 255, 255);
		p.setStyle( Paint.Style.STROKE );
		p.setStrokeWidth( 1 );
		canvas.drawArc(rect, 0, 360, true, p );
	}
	
	@Override
	public void onDraw( Canvas canvas, MapView mapView, boolean useCache )
	{
		// draw the dragged position
		if ( pos != null )
		{
			// resolution
			MapResolutionTools.applyResolution( mapView.getContext() );
			
			Projection projection = mapView.getProjection();
						
			// screen pos
			Point posPixel = projection.toPixels(
					pos );

			// The 30 dp cloud is drawn before the 8 dp point so the point sits on top.
			float radius = MapResolutionTools.transformDPToPixel( 30 );
			drawPositionCloud( canvas, posPixel, radius );
			radius = MapResolutionTools.transformDPToPixel( 8 );
			drawPositionPoint( canvas, posPixel, radius );

		}
	}

	
	@Override
	public void onDrawFinished( Canvas canvas, MapView mapView, boolean useCache )
	{
	}




	@Override
	public boolean onSingleTapConfirmed(MotionEvent e, MapView mapView)
	{
		final ImageView imageButtonOK = (ImageView) this.buttonOkay.findViewById(R.id.imageButtonOK);
		imageButtonOK.setImageResource(R.drawable.btn_small_normal);
				
		Projection projection = mapView.getProjection();
	    // Tap coordinates are truncated to whole pixels before being projected back to geo
	    // coordinates.
	    GeoPoint tempPos = projection.fromPixels( (int) e.getX(), (int) e.getY() );
	    
		// The level is taken from the map's currently shown level, not from the projection.
		pos = new GeoPoint(
				tempPos.getLatitude(), 
				tempPos.getLongitude(),
				mapView.getLevel());	
		
		mapView.redraw();
		buttonOkay.setEnabled(true);
		// Returning true consumes the tap.
		return true; 
	}
}
