/*
 * Draws the route on the map's current floor. Waypoints on that floor are projected and joined
 * into bordered lines, and each run ends at either a stairs icon or, at the route's end, a filled
 * dot and flag. The plain and ground passes draw at full opacity and the 3D top pass draws faded.
 * Icon rectangles are excluded from the shared POIOccupiedAreas, and any highlighted section goes
 * to Route_PartDrawer after the route.
 */
package com.calterix.android.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;

class Route_Overlay extends Overlay implements IOverlay3D, IOccupiedAreas {

	private ArrayList<Route_Point> wayPoints;
	private ArrayList<Route_Point> highlightedWayPoints;
	/**
	 * Must be set through setOccupiedAreas before any icon is drawn, since every icon rectangle is
	 * passed to its exclude method.
	 */
	private POIOccupiedAreas occupiedAreas;
	private final MapDrawOptions mapDrawOptions;
	
	public Route_Overlay(MapView mapView) {
		mapDrawOptions = mapView.drawOptions;
	}
	
	public void setWayPoints(ArrayList<Route_Point> wayPoints) {
		this.wayPoints = wayPoints;
	}
	
	public void setHighlightedWayPoints(ArrayList<Route_Point> highlightedWayPoints) {
		this.highlightedWayPoints = highlightedWayPoints;
	}
	
	public ArrayList<Route_Point> getWayPoints() {
		return wayPoints;
	}
	
	protected float toPixel(float val) {
		
		return MapResolutionTools.transformDPToPixel(val) / 1.5f;
	}
	
