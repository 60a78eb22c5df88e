/*
 * Moves the map to a location and keeps retrying until the map accepts it. execute calls
 * animateToMyLocation, and on false it posts a message 20 ms later whose handleMessage calls
 * execute again.
 */
package com.calterix.android.meplan.map;

import android.os.Handler;
import android.os.Message;

import com.calterix.android.maps.MapView;
import com.calterix.android.maps.MyLocation;

public class MapMyLocationCmd implements Handler.Callback {
	
	private final MapView mapView;
	private final MyLocation myLocation;
	private Handler handlerExecute;
	
	
	public MapMyLocationCmd(MapView mapView, MyLocation myLocation) {
		this.mapView = mapView;
		this.myLocation = myLocation;
	}
	
	
	public void execute() {		
		boolean rc = mapView.animateToMyLocation(myLocation);
		if (!rc) {		
			// Handler(this) binds to the calling thread's Looper, so execute must run on a thread
			// that has one.
			handlerExecute = new Handler(this);
			handlerExecute.sendEmptyMessageDelayed(0, 20);
		}
	}
	

	@Override
	public boolean handleMessage(Message message) {		
		execute();
		return true;
	}

}
