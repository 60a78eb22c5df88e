/*
 * Turns one part of a route into what the map shows for it: an instruction text, a bounding box,
 * an icon for a level change and a matching photo. The turn direction comes from angles measured
 * in map pixel space at the end of this part and at the start of the next one. Several helpers
 * follow the link to the next part, so parts must be chained through getNextRoutePart. Lifts,
 * stairs, escalators and pictures are read from the shared FairData instance, and the methods that
 * use it return a fixed fallback when it is absent.
 */
package com.calterix.android.meplan.map;

import android.content.Context;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.geoitems.GeoPoint;
import com.calterix.android.geoitems.GeoPosItem;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.DoublePoint;
import com.calterix.android.meplan.data.FairData;
import com.calterix.android.meplan.data.GeoMath;
import com.calterix.android.meplan.data.LCIDString;
import com.calterix.android.meplan.data.MapTileSystem;
import com.calterix.android.meplan.data.MathDegrees;
import com.calterix.android.meplan.data.MeplanLevelTools;
import com.calterix.android.meplan.data.NamedGeoPoint;
import com.calterix.android.routes.LandmarkPOI;
import com.calterix.android.routes.RoutePart;
import com.calterix.android.routes.RoutePoint;
import com.calterix.android.routes.RoutePointLevelChangeKind;

import java.util.ArrayList;

public class RoutePartTools {
	
	/**
	 * Projects both points to pixels with last as the projection center, so the angle is read on
	 * the flat map. The y difference is negated because pixel y grows downward, so the result is
	 * in degrees counterclockwise from east: a point due north gives 90.
	 */
	private static double getAngleBetween(RoutePoint last, RoutePoint next) {
		DoublePoint lastPos = MapTileSystem.latLongToPixelPos(last.getLatitude(), last.getLongitude(), last.getLatitude(), last.getLongitude());
		DoublePoint nextPos = MapTileSystem.latLongToPixelPos(last.getLatitude(), last.getLongitude(), next.getLatitude(), next.getLongitude());
		return Math.atan2( -(nextPos.y - lastPos.y), nextPos.x - lastPos.x ) * 180.0 / Math.PI;
	}
	
	/**
	 * Looks back two points when there are at least three, to get the heading over a longer
	 * stretch. A part needs at least two points, or get throws.
	 */
	private static double getAngleAtEnd(RoutePart routePart) {
		ArrayList<RoutePoint> pts = routePart.getRoutePoints(); 
		RoutePoint ptStart = pts.get(pts.size() - 2);
		if( pts.size() - 3 >= 0 ) {
			ptStart = pts.get(pts.size() - 3);
		}
		RoutePoint ptEnd = pts.get(pts.size() - 1);
		return getAngleBetween(ptStart, ptEnd);
	}
	
	/**
	 * Mirrors getAngleAtEnd by looking ahead to the third point when it exists.
	 */
	private static double getAngleAtStart(RoutePart routePart) {
		ArrayList<RoutePoint> pts = routePart.getRoutePoints(); 
		RoutePoint ptStart = pts.get(0);
		RoutePoint ptEnd = pts.get(1);
		if( pts.size() > 2 ) {
			ptEnd = pts.get(2);
		}
		return getAngleBetween(ptStart, ptEnd);
	}
	
	/**
	 * The next part must not be null. The angle between the end heading and the next start heading
	 * is cut to an int. From 20 through 340 it counts as a turn: 90 gives Left and 200 gives
	 * Right, while 10 or 350 give Straight.
	 */
	protected static RouteDirection getDirection(RoutePart routePart) {
		final double angle1 = getAngleAtEnd(routePart);
		final double angle2 = getAngleAtStart(routePart.getNextRoutePart());
		final int angleBetween = (int)MathDegrees.getPositiveAngleBetween(angle1, angle2);
		
		if( angleBetween >= 20 && angleBetween <= 340 ) {
			if( angleBetween < 180 ) {
				return RouteDirection.Left;
			} else {
				return RouteDirection.Right;
			}
		} else {
			return RouteDirection.Straight;
		}
	}
	
