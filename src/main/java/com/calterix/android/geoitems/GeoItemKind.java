/*
 * Names the two item kinds that GeoItemProvider maps to kind names and detail levels.
 */
package com.calterix.android.geoitems;

public enum  GeoItemKind {
    POIs,
    Buildings,
}
