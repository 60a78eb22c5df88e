/*
 * Draws nothing itself: each map draw hands the MapView to the level picker's syncWithMap, which
 * keeps the picker in step with zoom, building and level.
 */
package com.calterix.android.meplan.map;

import android.graphics.Canvas;

import com.calterix.android.maps.MapView;
import com.calterix.android.maps.Overlay;

public class MapLevelsOverlay extends Overlay {
	
	private final MapLevelsCtrl mapLevelsCtrl;
	
	public MapLevelsOverlay(MapLevelsCtrl mapLevelsCtrl) {
		this.mapLevelsCtrl = mapLevelsCtrl;
	}

	@Override
	public void onDraw(Canvas canvas, MapView mapView, boolean useCache) {		
		mapLevelsCtrl.syncWithMap(mapView);
	}

	@Override
	public void onDrawFinished(Canvas canvas, MapView mapView, boolean useCache) {		
	}
}
