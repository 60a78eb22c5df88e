package com.calterix.android.maps;

/**
 * An immutable class representing a geographic point with latitude and
 * longitude in degrees and a level.
 * 
 */
public class GeoPoint {
	private final double latitude;
	private final double longitude;
	private final int level;
	
	/**
	 * Create a new GeoPoint with the specified latitude and longitude.
	 * 
	 * @param latitude
	 * @param longitude
	 */
	public GeoPoint(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
		// The two-argument constructor always sets level 0.
		this.level=0;
	}
	
	public GeoPoint(double latitude, double longitude, int level) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.level=level;
	}

	/**
	 * Parses the toString format: "GeoPoint{[48.1|11.5|2]}" gives 48.1, 11.5 and level 2. The '|'
	 * becomes '#' because split takes a regex, where '|' means alternation. Malformed text throws.
	 */
	public GeoPoint(String val) {
		String[] items = val.replace("GeoPoint{[", "").replace("]}", "").replace("|", "#").split("#");
		latitude = Double.parseDouble(items[0]);
		longitude = Double.parseDouble(items[1]);
		level = Integer.parseInt(items[2]);
	}

	/**
	 * @return The latitude in degrees.
	 */
	public double getLatitude() {
		return latitude;
	}

	/**
	 * @return The longitude in degrees.
	 */
	public double getLongitude() {
		return longitude;
	}

	public int getLevel() {
		return level;
	}
	
	public double getDistanceInMeters(GeoPoint pnt2)
	{
		Pos2D pos1=MapTileSystem.latLongToLocationPos(pnt2, this);
		Pos2D pos2=MapTileSystem.latLongToLocationPos(this, this);
		return pos1.distance(pos2);
		
	}

	@Override
	public String toString() {
		// Keep this format in step with the String constructor.
		return "GeoPoint{[" + latitude + "|" + longitude + "|" + level + "]}";
	};

}
