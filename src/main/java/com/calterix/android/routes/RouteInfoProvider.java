/*
 * Turns a position into one line of guidance text for the route held by a RouteProvider. The
 * public getInfo projects latitude and longitude into the provider's local frame, with z =
 * level*3. If the next floor change along the way is under 150 m away, it returns a WayDirections
 * item. Otherwise it returns an Info item with the rounded distance left, or an arrival text under
 * 10 m. Texts are German when the default locale language is "de", else English.
 */
package com.calterix.android.routes;

import java.util.Locale;

/**
 * Provider to get further information to the wayProvider, like distance to destination or instructions when changing floors etc..
 * 
 */
public class RouteInfoProvider {

	private final RouteProvider routeProvider;

	public RouteInfoProvider(RouteProvider routeProvider) {
		super();
		this.routeProvider = routeProvider;
	}
	
	/**
	 * Rounds up to the next display bucket, and each limit is exclusive. So 37 m gives "50m",
	 * exactly 50 m gives "75m" and 1950 m gives "2km". Negative values give "---" and 10000 m or
	 * more gives "> 10km".
	 */
	private static String getDistanceString(float distanceInMeters) {
		if(distanceInMeters<0) return "---";
		if(distanceInMeters<10) return "< 10m";
		if(distanceInMeters<25) return "25m";
		if(distanceInMeters<50) return "50m";
		if(distanceInMeters<75) return "75m";
		if(distanceInMeters<100) return "100m";
		if(distanceInMeters<150) return "150m";
		if(distanceInMeters<200) return "200m";
		if(distanceInMeters<300) return "300m";
		if(distanceInMeters<400) return "400m";
		if(distanceInMeters<500) return "500m";
		if(distanceInMeters<600) return "600m";
		if(distanceInMeters<700) return "700m";
		if(distanceInMeters<800) return "800m";
		if(distanceInMeters<900) return "900m";
		if(distanceInMeters<1000) return "1000m";
		if(distanceInMeters<1100) return "1100m";
		if(distanceInMeters<1200) return "1200m";
		if(distanceInMeters<1300) return "1300m";
		if(distanceInMeters<1400) return "1400m";
		if(distanceInMeters<1500) return "1500m";
		if(distanceInMeters<1600) return "1600m";
		if(distanceInMeters<1700) return "1700m";
		if(distanceInMeters<1800) return "1800m";
		if(distanceInMeters<1900) return "1900m";
		if(distanceInMeters<2000) return "2km";
		if(distanceInMeters<3000) return "3km";
		if(distanceInMeters<4000) return "4km";
		if(distanceInMeters<5000) return "5km";
		if(distanceInMeters<6000) return "6km";
		if(distanceInMeters<7000) return "7km";
		if(distanceInMeters<8000) return "8km";
		if(distanceInMeters<9000) return "9km";
		if(distanceInMeters<10000) return "10km";
		return "> 10km";
	}
	
	/**
	 * Subclasses may return false here to suppress the distance message in showDistance.
	 */
	protected boolean isWayShown() {
		return true;
	}
	
	protected boolean showDistance(Pos3D nearestPointOnWay, WayResult wayResult, Pos3D destPos) {
		if(nearestPointOnWay==null) return false;
		if(wayResult==null) return false;
		if(destPos==null) return false;
		if(!isWayShown()) return false;

		return true;
	}
	
	
	/**
	 * Returns null until the provider has a GPS reference. The level is scaled by 3 to match
	 * way-point z, so floor 2 becomes z 6.
	 */
	public RouteInfoItem getInfo(double latitude, double longitude, int level, String destinationName) {
		RouteGpsRef gpsRef = this.routeProvider.getGpsRef();
		if(gpsRef==null) return null;
		Pos2D pos2D =  MapTileSystem.latLongToLocationPos(new GpsPos(latitude, longitude), gpsRef);
		Pos3D currentPos3D = new Pos3D(pos2D.x, pos2D.y, level*3);
		return getInfo(currentPos3D, destinationName);
	}
	
	private boolean isGerman() {
		return Locale.getDefault().getLanguage().equalsIgnoreCase("de");
	}
	
