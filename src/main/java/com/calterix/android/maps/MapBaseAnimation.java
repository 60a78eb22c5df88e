/*
 * Tracks a timed animation as progress from 0 to 1, based on a start time and a duration, and asks
 * the view to redraw until the progress reaches 1.
 */
package com.calterix.android.maps;

class MapBaseAnimation {

	private long startTimestamp = 0;
	private long durationInMillis = 0;
	private MapView view;
	
	public MapBaseAnimation(MapView view) {
		setView(view);
	}

	public MapView getView() {
		return view;
	}

	public void setView(MapView view) {
		this.view = view;
	}
	
	public void start(long durationInMillis) {
		startTimestamp = System.currentTimeMillis();
		this.durationInMillis = durationInMillis;
	}

	/**
	 * Clamped at 1. For example, after start(500), 250 ms later this returns 0.5.
	 */
	public float getTimePassed() {
		long diff = (System.currentTimeMillis() - startTimestamp);
		float result = (float)diff / durationInMillis;
		if (result>1) result = 1;
		return result;
	}
	
	public boolean isRunning() {
		// Returns false until start has been called.
		if (startTimestamp!=0) {
			return !(getTimePassed() >= 1.0f);	
		} else return false;
	}

	public void redrawIfNeeded() {
		if (getTimePassed()<1.0f) view.redraw();	
	}
	
}
