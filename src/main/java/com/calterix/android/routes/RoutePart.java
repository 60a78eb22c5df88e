/*
 * One run of route points, cut by RouteParts at level changes, stops and landmarks, with links to
 * the previous and next parts. On the first geometry query it projects its points into a local
 * frame centred on its first point, with z = level*3. From them it builds its line collection
 * once. The distance, nearest-point and orientation queries project the query position into the
 * same frame and ask those lines.
 */
package com.calterix.android.routes;

import java.util.ArrayList;

public class RoutePart {

	protected LandmarkPOI startLinkedLandmarkPOI;
	protected LandmarkPOI destLinkedLandmarkPOI;
	protected Line3DCollection lines;
	protected RoutePart nextRoutePart=null;
	protected RoutePart prevRoutePart=null;
	
	protected int routePartInd=0;

	/**
	 * RoutePoints contained in this part i.e. same floor, no stopping, no landmark linked routePoint
	 * inbetween (start and end point may be linked to landmarks)
	 */
	protected ArrayList<RoutePoint> routePoints = new ArrayList<RoutePoint>();
	
	
	/**
	 * Filled on first use. setRoutePoints does not reset this cache or lines, so points must be
	 * set before the first geometry query.
	 */
	protected ArrayList<Pos3D> pos3DCollection = null;

	
	public int getLevel() {
		return this.routePoints.size()!=0 ? this.routePoints.get(0).level : 0;
	}
	
	/**
	 * Throws IndexOutOfBoundsException on an empty part, which is why the queries below check the
	 * size first.
	 */
	public RoutePoint getFirstPoint() {
		return this.routePoints.get(0);
	}
	public RoutePoint getLastPoint() {
		return this.routePoints.get(this.routePoints.size()-1);
	}
	
	public ArrayList<RoutePoint> getRoutePoints() {
		return routePoints;
	}
	public void setRoutePoints(ArrayList<RoutePoint> routePoints) {
		this.routePoints = routePoints;
	}


	public RoutePart getNextRoutePart() {
		return nextRoutePart;
	}


	public RoutePart getPrevRoutePart() {
		return prevRoutePart;
	}


	public int getRoutePartInd() {
		return routePartInd;
	}

	
	
	public LandmarkPOI getDestLinkedLandmarkPOI() {
		return destLinkedLandmarkPOI;
	}
	

	public LandmarkPOI getStartLinkedLandmarkPOI() {
		return startLinkedLandmarkPOI;
	}

	
	/**
	 * The reference is the first point, so it maps to about (0,0). Every query below uses this
	 * same reference, so positions compare in one frame.
	 */
	private void createPos3DCollection() {
		if(this.pos3DCollection!=null) return;  // nothing to do
		
		this.pos3DCollection = new ArrayList<Pos3D>();
		if(this.routePoints.size()==0) return;
		
		
		RouteGpsRef routeGpsRef = new RouteGpsRef(this.getFirstPoint().latitude, this.getFirstPoint().longitude);
		for(RoutePoint pos:this.routePoints) {
			Pos2D routePointPos2D = MapTileSystem.latLongToLocationPos( new GpsPos(pos.latitude, pos.longitude), routeGpsRef);
			this.pos3DCollection.add(new Pos3D(routePointPos2D.x, routePointPos2D.y, pos.getLevel()*3));
		}
	}
	
	private void createLines() {
		if(this.lines!=null) return;   // nothing to do
			
		this.createPos3DCollection();
		this.lines = new Line3DCollection();
		
		for(int ind=0;ind<this.pos3DCollection.size()-1;ind++) {
			Pos3D pos1 = this.pos3DCollection.get(ind);
			Pos3D pos2 = this.pos3DCollection.get(ind+1);
			// Segments joining different levels are left out, so lines cover only same-level
			// stretches.
			if(pos1.z!=pos2.z) continue;
			this.lines.add(new Line3D(pos1,pos2));
		}
	}
	
	public double getDistanceTo(double latitude, double longitude, int level) {
		// An empty part counts as infinitely far, so it is never chosen as the nearest part.
		if(this.routePoints.size()==0) return Double.POSITIVE_INFINITY;
			
		this.createLines();
		RouteGpsRef gpsRef = new RouteGpsRef(this.getFirstPoint().latitude, this.getFirstPoint().longitude);
		Pos2D pos2D =  MapTileSystem.latLongToLocationPos(new GpsPos(latitude, longitude), gpsRef);
		Pos3D currentPos3D = new Pos3D(pos2D.x, pos2D.y, level*3);

		return this.lines.getDistance(currentPos3D); 
	}
	
	public GpsPos getNearestPointOnLine(double latitude, double longitude, int level) {
		if(this.routePoints.size()==0) return null;
			
		this.createLines();
		RouteGpsRef gpsRef = new RouteGpsRef(this.getFirstPoint().latitude, this.getFirstPoint().longitude);
		GpsPos gpsPos = new GpsPos(latitude, longitude);
		Pos2D pos2D =  MapTileSystem.latLongToLocationPos(gpsPos, gpsRef);
		Pos3D currentPos3D = new Pos3D(pos2D.x, pos2D.y, level*3);

		double p = this.lines.getRelLengthAt(currentPos3D, 1000);
		Pos3D resultPos = this.lines.getPosAtPercentage((float)p); 
		// Converted back with the same first-point reference. The returned level is the query
		// level, not the part's.
		GpsPos result = MapTileSystem.locationPosToLatLong(resultPos.x,resultPos.y,new GpsPos(this.getFirstPoint().latitude,this.getFirstPoint().longitude));
		result.level = level;
		return result;
	}
	
	
	public double getOrientationAt(double latitude, double longitude, int level) {
		if(this.routePoints.size()==0) return Double.POSITIVE_INFINITY;
			
		this.createLines();
		RouteGpsRef gpsRef = new RouteGpsRef(this.getFirstPoint().latitude, this.getFirstPoint().longitude);
		Pos2D pos2D =  MapTileSystem.latLongToLocationPos(new GpsPos(latitude, longitude), gpsRef);
		Pos3D currentPos3D = new Pos3D(pos2D.x, pos2D.y, level*3);

		Line3D line = this.lines.getBestLine(currentPos3D);
		Pos2D pos1 = line.pos1;
		Pos2D pos2 = line.pos2;
		
		// Gives degrees in (-180, 180]. A segment along +x gives 0, and one from (0,0) to (0,10)
		// gives atan2(-10, 0) = -90.
		double heading = -(pos2.y-pos1.y);
		double strafe = (pos2.x-pos1.x);
		
		return Math.atan2(heading,strafe) * 180 / Math.PI;
	}

	public String toXml() {
		StringBuilder res = new StringBuilder();
		res.append("<route>");
		for(RoutePoint pos:this.routePoints){
			res.append(pos.toXml());
		}
		res.append("</route>");
		return res.toString();
	}
	
}
