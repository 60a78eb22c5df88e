/*
 * Measures how far an animation has progressed as a fraction of its duration, capped at 1. Before
 * start(), isRunning reports false.
 */
package com.calterix.android.maps;

import android.view.View;

class Animation_Timer {
	
	private long startTimestamp = 0;
	private long durationInMillis = 0;
	
	private final MapView view; 
	
	public Animation_Timer(MapView view) {
		this.view = view;
	}
	
	public View getView() {
		return view;
	}
	
	public void start(long durationInMillis) {
		startTimestamp = System.currentTimeMillis();
		this.durationInMillis = durationInMillis;
	}
	
	public float getTimePassed() {
		long diff = System.currentTimeMillis()-startTimestamp;
		// For example, 500 ms elapsed of 1000 gives 0.5.
		float result = ((float)diff)/((float)durationInMillis);
		if(result > 1) {
			result = 1;
		}
		return result;
	}
	
	public boolean isRunning() {
		// A zero timestamp means start() was never called.
		return startTimestamp != 0 && !(getTimePassed() >= 1);
	}
	
	public void redrawIfNeeded() {
		if(getTimePassed() < 1) {
			view.redraw();
		}
	}
}
