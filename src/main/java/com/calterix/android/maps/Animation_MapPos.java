/*
 * Moves the map centre and scale, in a straight line over 300 ms, from the values they had when
 * this object was built to the given targets. Each nextStep reads the fraction of elapsed time and
 * writes the interpolated centre and scale. The start values are captured in the constructor, not
 * in start().
 */
package com.calterix.android.maps;

class Animation_MapPos implements IMapAnimation {

	
	private boolean done = false;
	private boolean useInverse = false;
	
	private final RelPoint mapStartPos;
	private final RelPoint mapEndPos;
	private final double mapStartScale;
	private final double mapEndScale;
	
	private final Animation_Timer animationTimer; 
	private final MapView mapView;
    
	public Animation_MapPos(MapView mapView, RelPoint endPos, double endScale) {
		this.mapStartPos = mapView.centre;
		this.mapEndPos = endPos;
		this.mapStartScale = mapView.scale;
		this.mapEndScale = endScale;
		
		this.animationTimer = new Animation_Timer(mapView);
		
		this.mapView = mapView;
	}

	public boolean isUseInverse() {
		return this.useInverse;
	}

	public void setUseInverse(boolean useInverse) {
		this.useInverse = useInverse;
	}

	public boolean isDone() {
		return done;
	}
	
	public void start() {
		animationTimer.start(300);
	}
	
	public void nextStep() {
		// The timer caps the fraction at 1, so the last step lands exactly on the end centre and
		// scale.
		double time = animationTimer.getTimePassed();
		// check if the animation is done and the map settled in its final center and scale
		if(time >= 1) {
			// set the final scale and center
			mapView.centre = Animation_Tools.getRelValue(mapStartPos, mapEndPos, time);
			mapView.setScale(Animation_Tools.getRelValue(mapStartScale, mapEndScale, time));
			done = true;
		} else {
			// set the current scale and center
			mapView.centre = Animation_Tools.getRelValue(mapStartPos, mapEndPos, time);
			mapView.setScale(Animation_Tools.getRelValue(mapStartScale, mapEndScale, time));
		}
	}
}