	private RouteInfoItem getInfo(Pos3D currentPos, String destinationName) {
		WayResult wayResult = this.routeProvider.wayResult;
		Pos3D destPos = wayResult==null ? null : wayResult.getWayPoints().get(wayResult.getWayPoints().size()-1);
	
		boolean showWay = true;
		if(showWay) {
			if(currentPos!=null && wayResult!=null) {
				
				// A hint is given only when the way point has a KIND property. STAIRS (any case)
				// picks the stair wording, and other kinds get generic wording. Any change kind
				// other than Up is worded as going down.
				WayPoint nextFloorChangeWayPoint = wayResult.getNextFloorChangeWayPoint(currentPos);
				if(nextFloorChangeWayPoint!=null && nextFloorChangeWayPoint.getPropertiesByKey().containsKey("KIND")) {
					String levelChangeElementKind = nextFloorChangeWayPoint.getPropertiesByKey().get("KIND");
					WayLevelChangeKind wayLevelChangeKind = nextFloorChangeWayPoint.getLevelChangeKind();
					String format;
					if(levelChangeElementKind.equalsIgnoreCase("STAIRS")) {
						if(wayLevelChangeKind==WayLevelChangeKind.Up) {
							if(isGerman())
								format = "In %s nehmen Sie bitte die Treppe nach oben zu Ebene %s";
							else
								format = "In %s take the stairs upstairs to floor %s";
						}
						else {
							if(isGerman())
								format = "In %s nehmen Sie bitte die Treppe nach unten zu Ebene %s";
							else
								format = "In %s take the stairs downstairs to floor %s";
						}
					}
					else {
						if(wayLevelChangeKind==WayLevelChangeKind.Up) {
							if(isGerman())
								format = "In %s gehen Sie bitte nach oben zu Ebene %s";
							else
								format = "In %s go upstairs to floor %s";
						}
						else {
							if(isGerman())
								format = "In %s gehen Sie bitte nach unten zu Ebene %s";
							else
								format = "In %s go downstairs to floor %s";
						}
					}
					float relPos0 = wayResult.getLines().getRelLengthAt(currentPos, 50000);
					float relPos1 = nextFloorChangeWayPoint.getRelPos();
					// Both values are fractions of the way, so their gap times the length is
					// metres along the route. For example, 0.20 and 0.30 on a 500 m way give 50 m,
					// shown as "75m".
					float dist = Math.abs(relPos0-relPos1) * wayResult.getLength();
					float maxShowingDistInMeters = 150;
					// At 150 m or more the floor hint is dropped and the distance message is tried
					// instead.
					if(dist<maxShowingDistInMeters) {
						// skip the level change points to reach the target floor
						while(nextFloorChangeWayPoint.getNextWayPoint()!=null) {
							// Skips over consecutive level-change points, such as several stair
							// flights. It stops on the first point of kind None or on the last
							// point, so the floor named is where the change ends.
							if(nextFloorChangeWayPoint.getLevelChangeKind()==WayLevelChangeKind.None) break;
							nextFloorChangeWayPoint = nextFloorChangeWayPoint.getNextWayPoint();
						}
						// Truncating z/3 recovers the floor, so z 6 gives "2".
						String str = String.format(format, getDistanceString(dist), ""+(int)(nextFloorChangeWayPoint.z/3.0f));
						return  new RouteInfoItem(RouteInfoItemKind.WayDirections, str);
					}
				}
			}
		}
		
		if(showDistance(currentPos, wayResult, destPos)) {
			float relPosOnWay = wayResult.getLines().getRelLengthAt(currentPos, 50000);
			// The remaining fraction times the length gives metres left. At 0.95 on a 400 m way
			// that is 20 m, shown as "25m".
			float distanceToDestinationInMeters = (1.0f-relPosOnWay) * wayResult.getLength();
			if(distanceToDestinationInMeters<10) {
				String format = "You have reached your destination \"%s\"";
				if(isGerman()) format = "Sie haben Ihr Ziel  \"%s\" erreicht";
				String distAsStr = String.format(format, destinationName);
				return new RouteInfoItem(RouteInfoItemKind.Info, distAsStr);
			}
			String format = "%s to \"%s\"";
			if(isGerman()) format = "%s nach \"%s\"";
			String distAsStr = String.format(format, getDistanceString(distanceToDestinationInMeters), destinationName);
		
			return new RouteInfoItem(RouteInfoItemKind.Info, distAsStr);
		}
		
		return null;
	}

}
