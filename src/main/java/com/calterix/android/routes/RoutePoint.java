/*
 * Holds one point of a route: position, level, neighbouring points, distance and relative position
 * along the way, an optional landmark and stop marking. Values are read through getters, and the
 * protected fields are set by code in the package. toXml writes the point as one pos element.
 */
package com.calterix.android.routes;

import java.util.TreeMap;

public final class RoutePoint {

	protected double longitude = 0;
	protected double latitude = 0;

	protected int level = 0;
	
	protected RoutePoint prevRoutePoint = null;
	protected RoutePoint nextRoutePoint = null;
	
	protected float distanceToStartInMeters=0;
	
	protected TreeMap<String,String> propertiesByKey = new TreeMap<String,String>();
	
	protected RoutePointLevelChangeKind levelChangeKind = RoutePointLevelChangeKind.None;
	
	protected float relPosOnWay=0;
	
	protected LandmarkPOI landmarkPOI = null;
	
	protected boolean stop = false;
	/**
	 * Stays -1 unless set, and is written to XML only when stop is true.
	 */
	protected int stopIndex = -1;

	
	public int getStopIndex() {
		return stopIndex;
	}

	public void setStopIndex(int stopIndex) {
		this.stopIndex = stopIndex;
	}

	public boolean isStop() {
		return stop;
	}

	public LandmarkPOI getLandmarkPOI() {
		return landmarkPOI;
	}

	public RoutePointLevelChangeKind getLevelChangeKind() {
		return levelChangeKind;
	}

	public TreeMap<String,String> getPropertiesByKey() {
		return propertiesByKey;
	}

	public float getDistanceToStartInMeters() {
		return distanceToStartInMeters;
	}


	public float getRelPosOnWay() {
		return relPosOnWay;
	}

	public double getLongitude() {
		return longitude;
	}
	
	public double getLatitude() {
		return latitude;
	}
	
	public int getLevel() {
		return level;
	}
	
	
	public RoutePoint getPrevRoutePoint() {
		return prevRoutePoint;
	}


	public RoutePoint getNextRoutePoint() {
		return nextRoutePoint;
	}

	
	/**
	 * The key is written as is and only the value is escaped. The pair ends in a space so
	 * properties chain, so ("lat", "47.5") gives lat="47.5" and a space. A null value stays null
	 * and StringBuilder appends it as the text null.
	 */
	protected String createXmlProperty(String key, String val) {
		StringBuilder res = new StringBuilder();
		res.append(key).append("=\"");
		res.append(escapeXml(val)).append("\" ");
		return res.toString();
	}

	// escapes characters that would break the attribute value
	private static String escapeXml(String val) {
		// Null is passed through unchanged. "a<b" becomes "a&lt;b".
		if(val==null) return null;
		StringBuilder res = new StringBuilder();
		for(int ind=0; ind<val.length(); ind++) {
			char c = val.charAt(ind);
			switch(c) {
				case '&': res.append("&amp;"); break;
				case '<': res.append("&lt;"); break;
				case '>': res.append("&gt;"); break;
				case '"': res.append("&quot;"); break;
				case '\'': res.append("&apos;"); break;
				default: res.append(c);
			}
		}
		return res.toString();
	}
	
	/**
	 * lat, lon, level, level-change-kind and dist-to-start-in-meters are always written. Landmark
	 * label, tag and uid are added only with a landmark, and stop and stop-index only for stops.
	 * relPosOnWay, neighbours and properties are not written.
	 */
	public String toXml() {
		StringBuilder res = new StringBuilder();
		res.append("<pos ");
		res.append(this.createXmlProperty("lat", ""+this.latitude));
		res.append(this.createXmlProperty("lon", ""+this.longitude));
		res.append(this.createXmlProperty("level", ""+this.level));
		res.append(this.createXmlProperty("level-change-kind", ""+this.levelChangeKind));
		res.append(this.createXmlProperty("dist-to-start-in-meters", ""+this.distanceToStartInMeters));
		if(this.landmarkPOI!=null) {
			res.append(this.createXmlProperty("landmark-label", this.landmarkPOI.displayName));
			res.append(this.createXmlProperty("landmark-tag", this.landmarkPOI.tag));
			res.append(this.createXmlProperty("landmark-uid", this.landmarkPOI.uid.toString()));
		}
		if(this.stop) {
			res.append(this.createXmlProperty("stop", "true"));
			res.append(this.createXmlProperty("stop-index", ""+this.stopIndex));
		}
		res.append("/>");
		return res.toString();
	}

}