	/**
	 * Returns false for the last part, because there is no next level to compare.
	 */
	protected static boolean isNextFloorChange( RoutePart routePart ) {
		RoutePart next = routePart.getNextRoutePart();
		if( next != null ) {
			if( next.getLevel() != routePart.getLevel() ) {
				return true;
			}
		}
		return false;
	}
	
	protected static boolean isNextStop( RoutePart routePart ) {
		RoutePart next = routePart.getNextRoutePart();
		if( next != null ) {
			RoutePoint pt = next.getFirstPoint();
			if( pt.isStop() ) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Seeding min and max from the first point requires a non-empty point list. The box is then
	 * widened by each point, including the first one again.
	 */
	public static RouteRect createSurroundingRect( RoutePart routePart ) {
		RouteRect result = new RouteRect();
		result.minLatitude = routePart.getRoutePoints().get(0).getLatitude();
		result.minLongitude = routePart.getRoutePoints().get(0).getLongitude();
		result.maxLatitude = routePart.getRoutePoints().get(0).getLatitude();
		result.maxLongitude = routePart.getRoutePoints().get(0).getLongitude();
		result.level = routePart.getLevel();
		for( RoutePoint routePoint : routePart.getRoutePoints() ) {
			result.minLatitude = Math.min(result.minLatitude, routePoint.getLatitude());
			result.minLongitude = Math.min(result.minLongitude, routePoint.getLongitude());
			result.maxLatitude = Math.max(result.maxLatitude, routePoint.getLatitude());
			result.maxLongitude = Math.max(result.maxLongitude, routePoint.getLongitude());
		}
		return result;
	}
	
	public static String getDistanceText( Context context, RoutePart routePart ) {
		// Both points carry a distance from the route start, so their difference is the length of
		// this part alone.
		float dist = routePart.getLastPoint().getDistanceToStartInMeters() - routePart.getFirstPoint().getDistanceToStartInMeters();
		return MapDistanceTool.getDistanceString( dist );
	}
	
	protected static String getDestinationText( Context context, RoutePart routePart ) {
		float dist = routePart.getLastPoint().getDistanceToStartInMeters() - routePart.getFirstPoint().getDistanceToStartInMeters();
		String text = LCIDString.getString("MAPWAYPART.REACHEDDESTINATIONTEXT");
		text = text.replace("[DIST]", MapDistanceTool.getDistanceString(dist));
		return text;
	}
	
	/**
	 * The next part must exist. Equal levels fall into the Down branch, but getText calls this
	 * only after isNextFloorChange has found that the levels differ.
	 */
	protected static String getFloorChangeText( Context context, RoutePart routePart ) {
		RoutePointLevelChangeKind levelChange = RoutePointLevelChangeKind.None;
		if( routePart.getLevel() < routePart.getNextRoutePart().getLevel() ) {
			levelChange = RoutePointLevelChangeKind.Up;
		} else {
			levelChange = RoutePointLevelChangeKind.Down;
		}
		
		String text = "";
		if( levelChange == RoutePointLevelChangeKind.Up ) {
			text = LCIDString.getString("MAPWAYPART.FLOORCHANGEUP");
		} else {
			text = LCIDString.getString("MAPWAYPART.FLOORCHANGEDOWN");
		}
		String floorName = MeplanLevelTools.getDisplayName(routePart.getNextRoutePart().getLevel()); 
		float dist = routePart.getLastPoint().getDistanceToStartInMeters() - routePart.getFirstPoint().getDistanceToStartInMeters();
		return text.replace("[DIST]", MapDistanceTool.getDistanceString(dist)).replace("[FLOOR]", floorName);
	}
	
	/**
	 * The landmark must not be null. A tag starting with CHECKIN prefixes the name: a POI named
	 * "A" with tag "CHECKIN_1" yields "Check-in A".
	 */
	private static String getDisplayName(RoutePart routePart) {
		LandmarkPOI poi = routePart.getDestLinkedLandmarkPOI();
		String displayName = poi.getDisplayName();
		String tag = poi.getTag();
		if( tag != null && tag.startsWith("CHECKIN") ) {
			displayName = "Check-in "+displayName;
		}
		return displayName;
	}
	
	/**
	 * Gives -1 when the next part does not start at a stop.
	 */
	protected static int getNextStopIndex(RoutePart routePart) {
		int result = -1;
		RoutePart next = routePart.getNextRoutePart();
		if( next != null ) {
			RoutePoint pt = next.getFirstPoint();
			if( pt.isStop() ) {
				result = pt.getStopIndex();
			}
		}
		return result;	
	}
	
	/**
	 * The branches are checked in a fixed order: stop, level change, end of route, landmark, and
	 * then "..." as the fallback. The stop and level checks both return false when next is null,
	 * so the last part reaches the destination branch.
	 */
	public static String getText( Context context, RoutePart routePart, ArrayList<NamedGeoPoint> destinations ) {
		String text = "";
		RoutePart next = routePart.getNextRoutePart();
		LandmarkPOI poi = routePart.getDestLinkedLandmarkPOI();
		if( isNextStop( routePart ) ) {
			final int stopIndex = getNextStopIndex(routePart);
			// The stop index is used directly as an index into destinations, so it must be in
			// range for that list.
			final NamedGeoPoint stop = destinations.get(stopIndex);
			
			text = LCIDString.getString("MAPWAYPART.GOTOTEXT");
			text = text.replace("[NAME]", stop.getDisplayName());
		} else if( isNextFloorChange( routePart ) ) {
			text = getFloorChangeText( context, routePart );
		} else if( next == null ) {
			text = getDestinationText( context, routePart );
		} else if( poi != null ) {
			String posTag = poi.getTag();
			// Any landmark whose tag is not DIRECTION (compared ignoring case) gets a "go to"
			// text. DIRECTION landmarks get a turn instruction with the part's distance.
			if( posTag == null || !posTag.equalsIgnoreCase("DIRECTION") ) {
				text = LCIDString.getString("MAPWAYPART.GOTOTEXT");
				text = text.replace("[NAME]", getDisplayName(routePart));
			} else {
				RouteDirection direction = getDirection( routePart );
				
				if( direction == RouteDirection.Straight ) {
					text = LCIDString.getString("MAPWAYPART.STRAIGHT");
				} else {
					if( direction == RouteDirection.Left ) {
						text = LCIDString.getString("MAPWAYPART.LEFT");
					} else {
						text = LCIDString.getString("MAPWAYPART.RIGHT");
					}
				}
				float dist = routePart.getLastPoint().getDistanceToStartInMeters() - routePart.getFirstPoint().getDistanceToStartInMeters();
				text = text.replace("[DIST]", MapDistanceTool.getDistanceString(dist));
			}
		} else {
			text = "...";
		}
		
		return text;
	}
	
	/**
	 * The distance is in projected pixel units, centered on pos1, and not in meters.
	 */
	private static double getDistance(GeoPoint pos1, GeoPoint pos2) {
		DoublePoint ptCenter = MapTileSystem.latLongToPixelPos(pos1.getLatitude(), pos1.getLongitude(), pos1.getLatitude(), pos1.getLongitude());
		DoublePoint ptTrg = MapTileSystem.latLongToPixelPos(pos1.getLatitude(), pos1.getLongitude(), pos2.getLatitude(), pos2.getLongitude());
		return GeoMath.distance(ptCenter, ptTrg);
	}
	
	/**
	 * Keeps the smallest distance among items on the center's level and returns infinity when
	 * there are none. Every item is cast to GeoPosItem.
	 */
	private static double getDistance(GeoPoint center, ArrayList<GeoItem> locations) {
		double toPicture =  Double.POSITIVE_INFINITY;
		
		for( GeoItem item : locations ) {
			
			GeoPosItem posItem = (GeoPosItem)item;
			
			if( posItem.getPos().getLevel() == center.getLevel() ) {
				
				final double dist = getDistance(center, posItem.getPos());
				
				if( !(dist > toPicture) ) {
					toPicture = dist;
				}
			}
		}
	
		return toPicture;
	}
	
	/**
	 * Strict less-than comparisons make ties go to lift, then stairs, then escalator. When no
	 * lift, stairs or escalator is on the end point's level, every distance is infinite and Lift
	 * stays the result.
	 */
	public static RoutePartFloorImage getRoutePartFloorImage(RoutePart part) {
		
		final FairData fair = FairData.getInstance();
		if( fair == null ) {
			return RoutePartFloorImage.Escalator;
		}
		RoutePartFloorImage image = RoutePartFloorImage.Lift;
		
		final RoutePoint lastPt = part.getLastPoint(); 
		final GeoPoint ptEnd = new GeoPoint(lastPt.getLatitude(), lastPt.getLongitude(), lastPt.getLevel()); 
		final double liftDist = getDistance(ptEnd, fair.lifts);
		double bestDist = Double.POSITIVE_INFINITY;
		if( liftDist < bestDist ) {
			image = RoutePartFloorImage.Lift;
			bestDist = liftDist;
		}
		final double stairsDist = getDistance(ptEnd, fair.stairs);
		if( stairsDist < bestDist ) {
			image = RoutePartFloorImage.Stairs;
			bestDist = stairsDist;
		}
		final double escalatorDist = getDistance(ptEnd, fair.escalators);
		if( escalatorDist < bestDist ) {
			image = RoutePartFloorImage.Escalator;
			bestDist = escalatorDist;
		}
		
		return image;
	}
	
	/**
	 * Any kind other than Up, including None, selects the down icon, and any source that is not
	 * Lift or Stairs selects the escalator icons.
	 */
	public static int getResourceImageID(RoutePartFloorImage sourceImage, RoutePointLevelChangeKind levelChange) {
		if( sourceImage == RoutePartFloorImage.Lift ) { 
			if( levelChange == RoutePointLevelChangeKind.Up ) {
				return R.drawable.icon_lift_up;
			} else {
				return R.drawable.icon_lift_down;
			}
		} else if( sourceImage == RoutePartFloorImage.Stairs ) { 
			if( levelChange == RoutePointLevelChangeKind.Up ) {
				return R.drawable.icon_stairs_up;
			} else {
				return R.drawable.icon_stairs_down;
			}
		} else {
			if( levelChange == RoutePointLevelChangeKind.Up ) {
				return R.drawable.icon_escalator_up;
			} else {
				return R.drawable.icon_escalator_down;
			}
		}
	}
	
	/**
	 * Returns null when there is no FairData or no picture matches.
	 */
	public static GeoPosItem getPictureFor( RoutePart part ) {
		GeoPosItem bestPic = null;
		FairData fair = FairData.getInstance();
		if( fair == null ) {
			return bestPic;
		}
		
		// A large start value that any accepted distance replaces, since accepted distances are at
		// most 0.5.
		double toBest = 1000000;
		for( GeoItem item : fair.pictures ) {
			GeoPosItem posItem = (GeoPosItem)item;
			try {
				final double dist = part.getDistanceTo(posItem.getPos().getLatitude(), posItem.getPos().getLongitude(), posItem.getPos().getLevel());
				// Only pictures within 0.5, in the units returned by getDistanceTo, are
				// considered. Because the test is not-greater, a later picture at an equal
				// distance replaces an earlier one.
				if( !(dist > 0.5) ) {
					if( !(dist > toBest) ) {
						final double orientation = part.getOrientationAt(posItem.getPos().getLatitude(), posItem.getPos().getLongitude(), posItem.getPos().getLevel());
						double picture = Double.parseDouble( posItem.getProperty("ORIENTATION"));
						final double toleranceDegrees = 20;
						boolean sameOrientation = false;
						// The picture counts as facing the route when either the positive or the
						// negative angle between the two headings is within 20 degrees.
						double angle1 = MathDegrees.getPositiveAngleBetween(orientation, picture);
						double angle2 = MathDegrees.getNegativeAngleBetween(orientation, picture);
						if( angle1 > toleranceDegrees && angle2 > toleranceDegrees ) {
							
						} else {
							sameOrientation = true;
						}
						
						if( sameOrientation ) {
							bestPic = posItem;
							toBest = dist;
						}
					}
				}
			}
			catch( Exception ex ) {
				
			}
		}
		
		return bestPic;
	}
	
}
