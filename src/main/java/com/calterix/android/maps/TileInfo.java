package com.calterix.android.maps;

class TileInfo extends com.calterix.android.geoitems.TileInfo {
}
