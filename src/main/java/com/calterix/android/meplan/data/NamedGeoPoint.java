/*
 * A GeoPoint that also carries a display name and the PosSource it came from.
 * getNavigationPointDisplayName picks the text shown for a navigation endpoint.
 */
package com.calterix.android.meplan.data;

import android.content.Context;

import com.calterix.android.geoitems.GeoPoint;
import com.calterix.android.geoitems.GeoPosItem;

public class NamedGeoPoint extends GeoPoint {
    private PosSource posSource;
    private String displayName;

    /**
     * Copies the item's latitude, longitude and level, takes its NAME as the display name, and
     * marks the source as POI.
     */
    public NamedGeoPoint(Context context, GeoPosItem item) {
        super(item.getPos().getLatitude(), item.getPos().getLongitude(), item.getPos().getLevel());
        displayName = GeoItemTools.getName(context, item);
        posSource = PosSource.POI;
    }

    public NamedGeoPoint(PosSource posSource, String displayName, double latitude, double longitude) {
        super(latitude, longitude);
        this.posSource = posSource;
        this.displayName = displayName;
    }

    public NamedGeoPoint(PosSource posSource, String displayName, double latitude, double longitude, int level) {
        super(latitude, longitude, level);
        this.posSource = posSource;
        this.displayName = displayName;
    }

    public PosSource getPosSource() {
        return posSource;
    }

    public void setPosSource(PosSource posSource) {
        this.posSource = posSource;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Undef or a missing name shows the localized "please select" text. Auto shows the localized
     * "current location" text whatever the stored name. Any other source shows displayName.
     */
    public String getNavigationPointDisplayName(Context context) {

        if (posSource == PosSource.Undef || displayName == null) {
            return LCIDString.getString("LOCATIONPROVIDER.PLEASESELECT");
        }
        else if (posSource == PosSource.Auto) {
            return LCIDString.getString("LOCATIONPROVIDER.CURRENTLOCATION");
        }
        else {
            return displayName;
        }
    }

}
