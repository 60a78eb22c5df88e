package com.calterix.android.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

/**
 * Draws the accuracy cloud and a position dot or heading arrow; in 3D it is drawn in the top pass,
 * lifted by height3D.
 */
class MyLocationOverlay extends Overlay implements IOverlay3D {

	private float scale3D = 1;
	private float height3D = 20;
	
	public MyLocationOverlay(MapView mapView) {
		
	}
	
	@Override
	public String getLayerName() {
		return "MyLocationOverlay";
	}
	
	@Override
	public boolean onSingleTapConfirmed(MotionEvent ev, MapView mapView) {
		// never handle this event
		return false;
	}
	
	/**
	 * draw dark blue with low opacity
	 * @param canvas - canvas
	 * @param mapView
	 * @param offset - offset for display
	 * @param radius - radius in px
	 */
	protected void drawPositionCloud(Canvas canvas, MapView mapView, PointF offset, float radius) {
		
		// A location on another floor with an untrusted level is drawn at half alpha; e.g. fill
		// alpha 76 becomes 38.
		boolean usePerspectiveDesign = useTransparency(mapView);
		
		float alphaFactor = 1;
		if (usePerspectiveDesign) {
			alphaFactor = 0.5f;
		}
		
		Paint p = new Paint();
		p.setFlags(Paint.ANTI_ALIAS_FLAG);

		// draw translucent filled circle
		p.setARGB((int)(76*alphaFactor), 53, 115, 196);
		p.setStyle(Paint.Style.FILL);
		RectF arcRect = new RectF(
				offset.x - radius,
				offset.y - radius,
				offset.x + radius,
				offset.y + radius);
		canvas.drawArc(arcRect, 0, 360, true, p);

		// draw dark blue circle
		p.setARGB((int)(1*255*alphaFactor), 53, 115, 196);
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(2);
		canvas.drawArc(arcRect, 0, 360, true, p);		
	}
	
	/**
	 * draw dark blue with low opacity
	 * @param canvas - canvas
	 * @param offset - offset for display
	 * @param radius - radius in px
	 */
	protected void drawPositionWallCloud(Canvas canvas, PointF offset, float radius) {

		Paint p = new Paint();
		p.setFlags(Paint.ANTI_ALIAS_FLAG);

		// circle bounds
		RectF arcRect = new RectF(
				offset.x - radius,
				offset.y - radius,
				offset.x + radius,
				offset.y + radius);

		// draw translucent blue circle outline
		p.setARGB((int)(0.3*255), 53, 115, 196);
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(2);
		
		canvas.drawArc(arcRect, 0, 360, true, p);		
	}

	/**
	 * calculate using the given GeoPoint on screen position p for a GeoPoint
	 * @param mapView
	 * @param in
	 * @return pixels
	 */
	protected PointF toPixels(MapView mapView, GeoPoint in) {
		RelPoint p = MapTileSystem.latLongToRelPoint(in.getLatitude(),in.getLongitude());
	  // Perspective is left out here because drawPosition applies the map's perspective matrix to
	  // the canvas.
	  return mapView.getRelProjection().relPointToScreenWithoutPerspective(p.x, p.y);
	}

	/**
	 * calculate using the given accuracy size on screen position in px
	 * @param mapView
	 * @param in
	 * @return - pixels
	 */
	protected double getAccuracyInPixels(MapView mapView, MyLocation in) {
		// Moves the location by the accuracy east and south, a diagonal of accuracy times sqrt(2);
		// dividing by sqrt(2) gives the pixel length of the accuracy.
		GeoPoint pAccuracy = MapTileSystem.pixelPosToLatLong(in.getLatitude(), in.getLongitude(), in.getAccuracy(), in.getAccuracy());
    RelPoint p0 = MapTileSystem.latLongToRelPoint(pAccuracy.getLatitude(),pAccuracy.getLongitude());
    PointF p00 = mapView.getRelProjection().relPointToScreenWithoutPerspective(p0.x, p0.y);
    
    PointF p1 = toPixels(mapView, in);
    double accuracy = GeoMath.distance(p00, p1);
    return accuracy / Math.sqrt(2);
	}
	
