/*
 * Draws map imagery as projected tiles from up to three zoom levels, fetched through a shared
 * ImageTilesCache. draw asks createTiles for the visible tiles of the current level and of the two
 * coarser levels. It marks which tiles to paint, so coarser images only fill holes left by missing
 * current-level bitmaps, then warps each bitmap onto its screen quadrilateral. One instance is
 * kept in a static field, so every caller shares one cache, its threads and its valid-level
 * setting.
 */
package com.calterix.android.maps;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;

/** Handles the access to the tiles cache and parses the details received from the MapView for 
 * the creation of the image tiles */
class ImageTilesOverlay implements IImageTilesOverlay {
	/** Instance shared between MapViews */
	private static ImageTilesOverlay instance;
	/** Tiles cache */
	private final ImageTilesCache tilesCache;

	/**
	 * Passes the offline map source straight to the tile cache.
	 */
	@Override
	public void setOfflineMaps(OfflineMaps offlineMaps) {
		tilesCache.setOfflineMaps(offlineMaps);
	}
	
	/** Constructor */
	private ImageTilesOverlay(MapView mapView) {
		super();

		// The cache is bound to the MapView given on the first getInstance call.
		tilesCache = new ImageTilesCache(mapView);
	}

	/** Checks if an area is visible on the screen */
	protected boolean isVisible(Canvas canvas, RectF rect) {
		// RectF.intersect shrinks canvasRect to the overlap and returns false when the two
		// rectangles do not meet; rect itself is left unchanged, so this works as an overlap test
		// against the canvas bounds.
		RectF canvasRect = new RectF(0, 0, canvas.getWidth(), canvas.getHeight()); 
		return canvasRect.intersect(rect);
	}

    /** Returns the instance to the ImageTilesOverlay instance (Singleton) */
    public static ImageTilesOverlay getInstance(MapView mapView) {
    	// Later calls return this same instance whatever MapView they pass, so the cache stays
    	// bound to the first one.
    	if (instance == null) {
    		instance = new ImageTilesOverlay(mapView);
    	}
    	return instance;
    }

    /** Calculates the surrounding rectangle of the points */
    public RectF getSurroundingRect(PointF[] pts) {
		// pts must hold at least one point, or pts[0] throws. Example: (3,1), (0,4), (2,2) give
		// left 0, top 1, right 3, bottom 4.
		float minX = pts[0].x;
		float maxX = pts[0].x;
		float minY = pts[0].y;
		float maxY = pts[0].y;
		
		for (int ind = 1; ind < pts.length; ind++) {
			minX = Math.min(minX, pts[ind].x);
			maxX = Math.max(maxX, pts[ind].x);
			minY = Math.min(minY, pts[ind].y);
			maxY = Math.max(maxY, pts[ind].y);
		}

		return new RectF(minX, minY, maxX, maxY);
    }

