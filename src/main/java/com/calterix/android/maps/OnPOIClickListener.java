package com.calterix.android.maps;

/**
 * Implement this interface to get a POI Instance as return and handle the properties that are included inside.
 */
public interface OnPOIClickListener {
    abstract void onPOIClick(POIInfo poiInfo);
}