	/**
	 * Draws the stairs bitmap centred on the last point of pts, scaled to a square of 4 × width
	 * pixels; pts must not be empty. The bitmap comes from ResourceBitmaps, which drawWay has
	 * already checked is loaded.
	 */
	protected void drawFloorChange(MapView mapView, Canvas c, ArrayList<PointF> pts, double width) {
		
		int count = pts.size();
		
		PointF centre = pts.get(count - 1);
		

		c.save();

		Bitmap bitmap = ResourceBitmaps.getInstance(mapView).getBitmapRouteStairs();
		float newBitmapSize = (float)(4.0 * width);
		
		Rect sourceRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF destRect = new RectF(
				centre.x - newBitmapSize / 2f,
				centre.y - newBitmapSize / 2f,
				centre.x + newBitmapSize / 2f,
				centre.y + newBitmapSize / 2f
				);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		c.drawBitmap(bitmap, sourceRect, destRect, paint);
		occupiedAreas.exclude(destRect);
		c.restore();
		
	}
	
	
	@Override
	public String getLayerName() {
		return "RouteOverlay";
	}
	
	
	/**
	 * The point is transformed by the perspective matrix here. Then restore pops the matrix
	 * drawWay concatenated, and save pushes a new state so drawWay's own restore stays balanced.
	 * The flag is a 10 × width square with its bottom centre on the point, shifted right by a
	 * fifteenth of its size: at width 15 it is 150 px, shifted 10 px.
	 */
	protected void drawFlag(MapView mapView, Canvas c, PointF absCentre, double width) {
		
		PointF centre = GeoMath.transform(mapView.getPerspectiveMatrix(), absCentre);
		
		Bitmap bitmap = ResourceBitmaps.getInstance(mapView).getBitmapRouteFlag();
		
		float newBitmapSize = (float)(10.0 * width);
		
		Rect sourceRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF destRect = new RectF(
				centre.x - newBitmapSize / 2f,
				centre.y - newBitmapSize,
				centre.x + newBitmapSize / 2f,
				centre.y
				);
		c.restore();
		c.save();
		
		
		destRect.left += newBitmapSize / 15.0f;
		destRect.right += newBitmapSize / 15.0f;
		
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		c.drawBitmap(bitmap, sourceRect, destRect, paint);
		occupiedAreas.exclude(destRect);
		
	}
	
	
	/**
	 * Draws a stairs icon at one point with drawWayPart's width: the result of getDistanceInPixels
	 * for 2 (at least 5) over 1.5, converted from dp and capped at 15.
	 */
	protected void drawFloorChange(MapView mapView, Canvas c, PointF pt) {

		float width = MapResolutionTools.transformDPToPixel((float)getDistanceInPixels(mapView, 2f, 5) / 1.5f);
		if (width > 15) {
			width = 15;
		}

		ArrayList<PointF> pts = new ArrayList<PointF>();
		pts.add(pt);
		drawFloorChange(mapView, c, pts, width);
	}
	
	
	/**
	 * Draws one run as a bordered line: a wider colorStroke line first, then a colorFill line on
	 * top, with a dot at the start. A run that ends the route also gets an end dot and optionally
	 * the flag; any other run ends at a floor-change icon.
	 */
	protected void drawWayPart(MapView mapView, Canvas c, ArrayList<PointF> pts_, int colorStroke, int colorFill, boolean lastWayPart) {
		ArrayList<PointF> pts = pts_;
		
		if (mapView.drawOptions.filterRoute) {
			pts = GeoMath.filter(pts);
		}
		
		float width = MapResolutionTools.transformDPToPixel((float)getDistanceInPixels(mapView, 2f, 5) / 1.5f);
		if (width > 15) {
			width = 15;
		}
		
		// Checked after the optional filtering; fewer than two points leaves nothing to join.
		if (pts.size() < 2) {
			return;
		}

		
		PointF firstPoint = pts.get(0);
		PointF lastPoint = pts.get(pts.size() - 1);
		float p = 1.1f;
		
		RectF rectStartPos = new RectF(
				firstPoint.x - width*p,
				firstPoint.y - width*p,
				firstPoint.x + width*p,
				firstPoint.y + width*p
			);
		
		RectF rectEndPos = new RectF(
				lastPoint.x - width*p,
				lastPoint.y - width*p,
				lastPoint.x + width*p,
				lastPoint.y + width*p
			);
		
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		
		
				// outer border
		{

			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(MapResolutionTools.transformDPToPixel(2 + width) / 1.5f);
			paint.setColor(colorStroke);
			for (int ind = 0; ind < pts.size() - 1; ind++) {

				c.drawLine(pts.get(ind).x, pts.get(ind).y, pts.get(ind + 1).x, pts.get(ind + 1).y, paint);

			}
			
			paint.setStrokeWidth(MapResolutionTools.transformDPToPixel(2) / 1.5f);
			paint.setColor(colorStroke);
			paint.setStrokeWidth(MapResolutionTools.transformDPToPixel(2) / 1.5f);
			
			c.drawArc(rectStartPos, 0, 360, true, paint);
			
		}
		
		
		
		// inner
		{
			paint.setStrokeWidth(width);
			paint.setColor(colorFill);
			for (int ind = 0; ind < pts.size() - 1; ind++) {

				c.drawLine(pts.get(ind).x, pts.get(ind).y, pts.get(ind + 1).x, pts.get(ind + 1).y, paint);

			}

			paint.setStyle(Paint.Style.FILL);
			paint.setColor(colorFill);
			c.drawArc(rectStartPos, 0, 360, true, paint);
		}

		if (lastWayPart) {
			// The paint is still in FILL style with colorFill here, so this is a solid end dot.
			c.drawArc(rectEndPos, 0, 360, true, paint);
			
			if (mapDrawOptions.routeDrawDestFlag) {
				drawFlag(mapView, c, pts.get(pts.size() - 1), width);
			}
		}
		else {
			
			if (mapDrawOptions.routeDrawFloorChanges) {
				drawFloorChange(mapView, c, pts, width);
			}
		}
		

	}
	
