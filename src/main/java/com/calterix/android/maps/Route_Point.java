/*
 * Holds one route vertex in relative map coordinates together with its floor level and
 * level-change marker. parseTiles reads "pos" elements from an XML string into these points and
 * then passes the list to shrink to drop duplicates and collinear middles.
 */
package com.calterix.android.maps;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class Route_Point extends RelPoint {

	private final Route_PointLevelChangeKind levelChangeKind;
	private final int level;

	public int getLevel() {
		return level;
	}

	public Route_PointLevelChangeKind getLevelChangeKind() {
		return levelChangeKind;
	}

	public Route_Point(double relX, double relY, int level, Route_PointLevelChangeKind levelChangeKind) {
		super(relX, relY);
		this.levelChangeKind = levelChangeKind;
		this.level = level;
	}

	/**
	 * Removes points in place until a full pass changes nothing. It drops a point lying within t
	 * of the next point, and a middle point lying on the straight line between its neighbours,
	 * both only among points of one level, so a floor change keeps its points. Returns the same
	 * list.
	 */
	private static ArrayList<Route_Point> shrink(ArrayList<Route_Point> pts) {
		boolean changed;
		// Tolerance in relative-coordinate units, used both for the "same point" check and for the
		// collinearity check.
		double t = 0.00000001;
		do {			changed = false;
		for (int ind = 0; ind < pts.size() - 1; ind++) {
			Route_Point p1 = pts.get(ind + 0);
			Route_Point p2 = pts.get(ind + 1);
			double dist = GeoMath.distance(p1, p2);
			if (dist > t || p1.getLevel() != p2.getLevel()) {
				continue;
			}
			changed = true;
			// Removes the earlier of the two near-equal points.
			pts.remove(ind);
			// Steps back so the point shifted into this index is compared again.
			ind--;
		}
		for (int ind = 0; ind < pts.size() - 2; ind++) {
			Route_Point p1 = pts.get(ind + 0);
			Route_Point p2 = pts.get(ind + 1);
			Route_Point p3 = pts.get(ind + 2);
			double dist1 = GeoMath.distance(p1, p2);
			double dist2 = GeoMath.distance(p2, p3);
			double dist3 = GeoMath.distance(p1, p3);
			// By the triangle inequality, dist1 + dist2 equals dist3 within t only when p2 lies on
			// the segment from p1 to p3.
			if (dist1 + dist2 > dist3 + t || p1.getLevel() != p2.getLevel() || p2.getLevel() != p3.getLevel()) {
				continue;
			}
			changed = true;
			pts.remove(ind + 1);
			ind--;
		}
		} while (changed);
		return pts;
	}

	public static ArrayList<Route_Point> parseTiles(String xmlData) {

		// Replaces every '&' with a space before parsing, so it never starts an entity reference.
		// A null xmlData throws here, outside the try block.
		String s = xmlData.replace('&', ' ');
		ArrayList<Route_Point> result = new ArrayList<Route_Point>();

		Route_Point wayPoint = null;
		try {

			XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
			XmlPullParser parser = parserCreator.newPullParser();
			parser.setInput(new StringReader(s));
			int parserEvent = parser.getEventType();
			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					// A missing attribute leaves its default: latitude and longitude 0, level 0,
					// and kind None. Unrecognised change-kind values also stay None.
					if (parser.getName().equalsIgnoreCase("pos")) {
						double latitude = 0;
						double longitude = 0;
						int level = 0;
						Route_PointLevelChangeKind levelChangeKind = Route_PointLevelChangeKind.None;
						for (int attrInd = 0; attrInd < parser.getAttributeCount(); attrInd++) {
							String attrName = parser.getAttributeName(attrInd);
							String attrValue = parser.getAttributeValue(attrInd);
							if (attrName.equalsIgnoreCase("lon")) {
								longitude = Double.parseDouble(attrValue);
							} else if (attrName.equalsIgnoreCase("lat")) {
								latitude = Double.parseDouble(attrValue);
							} else if (attrName.equalsIgnoreCase("level")) {
								level = Integer.parseInt(attrValue);
							} else if (attrName.equalsIgnoreCase("level-change-kind")) {
								if (attrValue.equalsIgnoreCase("UP")) {
									levelChangeKind = Route_PointLevelChangeKind.Up;
								} else if (attrValue.equalsIgnoreCase("DOWN")) {
									levelChangeKind = Route_PointLevelChangeKind.Down;
								}
							}
						}
						RelPoint relPos = MapTileSystem.latLongToRelPoint(latitude, longitude);
						wayPoint = new Route_Point(relPos.x, relPos.y, level, levelChangeKind);
					}
					break;
				case XmlPullParser.END_TAG:
					if (parser.getName().equalsIgnoreCase("pos")) {
						// Appends the point built at the matching start tag.
						result.add(wayPoint);
					}
					break;
				case XmlPullParser.TEXT:
					break;

				case XmlPullParser.END_DOCUMENT:
					break;
				default:
					break;
				}
				parserEvent = parser.next();
			}
			result = shrink(result);
		} catch (Exception e) {
			result = null;
		}
		return result;
	}
}
