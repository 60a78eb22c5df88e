/*
 * Computes a walking route through a list of GPS positions, using route maps read from files under
 * the activity's cache directory. calcRouteAsync starts a worker thread that resolves a location
 * ID and runs calcWay. calcWay loads the maps and the GPS reference, then handles each consecutive
 * pair of positions in turn: it snaps both to nearby vertices, runs shortest paths inside each
 * map, spreads distances across map links until nothing improves, and turns the predecessor chain
 * into a WayResult. The sections are joined, landmark POIs are inserted, and the listener hears
 * the outcome on the UI thread. The stored wayResult then answers the distance, angle and
 * nearest-position queries.
 */
package com.calterix.android.routes;

import android.app.Activity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.TreeMap;
import java.util.UUID;

public final class RouteProvider {
	private ArrayList<LandmarkPOI> landmarkPOIs = new ArrayList<LandmarkPOI>();
	/**
	 * Map contexts to try, in this order, before the default empty context.
	 */
	private String[] contexts = new String[0];
	/**
	 * The context whose map files were actually loaded; it is copied into each WayResult.
	 */
	private String currentContext = "";
	private boolean allowDefaultContext = true;
	private Object tag;

	protected Thread thread;
	/**
	 * Written by the worker thread and used to build every file path under rootDir.
	 */
	protected int locationID;
	protected ArrayList<GpsPos> gpsPosCollection;
	
	protected final File rootDir;
	protected final String apiKey;
	protected final Activity activity;
	protected final ArrayList<RouteMap> loadedMaps = new ArrayList<RouteMap>();
	/**
	 * The last successful route. It stays null until calcWay succeeds, and the query methods
	 * return fallback values while it is null.
	 */
	protected WayResult wayResult = null;
	protected IRouteProviderListener routeProviderListener;
	/**
	 * Holds the outcome so the posted UI runnable can read it after the worker has moved on.
	 */
	private boolean okay = false;
	
	private RouteGpsRef gpsRef;
	
	public RouteProvider (Activity activity, String apiKey) {
		rootDir = activity.getCacheDir();
		
		this.apiKey = apiKey;
		this.activity = activity;
	}
	
	public boolean isAllowDefaultContext() {
		return allowDefaultContext;
	}
	
	public void setAllowDefaultContext(boolean allowDefaultContext) {
		this.allowDefaultContext = allowDefaultContext;
	}

	public String[] getContexts() {
		return contexts;
	}
	
	public void setContexts(String[] contexts) {
		this.contexts = contexts;
	}

	public ArrayList<LandmarkPOI> getLandmarkPOIs() {
		return landmarkPOIs;
	}
	
