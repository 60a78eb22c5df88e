/*
 * Draws the route on the canvas as highlighted polylines, with a start disc and a direction arrow,
 * using only the points on the map's current level. draw() walks the waypoints in order and
 * projects each on-level point to screen pixels. A point on another level ends the current run,
 * and each non-empty run goes to drawWayPart. drawWayPart strokes a wide white outline first and
 * then a narrower fill over it, so a border is left visible. It then adds the triangle built by
 * createArrow. All of this is drawn between a canvas save with the perspective matrix and a
 * restore.
 */
package com.calterix.android.maps;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;

class Route_PartDrawer {

	private final MapDrawOptions mapDrawOptions;
	private final ArrayList<Route_Point> wayPoints;

	public Route_PartDrawer(MapDrawOptions mapDrawOptions, ArrayList<Route_Point> wayPoints) {
		this.wayPoints = wayPoints;
		this.mapDrawOptions = mapDrawOptions;
	}

	protected PointF toPixels(MapView mapView, GeoPoint in) {
		RelPoint relPoint = MapTileSystem.latLongToRelPoint(in.getLatitude(), in.getLongitude());
		return mapView.getRelProjection().relPointToScreenWithoutPerspective(relPoint.x, relPoint.y);
	}

	/**
	 * Passes meters as both offsets to MapTileSystem.pixelPosToLatLong and projects that point and
	 * the map centre to the screen. Their distance is divided by sqrt(2) because the offset is
	 * applied equally on both axes. For example, 14.14 px apart gives 10, and any result below
	 * minSizeInPixels is raised to it.
	 */
	protected double getDistanceInPixels(MapView mapView, float meters, double minSizeInPixels) {
		GeoPoint in = mapView.getMapCenter();
		GeoPoint geoPoint = MapTileSystem.pixelPosToLatLong(in.getLatitude(), in.getLongitude(), meters, meters);
		RelPoint relPoint = MapTileSystem.latLongToRelPoint(geoPoint.getLatitude(), geoPoint.getLongitude());
		PointF p1 = mapView.getRelProjection().relPointToScreenWithoutPerspective(relPoint.x, relPoint.y);
		PointF p2 = toPixels(mapView, in);
		double result = GeoMath.distance(p1, p2) / Math.sqrt(2);
		if (result < minSizeInPixels) {
			result = minSizeInPixels;
		}
		return result;
	}

	/**
	 * Returns null when no segment is longer than 8 px, which includes lists of fewer than two
	 * points.
	 */
	protected Path createArrow(ArrayList<PointF> currentPoints) {

		int count = currentPoints.size();
		PointF lastPoint = null, prevPoint = null;
		boolean found = false;
		double lineLength = MapResolutionTools.transformDPToPixel(9);
		// Scans backwards so the arrow follows the last segment long enough to give a stable
		// direction, skipping tiny trailing segments.
		for (int ind = count - 1; ind > 0; ind--) {
			lastPoint = currentPoints.get(ind + 0);
			prevPoint = currentPoints.get(ind - 1);
			if (GeoMath.distance(lastPoint, prevPoint) > 8.0) {
				found = true;
				break;
			}
		}
		if (!found) {
			return null;
		}

		float dx = lastPoint.x - prevPoint.x;
		float dy = lastPoint.y - prevPoint.y;

		double angleInRadians = Math.atan2(dy, dx);
		float centreX = lastPoint.x;
		float centreY = lastPoint.y;

		// Steps the centre back by lineLength along the segment, so the tip drawn next lands
		// exactly on lastPoint. The two base corners sit lineLength either side of that centre, at
		// right angles to the segment.
		centreX -= Math.cos(angleInRadians) * lineLength;
		centreY -= Math.sin(angleInRadians) * lineLength;

		Path result = new Path();

		result.moveTo((float) (centreX + Math.cos(angleInRadians) * lineLength),
				(float) (centreY + Math.sin(angleInRadians) * lineLength));
		result.lineTo((float) (centreX + Math.cos(Math.PI / 2 + angleInRadians) * lineLength),
				(float) (centreY + Math.sin(Math.PI / 2 + angleInRadians) * lineLength));
		result.lineTo((float) (centreX + Math.cos(Math.PI / 2 + angleInRadians + Math.PI) * lineLength),
				(float) (centreY + Math.sin(Math.PI / 2 + angleInRadians + Math.PI) * lineLength));
		result.close();

		return result;
	}

