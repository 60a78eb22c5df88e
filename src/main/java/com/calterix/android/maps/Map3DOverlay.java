/*
 * Draws area items from the "3DAREAS" layer as extruded blocks. The provider fetches items for the
 * visible map, createCachedItems turns those on the current level into wall and roof paths in
 * screen pixels, and onDrawWalls and onDrawTop paint them. onDrawGround steers each frame: it
 * computes the extrusion height and clears the cache when that height is under one pixel or 3D is
 * off. Otherwise it rebuilds the cache on a full draw, or reuses it through the cache's
 * fixed-point matrix. The cache is replaced as a whole object, and lastViewHash decides whether a
 * rebuild is needed.
 */
package com.calterix.android.maps;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.TreeMap;
import java.util.UUID;

class Map3DOverlay extends Overlay implements IGeoItemProviderCallback, IOverlay3D  {

	/**
	 * Holds the colours parsed for each item UID for the overlay's lifetime, so an item's colour
	 * properties are read only the first time the item is seen.
	 */
	private final TreeMap<UUID, Map3DColor> colorsByObjectUID = new TreeMap<UUID, Map3DColor>();
	private Map3DCache cache = new Map3DCache(); 
	private final GeoItemProvider geoItemProvider;
	private int lastViewHash = 0;
	
	/**
	 * Multiplier passed to Map3DTools.getHeight3D. height3D holds the resulting extrusion in
	 * pixels and is recomputed in every onDrawGround.
	 */
	private float scale3D = 1.0f;
	private float height3D = 20;	

	private final MapView mapView;
	
	public Map3DOverlay(MapView mapView) {
		this.geoItemProvider = new GeoItemProvider(mapView, "3DAREAS", new int[] { 14 }, this);
		this.mapView = mapView;
	}
		
	/**
	 * Expects "alpha;red;green;blue" as decimal integers, so "255;10;20;30" gives Color.argb(255,
	 * 10, 20, 30). Null, or any other number of parts, yields 0, which is fully transparent. A
	 * non-numeric part throws NumberFormatException.
	 */
	protected int parseColor(String val)
	{
		Log.w("Map3DOverlay parseColor2", "val "+val);
		if (val!=null)
		{
			String[] split = val.split(";");
			if (split.length==4)
			{
				int alpha = Integer.parseInt(split[0]);
				int red   = Integer.parseInt(split[1]);
				int green = Integer.parseInt(split[2]);
				int blue  = Integer.parseInt(split[3]);

				return Color.argb(alpha, red, green, blue);
			}			
		}
		return 0;
		
	}	
	
	@Override
	public void onDetach(MapView mapView) {
		this.geoItemProvider.stop();
	}
	
	protected void reloadGeoItems(Canvas canvas) {
		// Skipped while the map animates, so no requests fire for in-between viewports. The canvas
		// corners give the visible bounding box.
		if (!mapView.isAnimating())
		{
			Projection projection = mapView.getProjection();
			GeoPoint upperLeft    = projection.fromPixels(0,0);
			GeoPoint lowerRight   = projection.fromPixels(canvas.getWidth(), canvas.getHeight());
			geoItemProvider.start(mapView.getZoomLevel(), upperLeft.getLatitude(), upperLeft.getLongitude(), lowerRight.getLatitude(), lowerRight.getLongitude());
		}
	}
	
	/**
	 * The delivered list is ignored because createCachedItems reads the items from the provider
	 * later, so a redraw is enough.
	 */
	public void OnLoaded(ArrayList<GeoItem> items) {
		mapView.redraw();
	}

	@Override
	public String getLayerName() {
		return "Map3DOverlay";
	}

	public void OnCancel() {
		
	}

	public void OnError() {
		
	}

	/**
	 * The hash changes when the projection, the extrusion height or the displayed level changes.
	 * Equal hashes let createCachedItems and updateCachedItems skip their work.
	 */
	public int getViewHash(RelProjection projection) {
		Object objs[] =
		{	
			projection.getProjectionHash(),
			height3D,
			mapView.getLevel()
		};
		return HashTools.GetHash(objs);
	}
	
	/**
	 * Maps the view's top-left and bottom-right pixel corners into relative map coordinates.
	 */
	protected RelRect getCurrentClipAsRelRect(RelProjection projection) {
		RelPoint p1 = projection.screenToRelPoint(0,0);
		RelPoint p2 = projection.screenToRelPoint(mapView.getWidth(), mapView.getHeight());
		
		RelRect rect = new RelRect();
		rect.left   = p1.x;
		rect.top    = p1.y;
		rect.right  = p2.x;
		rect.bottom = p2.y;
		return rect;	
	}

