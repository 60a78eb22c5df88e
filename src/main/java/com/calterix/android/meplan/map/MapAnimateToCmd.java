package com.calterix.android.meplan.map;

import android.os.Handler;
import android.os.Message;

import com.calterix.android.maps.GeoPoint;
import com.calterix.android.maps.MapView;

/**
 * Performs an animated action on a MapView and
 * tries to do it again if not successfull the first time (because
 * MapView is still executing another animation)
 *   
 *
 */
public class MapAnimateToCmd implements Handler.Callback  {
	
	private final MapView mapView;
	private final GeoPoint geoPoint;
	private final int zoomLevel;
	private Handler handlerExecute;
	
	/**
	 * creates a new command. The command will be
	 * executed with the execute method.
	 * 
	 * @param mapView
	 * @param geoPoint
	 * @param iZoomLevel
	 */
	public MapAnimateToCmd(MapView mapView, GeoPoint geoPoint, int iZoomLevel) {
		this.mapView = mapView;
		this.geoPoint = geoPoint;
		this.zoomLevel = iZoomLevel;
	}
	
	
	/**
	 * executes the animation command on the map
	 */
	public void execute() {
		// animateTo returns false while the map cannot take the animation yet. The retry comes 20
		// ms later on this thread's Looper, and it keeps repeating with no limit until animateTo
		// accepts.
		if(!this.mapView.animateTo(geoPoint, zoomLevel)) {
			this.handlerExecute = new Handler(this);
			this.handlerExecute.sendEmptyMessageDelayed(0,20);
		}
		
	}


	/**
	 * retries the command when the delayed message arrives
	 * 
	 */
	public boolean handleMessage(Message msg) {
		// Each retry that fails again makes a new Handler and schedules the next attempt.
		execute();
		return true;
	}

}
