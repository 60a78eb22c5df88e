package com.calterix.android.maps;

import android.graphics.Bitmap;

/**
 * Stores cached POI information
 */
class POIOverlayCachedItem {
    public final GeoItem geoItem; // poi geo item
    public final POIOverlayCachedItemKind kind; // kind of poi
    public final boolean clickable; // if the item can be clicked
    public Bitmap image; // images of poi
    public boolean showPosition = false; // if poi should be show as position
    public boolean showText = false; // if poi descriptions text should be always displayed
    public int posColor = 0; // color of poi

    /**
     * Initialization.
     * @param kind kind of poi
     * @param geoItem poi geo item
     */
    public POIOverlayCachedItem(POIOverlayCachedItemKind kind, GeoItem geoItem) {
        this.geoItem = geoItem;
        this.kind = kind;
        this.clickable = true;
    }

    /**
     * Initialization.
     * @param kind kind of poi
     * @param geoItem poi geo item
     * @param image images of poi
     * @param clickable if the item can be clicked
     */
    public POIOverlayCachedItem(POIOverlayCachedItemKind kind, GeoItem geoItem, Bitmap image, boolean clickable) {
        this.geoItem = geoItem;
        this.kind = kind;
        this.image = image;
        this.clickable = clickable;
    }
}