	/**
	 * Rewrites the cached paths in place for the current gesture. Each item's build-time screen
	 * points are pushed through the fixed-point matrix, and the wall and roof construction of
	 * createCachedItems is repeated on the existing Path objects. Without a matrix, nothing is
	 * changed.
	 */
	protected void updateCachedItems(RelProjection projection) {
		int viewHash = getViewHash(projection);
		if (lastViewHash != viewHash) {
			Matrix m = cache.getTransMatrixForFixedPoints();
			if (m != null) {
				for (GeoAreaItem3D item : cache.cachedGeoAreaItem3Ds) {
					float[] sourcePoints = item.sourcePoints;
					float[] tempPts = new float[sourcePoints.length];
					m.mapPoints(tempPts, sourcePoints);
					int countPoints = tempPts.length / 2;
					int countTempPoints = tempPts.length;
					for (int ind = 0; ind < countTempPoints; ind += 2) {
						float pX1 = tempPts[ind + 0];
						float pY1 = tempPts[ind + 1];
	
						// The modulo wraps the last vertex back to the first, which closes the
						// polygon's final wall.
						float pX2 = tempPts[((ind + 2) % countTempPoints)];
						float pY2 = tempPts[((ind + 3) % countTempPoints)];
	
						Path path = item.pathSides[ind / 2];
						path.reset();
						path.moveTo(pX1, pY1);
						path.lineTo(pX2, pY2);
						// Subtracting height3D moves the edge upward, because screen y grows
						// downward.
						path.lineTo(pX2, pY2 - height3D);
						path.lineTo(pX1, pY1 - height3D);
						path.close();
					}
	
					item.pathTop.reset();
					item.pathTop.moveTo(tempPts[0], tempPts[1] - height3D);
					for (int ind = 2; ind < countTempPoints; ind += 2) {
						item.pathTop.lineTo(tempPts[ind], tempPts[ind + 1] - height3D);
					}
					item.pathTop.close();
				}
			}
		}
	}

	/**
	 * In ascending sortIndex order, items whose bounding box sits lower on screen come later, so
	 * they are painted over those above them.
	 */
	private class SortIndexComparator implements Comparator<GeoAreaItem3D> {
		public int compare(GeoAreaItem3D item1, GeoAreaItem3D item2) {
			return item1.sortIndex - item2.sortIndex;
		}
	}
	
	/**
	 * Builds into a local cache and assigns this.cache only at the end, so the draw methods see
	 * either the old cache or the complete new one, never a partial one.
	 */
	protected void createCachedItems(MapView mapView, RelProjection projection) {
		int viewHash = getViewHash(projection);
		if (lastViewHash != viewHash) {
			lastViewHash = viewHash;
			Map3DCache cache = new Map3DCache();
			
			cache.createFixedPoints(projection);
			cache.scaleFactor = mapView.scale;
			cache.rotateFactor = mapView.rotationInDegrees;

			ArrayList<GeoItem> geoItems = geoItemProvider.getGeoItems();
			int level = mapView.getLevel();
			int mapWidth = this.mapView.getWidth();
						
			RectF screenRect = new RectF(0,0, mapView.getWidth(), mapView.getHeight());
			
			for (GeoItem geoItem : geoItems) {
				if (geoItem instanceof GeoAreaItem) {
					GeoAreaItem geoAreaItem = (GeoAreaItem) geoItem;
					// Only items on the displayed level are extruded.
					if (geoAreaItem.getLevel() == level) {
						Map3DColor color = colorsByObjectUID.get(geoItem.getUid());
						if (color == null) {
								String stroke3D = geoItem.getProperty("STROKE3D");
								String top3D    = geoItem.getProperty("TOP3D");
								String side3D   = geoItem.getProperty("SIDE3D");	
								// Map3DColor takes the stroke, side and top colours in that order,
								// even though the properties are read in a different order.
								color = new Map3DColor(parseColor(stroke3D), parseColor(side3D), parseColor(top3D));
								colorsByObjectUID.put(geoItem.getUid(), color);
						}
						
						// add 3D item
						{
							double[] relPoints = geoAreaItem.getRelPoints();
							float[] tempPts = projection.relPointsToScreenPoints(relPoints);
							RectF surroundingRect = GeoMath.createSurroundingRect(tempPts);
							// Items whose projected bounding box misses the screen get no paths.
							if (RectF.intersects(surroundingRect, screenRect)) {
								int countPoints = tempPts.length / 2;
								int countTempPoints = tempPts.length;
								GeoAreaItem3D  item = new GeoAreaItem3D();
								item.geoAreaItem = geoAreaItem;
								item.color = color;
								item.pathSides = new Path[countPoints];
								item.sourcePoints = tempPts;
								// Each vertex gives one wall, from that vertex to the next. With
								// three vertices (six floats), ind=4 pairs tempPts[4..5] with
								// tempPts[0..1].
								for (int ind = 0; ind < countTempPoints; ind += 2) {
									
									float pX1 = tempPts[ind + 0];
									float pY1 = tempPts[ind + 1];
				
									float pX2 = tempPts[((ind + 2) % countTempPoints)];
									float pY2 = tempPts[((ind + 3) % countTempPoints)];
				
									Path path = new Path();
									path.moveTo(pX1, pY1);
									path.lineTo(pX2, pY2);
									path.lineTo(pX2, pY2 - height3D);
									path.lineTo(pX1, pY1 - height3D);
									path.close();
				
									item.pathSides[ind / 2] = path;
								}
				
							
								// Row-major screen position of the bounding box's bottom-right
								// corner. For example, bottom 100, right 50 and a map width of 480
								// give 48050.
								item.sortIndex = (int) (surroundingRect.bottom * mapWidth + surroundingRect.right);
				
								// The roof is the item's outline lifted by height3D.
								item.pathTop = new Path();
								item.pathTop.moveTo(tempPts[0], tempPts[1] - height3D);
								for (int ind = 2; ind < countTempPoints; ind += 2) {
									item.pathTop.lineTo(tempPts[ind], tempPts[ind + 1] - height3D);
								}
								item.pathTop.close();
				
								cache.cachedGeoAreaItem3Ds.add(item);
											}
						}
					}				
				}
			}

			Collections.sort(cache.cachedGeoAreaItem3Ds, new SortIndexComparator());
			
			this.cache = cache;
		}
	}