	/**
	 * Expects at least one point, since pts.get(0) fails on an empty list; draw() only passes
	 * non-empty runs.
	 */
	private void drawWayPart(MapView mapView, Canvas c, ArrayList<PointF> pts, int colorStroke, int colorFill,
			boolean lastWayPart) {
		if (mapView.drawOptions.filterRoute) {
			pts = GeoMath.filter(pts);
		}
		// Line width follows the on-screen size of 2 m with a 5 px minimum. At that minimum, 5 /
		// 1.5 ≈ 3.33 dp is converted to pixels, and the result is capped at 15 px.
		float width = MapResolutionTools.transformDPToPixel((float) getDistanceInPixels(mapView, 2.0f, 5.0) / 1.5f);
		if (width > 15) {
			width = 15;
		}
		PointF firstPoint = pts.get(0);
		PointF f = pts.get(pts.size() - 1);
		float p = 1.1f;
		RectF rectStartPos = new RectF(firstPoint.x - width * p, firstPoint.y - width * p, firstPoint.x + width * p,
				firstPoint.y + width * p);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStyle(Paint.Style.STROKE);
		// The outline pass is wider than the fill pass drawn later, so the fill covers its middle
		// and leaves a white edge.
		paint.setStrokeWidth(MapResolutionTools.transformDPToPixel(2 + width) / 1.5f);
		paint.setColor(colorStroke);
		for (int ind = 0; ind < pts.size() - 1; ind++) {
			c.drawLine(pts.get(ind).x, pts.get(ind).y, pts.get(ind + 1).x, pts.get(ind + 1).y, paint);
		}
		paint.setStrokeWidth(MapResolutionTools.transformDPToPixel(2) / 1.5f);
		paint.setColor(colorStroke);
		paint.setStrokeWidth(MapResolutionTools.transformDPToPixel(2) / 1.5f);
		// Draws the start disc's outline before the fill lines, then fills the same disc after
		// them.
		c.drawArc(rectStartPos, 0, 360, true, paint);
		paint.setStrokeWidth(width);
		paint.setColor(colorFill);
		for (int ind = 0; ind < pts.size() - 1; ind++) {
			c.drawLine(pts.get(ind).x, pts.get(ind).y, pts.get(ind + 1).x, pts.get(ind + 1).y, paint);
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(colorFill);
		c.drawArc(rectStartPos, 0, 360, true, paint);

		// The arrow gets its own paint so it keeps a 6 dp fill stroke apart from the line paint.
		Paint paint1 = new Paint();
		paint1.setAntiAlias(true);
		paint1.setStyle(Paint.Style.FILL_AND_STROKE);
		paint1.setColor(colorFill);
		paint1.setStrokeWidth(MapResolutionTools.transformDPToPixel(6));
		Path pathArrow = createArrow(pts);
		if (pathArrow != null) {
			c.drawPath(pathArrow, paint1);
		}

		// Outlines the arrow with a fresh 1 dp stroke paint in the outline colour.
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(colorStroke);

		paint.setStrokeWidth(MapResolutionTools.transformDPToPixel(1));
		if (pathArrow != null) {
			c.drawPath(pathArrow, paint);
		}
	}

	public void draw(Canvas c, MapView mapView, int alpha) {
		// Draws nothing below zoom level 16, before the resource bitmaps are loaded, or when there
		// are no waypoints.
		if ((mapView.getZoomLevel() < 16) || !ResourceBitmaps.getInstance(mapView).isLoaded() || wayPoints == null) {
			return;
		}
		int level = mapView.getLevel();
		c.save();
		c.concat(mapView.getPerspectiveMatrix());
		RelProjection projection = mapView.getRelProjection();
		ArrayList<PointF> path = null;

		// Groups consecutive waypoints on the current level into runs. Each off-level point
		// flushes the run collected so far.
		for (Route_Point wayPoint : wayPoints) {
			if (level != wayPoint.getLevel()) {
				if (path != null) {
					drawWayPart(mapView, c, path, Color.argb(alpha, 255, 255, 255),
							Color.argb(alpha, Color.red(mapDrawOptions.routeHighlightedColor),
							Color.green(mapDrawOptions.routeHighlightedColor),
							Color.blue(mapDrawOptions.routeHighlightedColor)), false);
					path = null;
				}
			} else {
				PointF pos;
				pos = projection.relPointToScreenWithoutPerspective(wayPoint);

				if (path == null) {
					path = new ArrayList<PointF>();
				}
				path.add(pos);
			}
		}
		if (path != null) {
			drawWayPart(mapView, c, path, Color.argb(alpha, 255, 255, 255),
					Color.argb(alpha, Color.red(mapDrawOptions.routeHighlightedColor),
					Color.green(mapDrawOptions.routeHighlightedColor),
					Color.blue(mapDrawOptions.routeHighlightedColor)), true);
		}
		c.restore();
	}
}
