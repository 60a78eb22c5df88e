/*
 * Holds a computed way as an ordered list of WayPoint objects with its cost and length, and
 * derives views of it. The setup steps run in order: linkWayPoints joins neighbours, calcDistances
 * fills per-point distances and the total length, and setRelPos places each point along the line
 * set. getLines and toRoutePoints build their results once and cache them, so they reflect the
 * point list as it was on the first call.
 */
package com.calterix.android.routes;

import java.util.ArrayList;

class WayResult {
	private Line3DCollection lines = null;
	private ArrayList<WayPoint> wayPoints = new ArrayList<WayPoint>();
	protected String context;
	
	public String getContext() {
		return context;
	}

	private float costs;
	private float length;
	private RoutePoints routePoints = null;
	private final RouteGpsRef gpsRef;

	public WayResult(RouteGpsRef gpsRef) {
		super();
		this.gpsRef = gpsRef;
	}

	protected RoutePointLevelChangeKind toRoutePointFloorChangeKind(WayLevelChangeKind floorChangeKind)
	{
		// Down and Up map across directly; every other value, null included, becomes None.
		return floorChangeKind == WayLevelChangeKind.Down ? RoutePointLevelChangeKind.Down : floorChangeKind == WayLevelChangeKind.Up ? RoutePointLevelChangeKind.Up : RoutePointLevelChangeKind.None;
	}

	public Line3DCollection getLines() {
		if (lines == null) {
			lines = new Line3DCollection();
			// Only consecutive points at the same z form a segment, so a level change leaves a gap
			// in the collection.
			for (int ind = 0; ind < wayPoints.size() - 1; ind++) {
				WayPoint wayPoint1 = wayPoints.get(ind);
				WayPoint wayPoint2 = wayPoints.get(ind + 1);
				if (wayPoint1.z == wayPoint2.z) {
					lines.add(new Line3D(wayPoint1, wayPoint2));
				}
			}
		}
		return lines;
	}
	
	public ArrayList<WayPoint> getWayPoints() {
		return wayPoints;
	}
	
	public void setWayPoints(ArrayList<WayPoint> wayPoints) {
		this.wayPoints = wayPoints;
	}
	
	public float getCosts() {
		return costs;
	}
	
	public void setCosts(float costs) {
		this.costs = costs;
	}
	
	public float getLength() {
		return length;
	}
	
	public void setLength(float length) {
		this.length = length;
	}
	
	protected void linkWayPoints() {
		WayPoint lastWayPoint = null;
		for (WayPoint currentWayPoint : this.wayPoints) {
			currentWayPoint.setPrevWayPoint(lastWayPoint);
			if (lastWayPoint!=null){
				lastWayPoint.setNextWayPoint(currentWayPoint);
			}			
			lastWayPoint = currentWayPoint;
		}
	}
	
	/**
	 * Segments whose ends differ in z add nothing. With segment lengths 5 and 2, where the second
	 * changes level, the second and third points both get 5 and the way length is 5. The first
	 * point keeps whatever distance it already had.
	 */
	protected void calcDistances() {
		float wayLength = 0;
		for (int ind = 1; ind < getWayPoints().size(); ind++) {
			WayPoint wayPoint1 = getWayPoints().get(ind - 1);
			WayPoint wayPoint2 = getWayPoints().get(ind);
			if (wayPoint1.z == wayPoint2.z) {
				wayLength += wayPoint1.distanceTo(wayPoint2);
			}

			wayPoint2.setDistanceToStartInMeters(wayLength);
		}

		this.setLength(wayLength);
	}
	
	protected void setRelPos() {
		for (WayPoint wayPoint : this.getWayPoints()) {
			wayPoint.setRelPos(this.getLines().getRelLengthAt(wayPoint, 1000));
		}		
	}

	/**
	 * Compares only points on the same z as pos and keeps the first of equal distances. Returns
	 * null when no point qualifies.
	 */
	public WayPoint getNearestWayPoint(Pos3D pos) {
		float minDistance = 100000000;
		WayPoint result = null;
		for (WayPoint wayPoint : this.wayPoints) {
			if (wayPoint.z==pos.z) {
				float dist = wayPoint.distanceTo(pos.x, pos.y);
				if (dist < minDistance) {
					minDistance = dist;
					result = wayPoint;
				}
			}
		}
		return result;
	}

	/**
	 * Scans backwards, so the last level-change point seen before reaching the nearest point is
	 * the first one at or after it; the nearest point itself counts. Returns null if no point lies
	 * on pos's z or no level change follows.
	 */
	public WayPoint getNextFloorChangeWayPoint(Pos3D pos) {
		WayPoint result = null;
		WayPoint nearestWayPoint = getNearestWayPoint(pos);
		if (nearestWayPoint != null) {
			WayPoint nextFloorChangePoint = null;
			for (int ind = this.wayPoints.size() - 1; ind >= 0; ind--) {
				WayPoint wayPoint = this.wayPoints.get(ind);
				if (wayPoint.getLevelChangeKind() != WayLevelChangeKind.None) {
					nextFloorChangePoint = wayPoint;
				}
				if (wayPoint == nearestWayPoint) {
					result = nextFloorChangePoint;
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * Does not relink the points or recompute per-point distances, and any cached lines or route
	 * points stay as they were built.
	 */
	public void append(WayResult other) {
		this.wayPoints.addAll(other.wayPoints);
		this.costs += other.costs;
		this.length += other.length;
	}
	
	public RoutePoints toRoutePoints() {
		if (routePoints == null) {
			routePoints = new RoutePoints();
			routePoints.context = this.context;
			GpsPos gpsLocationRef = new GpsPos(gpsRef.getLatitude(),gpsRef.getLongitude());
			for (WayPoint wayPoint : this.wayPoints) {
				GpsPos gpsPos = MapTileSystem.locationPosToLatLong(wayPoint.x, wayPoint.y,gpsLocationRef);
				RoutePoint routePoint = new RoutePoint();
				// The cast truncates toward zero, so z 7.5 gives 2.5 and then level 2.
				routePoint.level = (int) (wayPoint.z / 3);
				routePoint.latitude = gpsPos.latitude;
				routePoint.stop = wayPoint.isStop();
				routePoint.stopIndex = wayPoint.getStopIndex();
				routePoint.longitude = gpsPos.longitude;
				routePoint.distanceToStartInMeters = wayPoint.getDistanceToStartInMeters();
				routePoint.relPosOnWay = wayPoint.getRelPos();
				routePoint.levelChangeKind = toRoutePointFloorChangeKind(wayPoint.getLevelChangeKind());
				routePoint.landmarkPOI =  wayPoint.getLandmarkPOI();

				for (String key : wayPoint.getPropertiesByKey().keySet()) {
					routePoint.getPropertiesByKey().put(key, wayPoint.getPropertiesByKey().get(key));
				}
				routePoints.add(routePoint);
			}

			int count = this.wayPoints.size();
			// The links follow list order, which matches the way point order.
			for (int ind = 1; ind < count; ind++) {
				RoutePoint current = routePoints.get(ind - 1);
				RoutePoint next = routePoints.get(ind);
				current.nextRoutePoint = next;
				next.prevRoutePoint = current;
			}
		}
		return routePoints;
	}
	
}