	/** Creates all tiles from a given zoom level */
	public ArrayList<ImageTilesOverlayDrawInfo> createTiles(
			Canvas canvas,
    		MapView mapView,
			double scale, 
			int levelOfDetails, 
			RelProjection relProjection,
			boolean onlyUseCachedImages) 
	{
		ArrayList<ImageTilesOverlayDrawInfo> result = new ArrayList<ImageTilesOverlayDrawInfo>();

		// Number of tiles per axis at this level: level 1 has one tile and level 3 has four. A
		// relative coordinate in 0..1 times mapSize gives a tile index, e.g. centre x 0.6 at level
		// 3 gives 2.4, which becomes tile 2.
		double mapSize = Math.pow(2, levelOfDetails-1);
		
		// determine the center tile which is visible on the screen
		RelPoint centreAsRelPoint = relProjection.screenToRelPoint(mapView.getWidth()/2, mapView.getHeight()/2);
		int centreTileX = (int) (centreAsRelPoint.x*mapSize);
		int centreTileY = (int) (centreAsRelPoint.y*mapSize);
		// The candidate window is 11 × 11 = 121 tiles around the centre tile.
		final int numTiles = 5;

		ArrayList<PointF> tilePoints = new ArrayList<PointF>();
		for (int tileX=centreTileX-numTiles; tileX<=centreTileX+numTiles; tileX++) {
			for (int tileY=centreTileY-numTiles; tileY<=centreTileY+numTiles; tileY++) {
				tilePoints.add(new PointF(tileX, tileY));
			}
		}
		// The order set by PointFDistComparator around the centre tile is the order of the getTile
		// requests and of the returned list.
		Collections.sort(tilePoints, new PointFDistComparator(new PointF(centreTileX, centreTileY)));

		// iterate over the tiles
		for (PointF tilePoint: tilePoints) {
			
			int tileX = (int)tilePoint.x;
			int tileY = (int)tilePoint.y;
    		// Indices outside 0..mapSize-1 lie beyond the map edge. This happens near borders and
    		// at low levels, where the window is larger than the map.
    		if (tileX < 0 || tileY < 0 || tileX >= mapSize || tileY >= mapSize) {
    			continue;
    		}

    		// calculate points for the overlay drawing
			double relX1 = tileX/mapSize;
			double relY1 = tileY/mapSize;
			// The right and lower edges are pushed out by 0.25/64 = 1/256 of a tile, so each quad
			// slightly overlaps its right and lower neighbours.
			double relX2 = (tileX+1+0.25/64)/mapSize;
			double relY2 = (tileY+1+0.25/64)/mapSize;
			// The tile centre is used later by draw to find which coarser tile covers a missing
			// one.
			double relX3 = (tileX+0.5)/mapSize;
			double relY3 = (tileY+0.5)/mapSize;

			PointF upperLeft = relProjection.relPointToScreen(relX1, relY1);
			PointF upperRight = relProjection.relPointToScreen(relX2, relY1);
			PointF lowerLeft = relProjection.relPointToScreen(relX1, relY2);
			PointF lowerRight = relProjection.relPointToScreen(relX2, relY2);
			PointF centre = relProjection.relPointToScreen(relX3, relY3);

    		// skip tiles which are not visible, fail the convexity check or are too small on the screen
			PointF[] pts = new PointF[]{upperLeft, upperRight, lowerLeft, lowerRight};
			RectF rect = getSurroundingRect(pts);
			// A tile is kept only when its bounding box meets the canvas, GeoMath.isConvex returns
			// false for the corners in this order, and the box is at least 20 pixels wide and
			// high.
			if (!(isVisible(canvas, rect) && !GeoMath.isConvex(pts) && !(rect.width() < 20) && !(rect.height() < 20))) {
    			continue;
    		}

    		// The result may be null, or may carry a null bitmap while the image is not yet
    		// available; draw handles both cases.
    		ImageTilesBitmapInfo bitmapInfo = tilesCache.getTile(
    				levelOfDetails, 
    				tileX, 
    				tileY, 
    				mapView.getLevel(), 
    				0);

			// create and initialize the draw info structure
    		ImageTilesOverlayDrawInfo resultItem = new ImageTilesOverlayDrawInfo();
			result.add(resultItem);
			resultItem.upperLeft = upperLeft;
			resultItem.upperRight = upperRight;
			resultItem.lowerLeft = lowerLeft;
			resultItem.lowerRight = lowerRight;
			resultItem.centre = centre;
			resultItem.bitmapInfo = bitmapInfo;
			resultItem.levelOfDetails = levelOfDetails;
		}
		return result;
	}

