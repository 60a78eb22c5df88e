package com.calterix.android.maps;

import java.util.TreeMap;
import java.util.UUID;

/**
* Stores Information about a POI
*/
public class POIInfo {
    private final int level;
    private final double latitude;
    private final double longitude;
    private final UUID uid;
    private final int locationID;
    private final TreeMap<String,String> propertiesByKey;

    /**
     * Initialization.
     * @param geoPosItem POI which will be used to get access on its information
     */
    protected POIInfo(GeoPosItem geoPosItem) {
        GeoPoint pos = MapTileSystem.relPointToLatLong(geoPosItem.getRelPos());
        latitude = pos.getLatitude();
        longitude = pos.getLongitude();

        level = geoPosItem.getLevel();
        uid = geoPosItem.getUid();
        locationID = geoPosItem.getLocationID();

        propertiesByKey = new TreeMap<String, String>();
        for (String key:geoPosItem.properties.keySet()) {
            propertiesByKey.put(key, geoPosItem.properties.get(key));
        }
    }

    /**
     * Getter
     * @return location id
     */
    public int getLocationID() {
        return locationID;
    }

    /**
     * Getter
     * @return unique id of poi
     */
    public UUID getUid() {
        return uid;
    }

    /**
     * Getter
     * @return latitude
     */
    public double getLatitude() {
        return latitude;
    }

    /**
     * Getter
     * @return longitude
     */
    public double getLongitude() {
        return longitude;
    }

    /**
     * Getter
     * @return level
     */
    public int getLevel() {
        return level;
    }

    /**
     * Getter
     * @return properties of the poi by key
     */
    public TreeMap<String, String> getPropertiesByKey() {
        return propertiesByKey;
    }
}
