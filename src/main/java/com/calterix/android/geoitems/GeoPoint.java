package com.calterix.android.geoitems;

import java.io.Serializable;

/**
 * GeoPoint describes a point on a map with latitude, longitude and level.
 * 
 */
public class GeoPoint implements Serializable {
	private final double latitude;
	private final double longitude;
	private final int level;
	
	/**
	 * Creates a new GeoPoint
	 * @param latitudeIn latitude that belongs to the in point
	 * @param longitudeIn longitude that belongs to the in point
	 */
	public GeoPoint( double latitudeIn, double longitudeIn) {
		this.latitude = latitudeIn;
		this.longitude = longitudeIn;
		// A point made without a level is on level 0.
		this.level = 0;
	}
	
	/**
	 * Creates a new GeoPoint
	 * @param latitudeIn latitude that belongs to the in point
	 * @param longitudeIn longitude that belongs to the in point
	 * @param levelIn the level to which the point belongs
	 */
	public GeoPoint( double latitudeIn, double longitudeIn, int levelIn) {
		this.latitude = latitudeIn;
		this.longitude = longitudeIn;
		this.level = levelIn;
	}

	/**
	 * Deserializes a GeoPoint
	 * @param val String with data
	 */
	public GeoPoint( String val) {
		// Accepts "GeoPoint{[lat#lon#level]}" with '#' or '|' separators. Fewer than three fields
		// throws ArrayIndexOutOfBoundsException, and a bad number throws NumberFormatException.
		String[] items = val.replace("GeoPoint{[", "").replace("]}","").replace("|","#").split("#");
		
		latitude = Double.parseDouble( items[0] );
		longitude = Double.parseDouble( items[1] );
		level = Integer.parseInt( items[2] );
	}

	/**
	 * Gets the local latitude of the point
	 * @return latitude
	 */
	public double getLatitude() {
		return this.latitude;
	}

	/**
	 * Gets the local longitude of the point
	 * @return longitude
	 */
	public double getLongitude() {
		return this.longitude;
	}

	/**
	 * Gets the level to which the GeoPoint belongs
	 * @return level
	 */
	public int getLevel() {
		return this.level;
	}
	

    /**
     * Gets the distance from this point to the in point in meters
     * @param geoPoint the target point
     * @return distance in meters between this and the in point
     */
    public double getDistanceInMeters( GeoPoint geoPoint) {
        // convert to local in-house position
        Pos2D i = MapTileSystem.latLongToLocationPos( geoPoint, this );
        // Both points are projected flat around this point's latitude. The fixed 5000 m offset
        // appears in both and cancels, so the result only suits short distances.
        Pos2D l = MapTileSystem.latLongToLocationPos( this, this );

        return i.distance(l);
    }
    
    /**
     * Gets an unique string for the position
     * @return string that represents the position
     */
    @Override
    public String toString() {
        // Example output: "(48.1|11.5|2)".
        return "("+latitude+"|"+longitude+"|"+level+")";
    }

}
