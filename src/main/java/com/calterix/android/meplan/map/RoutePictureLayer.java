/*
 * Map overlay that shows the photo chosen for the current route part as a camera icon with a red
 * viewing sector. The sector points in the photo's stored orientation, corrected for how the
 * projection turns the map. setRoutePart must be called first to choose the picture, and drawing
 * and tap handling do nothing unless that picture is on the level the map currently shows.
 */
package com.calterix.android.meplan.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.calterix.android.geoitems.GeoPosItem;
import com.calterix.android.maps.GeoPoint;
import com.calterix.android.maps.MapView;
import com.calterix.android.maps.Overlay;
import com.calterix.android.maps.Projection;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.GeoMath;
import com.calterix.android.meplan.data.MapTileSystem;
import com.calterix.android.routes.RoutePart;

public class RoutePictureLayer extends Overlay {
	
	private GeoPosItem picture;
	private double orientation;
	/**
	 * Decoded once in the constructor and reused for every draw.
	 */
	private final Bitmap imageCamera;
	
	public RoutePictureLayer(Context context) {
		imageCamera = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_bildnavigation); 
	}
	
	public void setRoutePart( RoutePart routePart ) {
		if( routePart == null ) { 
			picture = null;
		} else {
			// Resetting before the lookup means that a missing picture or an unparsable
			// ORIENTATION leaves 0 instead of the previous part's value.
			orientation = 0;
			picture = RoutePartTools.getPictureFor(routePart);
			try {
				orientation = Double.parseDouble(picture.getProperty("ORIENTATION"));
			}
			catch(Exception ex) {
				
			}
		}
	}
	
	protected float toPixel( float val ) {
		return MapResolutionTools.transformDPToPixel(val);
	}
	
	/**
	 * The bitmap is scaled into a square 40 dp on a side, centered on the picture position.
	 */
	protected void drawImage(Canvas c, Projection projection,  Bitmap image) {
		final Point posInPixel = projection.toPixels(new GeoPoint(picture.getPos().getLatitude(), picture.getPos().getLongitude()));
		Paint pt = new Paint(); 
		pt.setFlags(Paint.ANTI_ALIAS_FLAG); 
		pt.setFilterBitmap(true); 
		pt.setStyle(Paint.Style.STROKE); 
		pt.setColor(Color.WHITE); 
		pt.setStrokeWidth( 1.0f );
		
		final float size = toPixel(20);
		
		final RectF rect = new RectF( posInPixel.x - size, posInPixel.y - size, posInPixel.x + size, posInPixel.y + size);
		c.drawBitmap(image, new Rect(0, 0, image.getWidth(), image.getHeight()), rect, pt);
		
	}

	/**
	 * Projects the picture position and a point 1000 units to the left of it in MapTileSystem
	 * pixel space, then takes the screen angle from that point back to the picture. When the
	 * projection shows this offset as purely horizontal the result is 0; otherwise it is the angle
	 * the map appears turned by.
	 */
	private double getCurrentOrientation(Projection projection) {
		final GeoPoint ptCurrent = new GeoPoint(picture.getPos().getLatitude(), picture.getPos().getLongitude());
		final GeoPoint ptNext = MapTileSystem.pixelPosToLatLong(ptCurrent.getLatitude(), ptCurrent.getLongitude(), -1000, 0);
		final Point posNow = projection.toPixels(ptCurrent);
		final Point posNext = projection.toPixels(ptNext);
		final double radAdd = Math.atan2( -(posNow.y - posNext.y), posNow.x - posNext.x );
		return 180 * radAdd / Math.PI;
	}
	
	@Override
	public void onDraw(Canvas canvas, MapView mapView, boolean useCache) {
		if( picture == null ) {
			return;
		}
		
		if( picture.getPos().getLevel() != mapView.getLevel() ) {
			return;
		}
		
		// The sector radius is three times 20 dp, which is 60 dp.
		final float angleAngle = toPixel(20);
		final float imageRadius = 3 * angleAngle;
		final Projection projection = mapView.getProjection();
		final Point posInPixel = projection.toPixels(new GeoPoint(picture.getPos().getLatitude(), picture.getPos().getLongitude()));
		final float centerX = posInPixel.x;
		final float centerY = posInPixel.y;
		// Adding the map's angle keeps the sector aligned with the real orientation when the map
		// is shown turned.
		final double radAdd = (orientation + getCurrentOrientation(projection)) * Math.PI / 180;
		
		// half opening angle of the viewing sector (40 degrees)
		final double angleDiff = 0.6981317007977318;
		final int steps = 15;
		
		Path pathOrientation = new Path();
		pathOrientation.moveTo(centerX, centerY);
		
		for(int index = 0 ; index <= steps; index++) {
			
			// Index 0 gives -angleDiff and index 15 gives +angleDiff, so the loop adds 16 points
			// along the arc. Each point's y is subtracted from the center because screen y grows
			// downward.
			final double rad = 2.0 * angleDiff * index / steps - angleDiff;
			pathOrientation.lineTo(centerX + (float)( imageRadius * Math.cos(radAdd + rad)), centerY - (float)( imageRadius * Math.sin(radAdd + rad)) );
		}

		pathOrientation.lineTo(centerX, centerY);
		pathOrientation.close();
		
		Paint ptFill = new Paint(); 
		ptFill.setFlags(Paint.ANTI_ALIAS_FLAG); 
		ptFill.setFilterBitmap(true); 
		ptFill.setStyle(Paint.Style.FILL); 
		ptFill.setColor(Color.argb(180, 0xEE, 0, 0)); 
		// The fill is drawn first, then the white outline, then the camera icon, so the icon sits
		// on top.
		canvas.drawPath(pathOrientation, ptFill);
		
		Paint pt = new Paint(); 
		pt.setFlags(Paint.ANTI_ALIAS_FLAG); 
		pt.setFilterBitmap(true); 
		pt.setStyle(Paint.Style.STROKE); 
		pt.setColor(Color.WHITE); 
		pt.setStrokeWidth( toPixel(2) );
		
		canvas.drawPath(pathOrientation, pt);
		drawImage( canvas, projection, imageCamera );
	}
	
	@Override
	public void onDrawFinished(Canvas canvas, MapView mapView, boolean useCache) {
	}
	
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e, MapView mapView) {
		if( picture == null ) {
			return false;
		}
		
		if( picture.getPos().getLevel() != mapView.getLevel() ) {
			return false;
		}

		// The 50 threshold is in raw screen pixels, not dp. Returning true consumes the tap only
		// when it lands close enough to the picture.
		final Point posClick = new Point( (int)e.getX(), (int)e.getY());
		final Projection projection = mapView.getProjection();
		final Point posInPixel = projection.toPixels(new GeoPoint(picture.getPos().getLatitude(), picture.getPos().getLongitude()));
		final double dist = GeoMath.distance(posClick, posInPixel);
		if( !(dist > 50) ) {
			return true;
		}
		else {
			return false;
		}
	}
}