	/**
	 * calculate the pixel-position of the current position. return null if position is off screen
	 * 
	 * @param mapView
	 * @param canvas
	 * @return - position in pixel or null
	 */
	protected PointF getPixelPos(Canvas canvas, MapView mapView) {
		MyLocation loc = mapView.getMyLocation();
		if (loc == null) {
			return null;
		}
		
		// A trusted level on another floor hides the location; an untrusted one still shows it.
		if (loc.isLevelValid() && (loc.getLevel()!=mapView.getLevel())) {
			return null;
		}
		
		PointF p1 = toPixels(mapView, loc);
		
		// Off-screen positions return null; points exactly on the edge are still drawn.
		if (p1.x < 0) return null;
		if (p1.x > canvas.getWidth()) return null;
		if (p1.y < 0) return null;
		if (p1.y > canvas.getHeight()) return null;
		
		return p1;
	}
	
	protected boolean useTransparency(MapView mapView) {
		MyLocation loc = mapView.getMyLocation();
		// Expects a location; drawPosition calls it only after getPixelPos has found one.
		return !loc.isLevelValid() && (loc.getLevel()!=mapView.getLevel());
	}
	
	protected void drawPosition(Canvas canvas, MapView mapView, float height) {
		
		// get resources
		ResourceBitmaps resourceBitmaps = ResourceBitmaps.getInstance(mapView);
		if (!resourceBitmaps.isLoaded()) return;
		
		// get gps position
		PointF p1 = getPixelPos(canvas, mapView);
		if (p1 == null) return;

		// A negative height lifts the marker above the ground in the top pass.
		p1.y += height;
		
		// get gps location
		MyLocation loc = mapView.getMyLocation();
		
		// calculate radius (= accurancy) of location
		float radius = (float)this.getAccuracyInPixels(mapView, loc);
		
		// calculate center (= position) of location
		Matrix m = mapView.getPerspectiveMatrix();
		
		// draw inner cloud
		float dp = MapResolutionTools.transformDPToPixel(11);
		
		// The dot or arrow fills a 22 dp square centred on the location.
		RectF dst = new RectF(
				p1.x - dp,
				p1.y - dp,
				p1.x + dp,
				p1.y + dp);
		// Saved and restored so the perspective and arrow rotation do not affect later drawing.
		canvas.save();
		canvas.concat(m);
		{	
			// draw outer cloud
			float minRadius = MapResolutionTools.transformDPToPixel(11+8+8);
			// The cloud uses half the accuracy radius but never less than 27 dp, so it stays
			// visible around the marker.
			float cloudRadius = radius / 2;
			if (cloudRadius < minRadius) {
				cloudRadius = minRadius;
			}
			
			drawPositionCloud(canvas, mapView, p1, cloudRadius);
			Paint p = new Paint();
			if (useTransparency(mapView)) {
				p.setAlpha(150);
			}
			p.setAntiAlias(true);
			p.setFilterBitmap(true);
			Rect src;
			
			if (!loc.hasOrientationInDegrees()) {
				Bitmap circleBlue = resourceBitmaps.getBitmapPos();
				src = new Rect(0, 0, circleBlue.getWidth(), circleBlue.getHeight());				
				canvas.drawBitmap(circleBlue, src, dst, p);
			}else {

				// hardcode offset
				// MUST ROTATE THE ARROW AS WELL
				double arrowOffset = -90;
				// The arrow bitmap needs a -90 degree offset and is then turned with the map
				// rotation, including any rotation gesture in progress.
				double orientationInDegrees = loc.getOrientationInDegrees()
						+ arrowOffset;
				canvas.rotate(
						(float) (orientationInDegrees
								+ (mapView.rotationInDegrees + mapView.mouseCurrentRotationAngle)),
						p1.x, p1.y);
				Bitmap arrowBlue = resourceBitmaps.getBitmapArrow();
				src = new Rect(0, 0, arrowBlue.getWidth(), arrowBlue.getHeight());
				canvas.drawBitmap(arrowBlue, src, dst, p);
			}			
		}				
		canvas.restore();
	}
	
	@Override
	public void onDraw(Canvas canvas, MapView mapView, boolean useCache) {
		drawPosition(canvas, mapView, 0);
	}

	@Override
	public void onDrawFinished(Canvas c, MapView mapView, boolean useCache) {
		//do nothing
	}

	@Override
	public void onDrawGround(Canvas canvas, MapView mapView, boolean useCache) {
		// onDrawTop uses this height; until this runs it is 20.
		this.height3D = Map3DTools.getHeight3D(mapView, scale3D);
	}

	@Override
	public void onDrawWalls(Canvas canvas, MapView mapView, boolean useCache) {
	}

	@Override
	public void onDrawTop(Canvas canvas, MapView mapView, boolean useCache) {
		drawPosition(canvas, mapView, -this.height3D);
	}

	@Override
	public void setScale3D(float scale3D) {
		this.scale3D = scale3D;
	}

	@Override
	public boolean isTopMost() {
		return true;
	}
}
