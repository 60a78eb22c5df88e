package com.calterix.android.maps;

/**
* Distinguishes the kind of poi's
*/
enum POIOverlayCachedItemKind {
    /** position as point of interest */
    POI,
    /** position as gate */
    Gate,
    /** position as terminal */
    Terminal,
    /** image item */
    Image
}