	protected void drawWay(Canvas c, MapView mapView, int alpha) {
		// Below zoom 16, before the bitmaps are loaded, or with no waypoints set, nothing is
		// drawn.
		if (mapView.getZoomLevel() < 16) {
			return;
		}
		
		if (ResourceBitmaps.getInstance(mapView).isLoaded() == false) {
			return;
		}
		
		if (wayPoints == null) {
			return;
		}
		
		
		int level = mapView.getLevel();
		
		c.save();
		// Points below are projected without perspective, so this matrix applies it to everything
		// drawn until the restore.
		c.concat(mapView.getPerspectiveMatrix());
			
		RelProjection proj = mapView.getRelProjection();
			
		ArrayList<PointF> path = null;
		for (Route_Point wayPoint : wayPoints) {

			// A point on another floor closes the open run, drawn as not last so it ends in a
			// floor-change icon. Only a run still open after the loop gets the end dot and flag,
			// meaning the route ends on this floor.
			if (level != wayPoint.getLevel()) {
				if (path != null) {
					drawWayPart(mapView, c, path, Color.argb(alpha, 255, 255, 255), Color.argb(alpha, Color.red(mapDrawOptions.routeColor), Color.green(mapDrawOptions.routeColor), Color.blue(mapDrawOptions.routeColor)), false);
					path = null;
				}
			} else {

				PointF pos = proj.relPointToScreenWithoutPerspective(wayPoint);

				if (path == null) {
					path = new ArrayList<PointF>();
				}

				path.add(pos);
			}
		}
		if (path != null) {

			drawWayPart(mapView, c, path, Color.argb(alpha, 255, 255, 255), Color.argb(alpha, Color.red(mapDrawOptions.routeColor), Color.green(mapDrawOptions.routeColor), Color.blue(mapDrawOptions.routeColor)), true);
		}

		// icons
		Route_Point lastWayPoint = null;

		if (mapDrawOptions.routeDrawFloorChanges) {
			for (Route_Point wayPoint : wayPoints) {

				if (lastWayPoint != null) {
					if (lastWayPoint.getLevel() != wayPoint.getLevel()) {
						int minLevel = Math.min(lastWayPoint.getLevel(), wayPoint.getLevel());
						int maxLevel = Math.max(lastWayPoint.getLevel(), wayPoint.getLevel());

						// Marks floors the route passes without any point on them. At level 2, a
						// step from level 1 to 3 draws the icon at the earlier point, but a step
						// from 2 to 3 does not.
						if (level > minLevel && level < maxLevel) {

							PointF pos = proj.relPointToScreenWithoutPerspective(lastWayPoint);
							drawFloorChange(mapView, c, pos);
						}
					}
				}
				lastWayPoint = wayPoint;

			}
		}
		
		c.restore();
		
		// Drawn after restore, so this method's perspective matrix is no longer on the canvas.
		if (highlightedWayPoints != null && highlightedWayPoints.size() != 0) {
			Route_PartDrawer drawer = new Route_PartDrawer(mapDrawOptions, highlightedWayPoints);
			drawer.draw(c, mapView, alpha);
		}
		

	}
	
	@Override
	public void onDraw(Canvas c, MapView mapView, boolean useCache) {
		
		drawWay(c, mapView, 255);
		
	}
	
	protected PointF toPixels(MapView mapView, GeoPoint in) {
		RelPoint inRel = MapTileSystem.latLongToRelPoint(in.getLatitude(), in.getLongitude());
		return mapView.getRelProjection().relPointToScreenWithoutPerspective(inRel.x, inRel.y);
	}
	
	/**
	 * Projects the map centre and the point returned for meters on both axes, then divides their
	 * screen distance by √2 to get a one-axis length. For example, a 14.14 px diagonal gives 10
	 * px, and results below minSizeInPixels are raised to it.
	 */
	protected double getDistanceInPixels(MapView mapView, float meters, double minSizeInPixels) {
		
		GeoPoint in = mapView.getMapCenter();
		
		GeoPoint out2 = MapTileSystem.pixelPosToLatLong(in.getLatitude(), in.getLongitude(), meters, meters);
		
		RelPoint out2Rel = MapTileSystem.latLongToRelPoint(out2.getLatitude(), out2.getLongitude());
		
		
		PointF p1 = mapView.getRelProjection().relPointToScreenWithoutPerspective(out2Rel.x, out2Rel.y);
		PointF p2 = toPixels(mapView, in);
		
		double dist = GeoMath.distance(p1, p2) / Math.sqrt(2);
		
		if (dist < minSizeInPixels) {
			return minSizeInPixels;
		}
		
		return dist;
		
	}
	
	@Override
	public void onDrawFinished(Canvas c, MapView mapView, boolean useCache) {
		
	}

	@Override
	public void onDrawGround(Canvas c, MapView mapView, boolean useCache) {
		drawWay(c, mapView, 255);
		
	}

	@Override
	public void onDrawWalls(Canvas c, MapView mapView, boolean useCache) {
	}

	@Override
	public boolean isTopMost() {
		return false;
	}

	@Override
	public void onDrawTop(Canvas c, MapView mapView, boolean useCache) {
		// 255 × 30 / 100 = 76 in integer arithmetic, about 30% opacity for the top pass.
		drawWay(c, mapView, 255 * 30 / 100);
	}

	@Override
	public void setScale3D(float scale3D) {
	}

	@Override
	public void setOccupiedAreas(POIOccupiedAreas occupiedAreas) {
		
		this.occupiedAreas = occupiedAreas;
		
	}
	

}