	@Override
	public void onDraw(Canvas canvas, MapView mapView, boolean useCache)
	{
		// Only refreshes the item request; painting happens in the ground, wall and top callbacks.
		reloadGeoItems(canvas);		
	}
	
	@Override
	public void onDrawGround(Canvas canvas, MapView mapView, boolean useCache) {
		height3D = Map3DTools.getHeight3D(mapView, scale3D);
		// Below one pixel, 3D is switched off. Resetting lastViewHash to 0 makes the next
		// createCachedItems rebuild instead of matching the old hash.
		if (height3D < 1) {
			this.cache = new Map3DCache();
			lastViewHash = 0;
			return;
		};
		
		if (!useCache)
			reloadGeoItems(canvas);
		
		if (!mapView.isUse3D()) {
			this.cache = new Map3DCache();
			lastViewHash = 0;
			return;
		} else {		
			if (!useCache) {
				createCachedItems(mapView, mapView.getRelProjection());
			} else {
				RelProjection relProjection = mapView.getRelProjection();
				// Recomputes the matrix that maps the fixed points captured at build time onto the
				// current projection.
				cache.createTransMatrixForFixedPoints(relProjection);
				// During a rotation or perspective gesture, or once scale or rotation differ from
				// the values stored at build time, the paths are rewritten to new screen points.
				// The matrix is then blocked so the draw methods do not apply it a second time.
				if (mapView.mouseCurrentRotationAngle!=0.0 || mapView.mouseCurrentPerspectiveValue!=0.0 || mapView.scale != cache.scaleFactor || mapView.rotationInDegrees != cache.rotateFactor) {
					cache.setBlockMatrixForFixedPoints(true);	
					updateCachedItems(relProjection);				
				}
			}
		}
	}


	@Override
	public void onDrawWalls(Canvas canvas, MapView mapView, boolean useCache) {
		canvas.save();
		// The matrix is applied only while the paths still hold build-time coordinates.
		if (!cache.isBlockMatrixForFixedPoints() && cache.getTransMatrixForFixedPoints() != null) {
			canvas.concat(cache.getTransMatrixForFixedPoints());
		}
		   
		
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		for (GeoAreaItem3D item : cache.cachedGeoAreaItem3Ds) {
			for (Path path : item.pathSides) {
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(item.color.side);
				canvas.drawPath(path, paint);	
				
				// Wall outlines are drawn only when useCache is false; fills are always drawn.
				if (!useCache) {
					paint.setStyle(Paint.Style.STROKE);
					paint.setStrokeWidth(1);
					paint.setColor(item.color.stroke);
					canvas.drawPath(path, paint);
				}
			}
		}
		canvas.restore();
	}
	@Override
	public void onDrawTop(Canvas canvas, MapView mapView, boolean useCache) {
		canvas.save();
		if (!cache.isBlockMatrixForFixedPoints() && cache.getTransMatrixForFixedPoints() != null) {
			canvas.concat(cache.getTransMatrixForFixedPoints());
		}
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// Each roof is filled and then outlined with the stroke colour on every call.
		for (GeoAreaItem3D item : cache.cachedGeoAreaItem3Ds) {
			paint.setStrokeWidth(1);
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(item.color.top);
			canvas.drawPath(item.pathTop, paint);
			
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(item.color.stroke);
			canvas.drawPath(item.pathTop, paint);		
		}
		
		canvas.restore();
	}


	@Override
	public void onDrawFinished(Canvas c, MapView mapView, boolean useCache) {
	
	}

	@Override
	public void setScale3D(float scale3d) {
		this.scale3D = scale3d;
	}

	@Override
	public boolean isTopMost() {
		return false;
	}

}