	@Override
    /** Draws the tiles */
    public void draw(Canvas canvas,
    		MapView mapView,
			double scale, 
			RelProjection relProjection) {

		// Runs before any tile is requested in this frame.
		tilesCache.startThreads();
		int levelOfDetails = mapView.getZoomLevel();
		final boolean debug = false;

        canvas.save();
        // Only the current level and the two coarser ones are marked valid, matching the three
        // layers fetched below; e.g. zoom 10 gives 10, 9 and 8.
        tilesCache.setValidLevelOfDetails(new int[]{levelOfDetails, levelOfDetails-1, levelOfDetails-2});
        int numLayers = 3;

        // create a sorted list of tiles (sorting according to levelOfDetails)
		ArrayList<ImageTilesOverlayDrawInfo> tiles = new ArrayList<ImageTilesOverlayDrawInfo>();
	
		// The coarsest layer comes first, so the list runs from level-2 up to the current level
		// and finer tiles are painted later, on top.
		for (int ind = numLayers-1; ind>=0; ind--) {
			ArrayList<ImageTilesOverlayDrawInfo> result = createTiles(canvas, mapView, scale, levelOfDetails - ind, relProjection, ind == 0 ? false : true);
			tiles.addAll(result);
		}

		// loop through the item and create the centre points
		ArrayList<PointF> centrePoints = new ArrayList<PointF>();
		for (ImageTilesOverlayDrawInfo tile: tiles) {
			// Current-level tiles with a bitmap are drawn. Each one without a bitmap records its
			// centre as a hole to be filled from a coarser level.
			if (tile.levelOfDetails == levelOfDetails) {
				tile.mustDraw = (tile.bitmapInfo != null) && (tile.bitmapInfo.bitmap != null);
				if (!tile.mustDraw) {
					centrePoints.add(tile.centre);
				}
			}
		}

		// remove the points which does not need to show because the higer level of details will bring the image for this point
		for (int ind=1; ind<numLayers; ind++) {
			for (ImageTilesOverlayDrawInfo tile: tiles) {
				if (tile.bitmapInfo == null || tile.bitmapInfo.bitmap == null || tile.levelOfDetails != levelOfDetails-ind) {
					continue;
				}
				tile.mustDraw = false;
				PointF[] polygon = new PointF[] {tile.upperLeft, tile.upperRight, tile.lowerRight, tile.lowerLeft};
				ArrayList<PointF> pts = new ArrayList<PointF>();
				for (PointF centrePoint: centrePoints) {
					// A positive result counts as inside. Here the polygon is given in ring order:
					// upper left, upper right, lower right, lower left.
					if (GeoMath.isInsidePolygon(centrePoint, polygon) > 0) {
						tile.mustDraw = true;
						pts.add(centrePoint);
					}
				}
				
				// Removal waits until after the scan because removing from centrePoints inside its
				// for-each loop would throw ConcurrentModificationException.
				for (PointF pt: pts) {
					centrePoints.remove(pt);
				}
			}
		}

		// draw the tiles
		Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        int counter = 0;
        for (ImageTilesOverlayDrawInfo tile: tiles) {
        	if (!tile.mustDraw) {
        		continue;
        	}

        	// Any exception for one tile is caught, so the remaining tiles are still drawn.
        	try {
        		float bitmapWidth = (float) tile.bitmapInfo.bitmap.getWidth();
        		float bitmapHeight = (float) tile.bitmapInfo.bitmap.getHeight();
        		
	        	float[] srcPts = new float[]{0, 0, bitmapWidth, 0, bitmapWidth, bitmapHeight, 0, bitmapHeight};
	        	float[] destPts = new float[]{
	        			tile.upperLeft.x, tile.upperLeft.y,
	        			tile.upperRight.x, tile.upperRight.y,
	        			tile.lowerRight.x, tile.lowerRight.y,
	        			tile.lowerLeft.x, tile.lowerLeft.y
	        	};
	        	
	    		Matrix m = new Matrix();
	    		// Maps the bitmap's four corners onto the projected quad, so a skewed projection
	    		// warps the image rather than clipping it.
	    		m.setPolyToPoly(srcPts, 0, destPts, 0, 4);
		        // A recycled bitmap cannot be drawn, so it is skipped with a warning.
		        if (tile.bitmapInfo.bitmap.isRecycled()) {
		        	Log.w("ImageTilesOverlay", "Bitmap already recycled, not drawing!");
		        } else {
			        canvas.drawBitmap(tile.bitmapInfo.bitmap, m, paint);
		        }
        	} catch (Exception e) {
        		
        	}

	        // With debug false this block never runs. When enabled, it outlines current-level
	        // tiles with green lines and a red path.
	        if (debug && tile.levelOfDetails == levelOfDetails) {
				Path path = new Path();
	
				path.moveTo(tile.upperLeft.x, tile.upperLeft.y);
				path.lineTo(tile.upperRight.x, tile.upperRight.y);
				path.lineTo(tile.lowerRight.x, tile.lowerRight.y);
				path.lineTo(tile.lowerLeft.x, tile.lowerLeft.y);
				path.close();
				
				if (path.isEmpty()) {
					Log.d("ERROR", "ERROR");
				}
				
				Paint framePaint = new Paint();
				framePaint.setStrokeWidth(2);
				framePaint.setColor(Color.GREEN);
				framePaint.setStyle(Paint.Style.STROKE);
				framePaint.setTextSize(30);
				framePaint.setAntiAlias(true);
	            framePaint.setFilterBitmap(true);
				canvas.drawLine(tile.upperLeft.x, tile.upperLeft.y,
						           tile.upperRight.x, tile.upperRight.y,
						           framePaint);
				canvas.drawLine(tile.upperRight.x, tile.upperRight.y,
			               tile.lowerRight.x, tile.lowerRight.y,
			               framePaint);
				canvas.drawLine(tile.lowerRight.x, tile.lowerRight.y,
			               tile.lowerLeft.x, tile.lowerLeft.y,
			               framePaint);
				canvas.drawLine(tile.lowerLeft.x, tile.lowerLeft.y,
			               tile.upperLeft.x, tile.upperLeft.y,
			               framePaint);

				paint = new Paint();
				paint.setStrokeWidth(1);
				paint.setColor(Color.RED);
				paint.setStyle(Paint.Style.STROKE);
				paint.setTextSize(30);
				paint.setAntiAlias(true);
	            paint.setFilterBitmap(true);
				canvas.drawPath(path,paint);
				paint.setStyle(Paint.Style.FILL_AND_STROKE);
	        }

	        counter++;
        }

        
		// Pairs with the canvas.save call at the start of draw.
		canvas.restore();

		// When no animation is running, one redraw is requested if any tile got no bitmapInfo, so
		// frames repeat until every collected tile has one.
		if (!mapView.isAnimating()) {
			// if there are still images not loaded request a redraw
			for (ImageTilesOverlayDrawInfo tile: tiles) {
				if (tile.bitmapInfo == null) {
					mapView.redraw();
					break;
				}
			}
		}
	}
	 
	@Override
	/** This method is called when the MapView gets detached */
	public void onDetach(MapView mapView) {
		// Stops the cache's worker threads; draw calls startThreads again on its next run.
		tilesCache.shutdownThreads();
	}
 }
