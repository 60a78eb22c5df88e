/*
 * Holds a 3D route point with stop data, an optional landmark, its position along the route and
 * links to its neighbours. WayResult fills in the links, the distance and the relative position,
 * then copies these fields into RoutePoint objects.
 */
package com.calterix.android.routes;

import java.util.TreeMap;

class WayPoint extends Pos3D {
	/**
	 * Stays -1 until a stop index is assigned.
	 */
	private int stopIndex = -1;

	public int getStopIndex() {
		return stopIndex;
	}

	public void setStopIndex(int stopIndex) {
		this.stopIndex = stopIndex;
	}

	private boolean stop;
	private LandmarkPOI landmarkPOI;
	
	public boolean isStop() {
		return stop;
	}

	public void setStop(boolean stop) {
		this.stop = stop;
	}

	public LandmarkPOI getLandmarkPOI() {
		return landmarkPOI;
	}

	public void setLandmarkPOI(LandmarkPOI landmarkPOI) {
		this.landmarkPOI = landmarkPOI;
	}

	private float relPos;

	public float getRelPos() {
		return relPos;
	}

	public void setRelPos(float relPos) {
		this.relPos = relPos;
	}
	
	/**
	 * Set together with prevWayPoint by WayResult.linkWayPoints, and left null at the ends of the
	 * way.
	 */
	private WayPoint nextWayPoint;

	public WayPoint getNextWayPoint() {
		return nextWayPoint;
	}

	public void setNextWayPoint(WayPoint nextWayPoint) {
		this.nextWayPoint = nextWayPoint;
	}
	
	private WayPoint prevWayPoint;

	public WayPoint getPrevWayPoint() {
		return prevWayPoint;
	}

	public void setPrevWayPoint(WayPoint prevWayPoint) {
		this.prevWayPoint = prevWayPoint;
	}

	
	private WayLevelChangeKind levelChangeKind = WayLevelChangeKind.None;

	public WayLevelChangeKind getLevelChangeKind() {
		return levelChangeKind;
	}

	public void setLevelChangeKind(WayLevelChangeKind floorChangeKind) {
		this.levelChangeKind = floorChangeKind;
	}

	private float distanceToStartInMeters = 0;

	public float getDistanceToStartInMeters() {
		return distanceToStartInMeters;
	}

	public void setDistanceToStartInMeters(float distanceToStartInMeters) {
		this.distanceToStartInMeters = distanceToStartInMeters;
	}

	/**
	 * Kept sorted by key. The getter returns this live map, so callers edit it in place, and
	 * toRoutePoints copies its entries.
	 */
	private TreeMap<String, String> propertiesByKey = new TreeMap<String, String>();

	public TreeMap<String, String> getPropertiesByKey() {
		return propertiesByKey;
	}

	public void setPropertiesByKey(TreeMap<String, String> propertiesByKey) {
		this.propertiesByKey = propertiesByKey;
	}

}