	public void setLandmarkPOIs(ArrayList<LandmarkPOI> landmarkPOIs) {
		this.landmarkPOIs = landmarkPOIs;
	}
	
	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}
	
	protected RouteGpsRef getGpsRef() {
		return gpsRef;
	}

	public synchronized RoutePoints getRoutePoints() {
		return wayResult == null ? null : wayResult.toRoutePoints();
	}

	/**
	 * Emptying loadedMaps makes the next calcWay update the bundles and read the maps from disk
	 * again.
	 */
	private synchronized void cleanUp() {
		loadedMaps.clear();
		
		System.gc();
	}
	
	/**
	 * Returns positive infinity when there is no route, so a caller's "close enough" test fails.
	 */
	public synchronized float getDistanceToRoute(double latitude, double longitude, int level) {
		if (wayResult == null) {
			return Float.POSITIVE_INFINITY;
		}
		return wayResult.getLines().getDistance(createPos3D(new GpsPos(latitude, longitude, level)));
	}
	
	/**
	 * Keeps the configured order and appends "" at most once. For example, contexts {"a"} with the
	 * default allowed gives ["a", ""].
	 */
	protected ArrayList<String> getWayContexts() {
		ArrayList<String> result = new ArrayList<String>();
		for (String c : contexts) {
			result.add(c);
		}
		if (allowDefaultContext && !result.contains("")) {
			result.add("");
		}
		return result;
	}
	
	//returns true if map is loaded
	private boolean loadAllMaps() {
		// Maps are loaded only once until cleanUp empties the list.
		if (loadedMaps.size() == 0) {
			boolean anyLoaded = false;
			// Shared across contexts, but a context with no files leaves it at 1, so the context
			// that does load always starts at 1.
			int mapID = 1;
			TreeMap<Integer, RouteMap> mapsByID = new TreeMap<Integer, RouteMap>();
			
			ArrayList<String> contexts = getWayContexts();
			for (String context : contexts) {
				boolean contextValid = false;
				// Reads numbered files from 1 upward until one is missing. For example, with
				// contexts ["a", ""], a missing Map_a_1 and present Map1 and Map2, two maps load
				// and currentContext becomes "".
				while(true) {
					String ext = "";
					if (context.length() != 0) {
						ext = "_" + context + "_";
					}
					
					// For locationID 7, context "a" and map 1, this resolves to
					// Location_7/Routes/Map_a_1.
					File file = new File(rootDir, "Location_" +locationID + "/Routes/Map" + ext + mapID);
					if (!file.exists()) {
						break;
					}
					mapID++;
					Deserializer des = new Deserializer(file);
					RouteMap map = new RouteMap();
					map.deserialize(des);
					loadedMaps.add(map);
					mapsByID.put(map.getId(), map);
					des.close();
					anyLoaded = true;
					
					//will load all maps for at least one context:
					contextValid = true;
					currentContext = context;
				}
				// Stops after the first context that yields any map, so contexts are never mixed.
				if (contextValid) {
					break;
				}
			}

			// Link endpoints are resolved only after every map is loaded, because a link can point
			// to a map read later. They are looked up by the map's own ID, not by its file number.
			for (RouteMap map : loadedMaps) {
				
				for (RouteMapLink mapLink : map.getMapLinks()) {
					RouteVertex startVertex = map.getVerticesByID().get(mapLink.getStartVertexID());
					mapLink.setStartVertex(startVertex);
					RouteMap destMap = mapsByID.get(mapLink.getDestMapID());
					RouteVertex destVertex = destMap.getVerticesByID().get(mapLink.getEndVertexID());
					mapLink.setEndVertex(destVertex);
				}
			}
			return anyLoaded;
		} else {
			return true;
		}
	}

	/**
	 * Clears the search state of every vertex and every changed flag, so only the start vertex's
	 * map is searched first.
	 */
	private void resetAllVertices() {
		for (RouteMap map : loadedMaps) {
			map.changed = false;
			for (RouteVertex vertex : map.getVertices()) {
				vertex.tag = null;
				vertex.predecessor = null;
				vertex.distance = Float.POSITIVE_INFINITY;
			}
		}
	}
	
	/**
	 * Returns the direction of the nearest route segment, from pos2 toward pos1, in degrees
	 * between -180 and 180. For example, dx=1 and dy=1 gives 45. It returns 0 when there is no
	 * route, GPS reference or segment.
	 */
	public double getAngleInDegreeAt(double latitude, double longitude, int level) {
		if (wayResult == null) {
			return 0;
		}
		RouteGpsRef gpsRef = getGpsRef();
		if (gpsRef == null) {
			return 0;
		}

		Pos2D pos2D = MapTileSystem.latLongToLocationPos(new GpsPos(latitude, longitude), gpsRef);
		// Level times 3 matches the z scale in createPos3D, so it matches the stored coordinates.
		Pos3D pos3D = new Pos3D(pos2D.x, pos2D.y, level * 3);

		Line3D bestLine = wayResult.getLines().getBestLine(pos3D);
		if (bestLine == null) {
			return 0;
		}
		
		float dx = bestLine.pos1.x - bestLine.pos2.x;
		float dy = bestLine.pos1.y - bestLine.pos2.y;
		double angleInRadians = Math.atan2(dy, dx);
		return (180.0 * angleInRadians) / Math.PI;
	}
	
	/**
	 * Projects the position onto the nearest route segment and converts the point back to latitude
	 * and longitude. It returns null for any missing step.
	 */
	public GpsPos getNearestPosOnRoute(double latitude, double longitude, int level) {
		if (wayResult == null) {
			return null;
		}
		RouteGpsRef gpsRef = getGpsRef();
		if (gpsRef == null) {
			return null;
		}

		Pos2D pos2D = MapTileSystem.latLongToLocationPos(new GpsPos(latitude, longitude), gpsRef);
		Pos3D pos3D = new Pos3D(pos2D.x, pos2D.y, level * 3);

		Line3D bestLine = wayResult.getLines().getBestLine(pos3D);
		if (bestLine == null) {
			return null;
		}
		float relPos = bestLine.getRelPosition(pos3D);
		Pos3D bestPos = bestLine.getPercentagePos(relPos);
		if (bestPos == null) {
			return null;
		}
		return MapTileSystem.locationPosToLatLong(bestPos.x, bestPos.y, gpsRef.toGpsPos());
	}

	/**
	 * Searches only maps whose rectangle contains the point, and only vertices on exactly the same
	 * z. A tie at distance maxDistance or below replaces the earlier match, so the last closest
	 * vertex wins. It returns null when nothing lies within maxDistance.
	 */
	private RouteVertex getNearestVertex(float posX, float posY, float posZ, float maxDistance) {
		RouteVertex bestVertex = null;
		float bestDistance = maxDistance;
		
		for (RouteMap map : loadedMaps) {
			if (map.getRect().contains(posX, posY)) {
				for (RouteVertex vertex : map.getVertices()) {
					if (vertex.getZ() == posZ) {
						float dist = GeoMath.distance(posX, posY, vertex.getX(), vertex.getY());
						if (dist > bestDistance) {
							continue;
						}
						bestDistance = dist;
						bestVertex = vertex;
					}
				}
			}
		}
		return bestVertex;
	}
	
	/**
	 * Dijkstra over a single map. Every vertex is queued with its current distance, so vertices
	 * seeded from a start or an incoming link act as sources.
	 */
	private void calcWays(RouteMap map) {
		RoutePriorityQueue q = new RoutePriorityQueue();
		for (RouteVertex vertex : map.getVertices()) {
			q.push(vertex);
		}
		
		while (q.size() != 0) {
			RouteVertex u = q.pop();
			// Once the smallest queued distance is infinite, every remaining vertex is
			// unreachable.
			if (u == null || u.distance == Float.POSITIVE_INFINITY)
				break;
			for (RouteEdge edge : u.getEdges()) {
				RouteVertex v = edge.getEndVertex();
				float costsTo = edge.getCosts();
				if (costsTo == Float.POSITIVE_INFINITY) {
					continue;
				}
				float costsUV = u.distance + costsTo;
				if (v.distance > costsUV) {
					// The index is read before the distance changes, so update can move that entry
					// to its new place in the queue.
					int index = q.indexOf(v);
					v.distance = costsUV;
					v.predecessor = u;
					q.update(index);
				}
			}
		}
	}
	
	/**
	 * Repeats Dijkstra on every flagged map and pushes the results across its links into other
	 * maps, until no link improves any distance.
	 */
	private void calcWays() {
		
		boolean changed;
		do {
			changed = false;
			for (RouteMap map : loadedMaps) {
				if (map.changed) {
					map.changed = false;
					calcWays(map);
					
					for (RouteMapLink mapLink : map.getMapLinks()) {
						// An improvement must exceed 0.1 to count, so float noise cannot keep the
						// loop going. For example, with a start distance of 10 and a link cost of
						// 5, an end distance of 15.05 stays as it is.
						if (mapLink.getEndVertex().distance - .1 > mapLink.getStartVertex().distance + mapLink.getCosts()) {
							mapLink.getEndVertex().distance = mapLink.getStartVertex().distance + mapLink.getCosts();
							mapLink.getEndVertex().predecessor = mapLink.getStartVertex();
							// Flags the target map so the next pass searches onward from the
							// improved vertex.
							mapLink.getEndVertex().map.changed = true;
							
							changed = true;
						}
					}
				}
			}
		} while (changed);
	}
	
	/**
	 * n way points give n-1 lines, and line i joins point i to point i+1. Fewer than two points
	 * give an empty list.
	 */
	protected static ArrayList<Line3D> createWayLines(WayResult wayResult) {
		ArrayList<Line3D> result = new ArrayList<Line3D>();
		
		int countWayPoints = wayResult.getWayPoints().size();

		//line along the route
		for (int ind = 0; ind < countWayPoints - 1; ind++) {
			WayPoint startWayPoint = wayResult.getWayPoints().get(ind);
			WayPoint endWayPoint = wayResult.getWayPoints().get(ind + 1);
			result.add(new Line3D(startWayPoint, endWayPoint));
		}
		return result;
	}

	/**
	 * Inserts a point between index and index+1, taking z from the start point and relinking both
	 * neighbours. Every later index moves up by one.
	 */
	protected static WayPoint addWayPoint(WayResult wayResult, int index, Pos3D pos) {
		WayPoint startWayPoint = wayResult.getWayPoints().get(index);
		WayPoint endWayPoint = wayResult.getWayPoints().get(index + 1);
		WayPoint result = new WayPoint();
		result.setX(pos.x);
		result.setY(pos.y);
		result.setZ(startWayPoint.z);
		
		startWayPoint.setNextWayPoint(result);
		result.setPrevWayPoint(startWayPoint);
		result.setNextWayPoint(endWayPoint);
		endWayPoint.setPrevWayPoint(result);
		
		wayResult.getWayPoints().add(index + 1, result);
		
		return result;
	}
	
	/**
	 * Attaches the POI to the closest segment whose two ends share its z, but only within 0.5. A
	 * POI already in donePOIs, or with no segment on its level, is skipped and returns false, so
	 * -1 is never passed on.
	 */
	protected static boolean addLandmarkPOIs(WayResult wayResult, LandmarkPOI landmarkPOI, HashSet<UUID> donePOIs, ArrayList<Line3D> lines) {
		if (!donePOIs.contains(landmarkPOI.uid)) {
			int nearestInd = -1;
			double bestDistance = 1000.0 * 1000.0 * 1000.0;
			Pos3D mapPos = landmarkPOI.pos3D;
			for (int ind = 0; ind < lines.size(); ind++) {
				WayPoint startWayPoint = wayResult.getWayPoints().get(ind);
				WayPoint endWayPoint = wayResult.getWayPoints().get(ind + 1);
				if (startWayPoint.getZ() != mapPos.getZ() || endWayPoint.getZ() != mapPos.getZ()) {
					continue;
				}
				Line3D line = lines.get(ind);
				double distance = line.distanceTo(mapPos);
				
				// A later segment at an equal distance replaces the earlier one.
				if (distance > bestDistance) {
					continue;
				}
				bestDistance = distance;
				nearestInd = ind;
				
			}
			if (bestDistance > 0.5) {
				return false;
			}
			
			WayPoint newWayPoint = addWayPoint(wayResult, nearestInd, mapPos);
			newWayPoint.setLandmarkPOI(landmarkPOI);
			donePOIs.add(landmarkPOI.uid);
			return true;
		} else {
			return false;
		}
	}
	
	private void addLandmarkPOIs(WayResult result) {
		HashSet<UUID> donePOIs = new HashSet<UUID>();
		ArrayList<Line3D> lines = createWayLines(result);
		for (LandmarkPOI landmarkPOI : landmarkPOIs) {
			if (addLandmarkPOIs(result, landmarkPOI, donePOIs, lines)) {
				// The lines are rebuilt after each insertion, because line i must still match way
				// points i and i+1.
				lines = createWayLines(result);
			}
		}
	}

	/**
	 * Walks predecessors from the destination back to the start, inserting at 0 so the result runs
	 * start-first. Each level change compares a point with the one after it. The destination
	 * compares with itself, so it has no level change. The start vertex gets no properties copied.
	 */
	private WayResult createWayResult(RouteVertex toVertex) {
		
		WayResult result = new WayResult(gpsRef);
		result.context = currentContext;
		
		float lastCoordZ = toVertex.getZ();
		for (RouteVertex currentVertex = toVertex; currentVertex != null; currentVertex = currentVertex.predecessor) {
			float coordZ = currentVertex.getZ();
			WayLevelChangeKind levelChangeKind = WayLevelChangeKind.None;
			if (lastCoordZ == coordZ) {
				levelChangeKind = WayLevelChangeKind.None;
			} else if (lastCoordZ >= coordZ) {
				levelChangeKind = WayLevelChangeKind.Up;
			} else {
				levelChangeKind = WayLevelChangeKind.Down;
			}
			WayPoint wayPoint = new WayPoint();
			wayPoint.setLevelChangeKind(levelChangeKind);
			wayPoint.x = currentVertex.getX();
			wayPoint.y = currentVertex.getY();
			wayPoint.z = coordZ;
			result.getWayPoints().add(0, wayPoint);
			lastCoordZ = coordZ;
			// Links the vertex to the way point made from it.
			currentVertex.tag = wayPoint;
			
			if (currentVertex.predecessor == null) {
				break;
			}
			for (String key : currentVertex.getPropertiesByKey().keySet()) {
				wayPoint.getPropertiesByKey().put(key, currentVertex.getPropertiesByKey().get(key));
			}
		}
		return result;
	}

	/**
	 * The reference is loaded once and then cached. A missing file or a failed read leaves gpsRef
	 * null and returns false, so the next call tries again.
	 */
	protected boolean loadGpsRef() {
		boolean result = true;
		if (gpsRef == null) {
			File file = new File(rootDir, "Location_" + locationID + "/Routes/GPSRef.dat");
			if (!file.exists()) {
				result = false;
			} else {
				Deserializer des = new Deserializer(file);
				gpsRef = new RouteGpsRef();
				if (!gpsRef.deserialize(des)) {
					gpsRef = null;
				}
				des.close();
				if (gpsRef == null) {
					result = false;
				}
			}
		}
		return result;
	}
	
	/**
	 * The listener runs on the UI thread and is skipped when it is null.
	 */
	private void onWayResult(boolean okay) {
		this.okay = okay;
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (routeProviderListener != null) {
					routeProviderListener.onRouteCalced(RouteProvider.this, RouteProvider.this.okay);
				}
			}
		});
	}
	
	/**
	 * Accepts a request only while thread is null; otherwise it returns false at once.
	 */
	public boolean calcRouteAsync(ArrayList<GpsPos> gpsPosCollection, IRouteProviderListener routeProviderListener) {
		
		if (thread == null) {

			this.gpsPosCollection = gpsPosCollection;
			this.routeProviderListener = routeProviderListener;
			thread = new Thread() {

				@Override
				public void run() {
					// Fewer than two positions, or any null position, reports failure without
					// loading anything.
					if ((RouteProvider.this.gpsPosCollection == null) || (RouteProvider.this.gpsPosCollection.size() < 2)) {
						RouteProvider.this.onWayResult(false);
						return;
					}

					for (GpsPos gpsPos : RouteProvider.this.gpsPosCollection) {
						if (gpsPos == null) {
							RouteProvider.this.onWayResult(false);
							return;
						}
					}

					GpsPos firstPos = RouteProvider.this.gpsPosCollection.get(0);
					LocationProvider locationProvider = new LocationProvider(activity, apiKey);
					locationID = locationProvider.getLocationID(firstPos.latitude, firstPos.longitude);
					// A location ID of 0 or less means no location was found.
					if (locationID <= 0) {
						RouteProvider.this.onWayResult(false);
					} else {
						boolean wayResult = calcWay();
						// Runs after both success and failure, so the maps are reloaded for the
						// next calculation.
						cleanUp();
						RouteProvider.this.onWayResult(wayResult);
					}
				}
			};
			thread.start();
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Builds a start and destination list for the general overload.
	 */
	public boolean calcRouteAsync(double startLatitude, double startLongitude, int startLevel,
			double destLatitude, double destLongitude, int destLevel, IRouteProviderListener routeProviderListener) {
		ArrayList<GpsPos> gpsPosCollection = new ArrayList<GpsPos>();
		gpsPosCollection.add(new GpsPos(startLatitude, startLongitude, startLevel));
		gpsPosCollection.add(new GpsPos(destLatitude, destLongitude, destLevel));

		return calcRouteAsync(gpsPosCollection, routeProviderListener); 
	}

	/**
	 * Needs gpsRef to be loaded first. The level becomes z = level * 3.
	 */
	private Pos3D createPos3D(GpsPos latLong){
		Pos2D pos2D = MapTileSystem.latLongToLocationPos(latLong, gpsRef);
		return new Pos3D(pos2D.x, pos2D.y, latLong.level * 3);
	}

	/**
	 * Converts the position only once, while pos3D is still null.
	 */
	private void updateLandmarkPOI(LandmarkPOI landmarkPOI) {
		if (landmarkPOI.pos3D == null) {
			Pos2D pos2D = MapTileSystem.latLongToLocationPos(new GpsPos(landmarkPOI.latitude, landmarkPOI.longitude), gpsRef);
			landmarkPOI.pos3D = new Pos3D(pos2D.x, pos2D.y, landmarkPOI.level * 3);
		}
	}
	
	private boolean calcWay() {

		// Updates the route bundles on disk before the first load.
		if (loadedMaps.size() == 0) {
			BundleUpdater bundleUpdater = new BundleUpdater(rootDir);
			bundleUpdater.add("Routes", 1, locationID);
			bundleUpdater.loadBundles();
		}
		
		
		boolean ok = loadAllMaps();
		if (!ok) {
			return false;
		}
		
		ok = loadGpsRef();
		if (!ok) {
			return false;
		}
		
		WayResult wayResult = null;
		
		for (int ind = 0; ind < gpsPosCollection.size() - 1; ind++) {
			GpsPos startGpsPos = gpsPosCollection.get(ind);
			GpsPos destGpsPos = gpsPosCollection.get(ind + 1);
			
			if (startGpsPos == null) {
				return false;
			}
			
			if (destGpsPos == null) {
				return false;
			}
			
			Pos3D startPos = createPos3D(startGpsPos);
			Pos3D destPos = createPos3D(destGpsPos);
			
			// Snaps to the nearest vertex within 50 location units. If none is that close, the
			// whole route fails.
			RouteVertex startVertex = getNearestVertex(startPos.getX(), startPos.getY(), startPos.getZ(), 50);
			if (startVertex == null) {
				return false;
			}
			
			RouteVertex destinationVertex = getNearestVertex(destPos.getX(), destPos.getY(), destPos.getZ(), 50);
			if (destinationVertex == null) {
				return false;
			}
			
			// set pos3D value of landmarkPOI's:
			for( LandmarkPOI landmarkPOI : landmarkPOIs ) {
				updateLandmarkPOI(landmarkPOI);
			}
			
			// reset all start and end distances to initial values:
			resetAllVertices();
			
			// A zero distance and a changed flag on its map make calcWays start from this vertex.
			startVertex.distance = 0;
			startVertex.map.changed = true;

			calcWays();
			
			// If any section is unreachable, the whole route fails.
			if (destinationVertex.distance == Float.POSITIVE_INFINITY) {
				return false;
			}

			// Must run before the next section's resetAllVertices, which wipes the predecessors.
			WayResult currentWayResult = createWayResult(destinationVertex);
			
			if (wayResult == null) {
				wayResult = currentWayResult;
			} else {
				// mark the first point of the following section as a stop
				if (currentWayResult.getWayPoints().size() != 0) {
					WayPoint wayPoint = currentWayResult.getWayPoints().get(0);
					// For the second section, ind is 1, so its first point becomes stop 1.
					wayPoint.setStop(true);
					wayPoint.setStopIndex(ind);
					wayResult.append(currentWayResult);
				}
			}
		}
		
		// POIs are inserted before linking and distance calculation, so the added points are
		// included in both.
		addLandmarkPOIs(wayResult);
		wayResult.linkWayPoints();
		wayResult.calcDistances();
		wayResult.setRelPos();
		// Published only after every section succeeds.
		this.wayResult = wayResult;
		return true;
	}

}
