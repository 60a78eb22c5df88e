/*
 * Splits an ordered RoutePoints sequence into RoutePart runs when constructed, and finds the part
 * nearest a position. create walks the points once and closes the current part at stops, level
 * changes and landmarks. It drops parts with fewer than two points, then links the kept parts in
 * order and numbers them.
 */
package com.calterix.android.routes;

import java.util.ArrayList;

public class RouteParts {

	private final  RoutePoints routePoints;
	private final  ArrayList<RoutePart> items = new ArrayList<RoutePart>();
	
	public RouteParts(RoutePoints routePoints) {
		super();
		this.routePoints = routePoints;
		this.create();
	}
	

	public ArrayList<RoutePart> getItems() {
		return items;
	}


	/**
	 * True, if a next routePart shall be started for a given routePoint
	 * 
	 * Intended behavior: created routeparts shall not cross different 
	 * (1) levels or
	 * (2) stop points or
	 * (3) landmarks.
	 * 
	 * p is the current routePoint and lastRoutePartEnding the routePoint before it
	 * 
	 */
	protected static boolean startNewRoutePart(RoutePoint p, RoutePoint lastRoutePartEnding) {
		// The first point never starts a part, because there is no previous point.
		boolean startNewRoutePart = false;
		if(lastRoutePartEnding!=null) {
			if(p.isStop()) {
				startNewRoutePart = true;
			}
			else if(p.getLevel()!=lastRoutePartEnding.getLevel()) {
				startNewRoutePart = true;
			}
			else if(p.getLandmarkPOI()!=null) {
				startNewRoutePart = true;
			}
		}
		return startNewRoutePart;
	}
	

	protected void addRoutePart(RoutePart routePart) {
		if(routePart.getRoutePoints().size()>=2) this.items.add(routePart);
	}


	public RoutePart getNearestRoutePart(double latitude, double longitude, int level) {
		double minDistance = 10000000;
		double distance;
		RoutePart resPart = null;
		for(RoutePart part:this.items) {
			distance = part.getDistanceTo(latitude, longitude, level);
			// Only parts within 10,000,000 count, and on equal distance the later part wins.
			// Returns null when no part qualifies.
			if( distance > minDistance) continue;
			minDistance = distance;
			resPart = part;
		}
		return resPart;
	}
	
	
	
	public double getDistanceTo(double latitude, double longitude, int level) {
		RoutePart part = this.getNearestRoutePart(latitude, longitude, level);
		return part==null ? Double.POSITIVE_INFINITY : part.getDistanceTo(latitude, longitude, level);
	}
	
	
	protected void create() {

		RoutePart routePart = new RoutePart();
		RoutePoint lastRoutePartEnding = null;
		for(int ind=0; ind<this.routePoints.size(); ind++) {
			RoutePoint p = this.routePoints.get(ind);
			boolean startNewRoutePart = startNewRoutePart(p, lastRoutePartEnding);
			if(startNewRoutePart) {
				routePart.destLinkedLandmarkPOI = p.landmarkPOI;
				// A landmark point ends the old part and starts the new one, so it appears in
				// both. A stop or level-change point goes only into the new part. So A and B on
				// level 0 followed by C and D on level 1 give [A,B] and [C,D]. If C were a
				// landmark on level 0, they would give [A,B,C] and [C,D].
				if(routePart.destLinkedLandmarkPOI!=null) routePart.getRoutePoints().add(p);
				this.addRoutePart(routePart);
				routePart = new RoutePart();
				routePart.startLinkedLandmarkPOI = p.landmarkPOI;
			}
			routePart.getRoutePoints().add(p);
			lastRoutePartEnding = p;
		}
		this.addRoutePart(routePart);
		
		// Indices count only the kept parts; the first keeps its default 0.
		for(int ind=1;ind<this.items.size();ind++) {
			RoutePart prevRoutePart = this.items.get(ind-1);
			RoutePart nextRoutePart = this.items.get(ind);
	
			prevRoutePart.nextRoutePart = nextRoutePart;
			nextRoutePart.prevRoutePart = prevRoutePart;

			nextRoutePart.routePartInd = ind;
		}
	}
	
	
}
