package com.calterix.android.maps;

import java.util.ArrayList;

/**
* Holds information about the revision and tile coordinates
*/
class OfflineMapsResult {
    public int revision;
    public ArrayList<String> tiles;

    public OfflineMapsResult() {
        tiles = new ArrayList<String>();
    }

}
