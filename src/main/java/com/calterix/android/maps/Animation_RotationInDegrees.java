/*
 * Turns the map over one second from its rotation at construction to the target angle. Each
 * nextStep writes the angle interpolated along the shorter way round and marks the animation done
 * once the timer reaches 1.
 */
package com.calterix.android.maps;

class Animation_RotationInDegrees implements IMapAnimation {

	
	private boolean done = false;
	
	private final Animation_Timer animationTimer; 
	private final MapView mapView;
	private final double mapStartRotationInDegrees;
	private final double mapEndRotationInDegrees;
    
	public Animation_RotationInDegrees(MapView mapView, double endRotationInDegrees){
		this.mapStartRotationInDegrees = mapView.rotationInDegrees;
		this.mapEndRotationInDegrees = endRotationInDegrees;
		this.animationTimer = new Animation_Timer(mapView);
		this.mapView = mapView;
	}

	public void start() {
		animationTimer.start(1000);
	}

	public void nextStep()
	{
		double time = animationTimer.getTimePassed();
		mapView.rotationInDegrees = Animation_Tools.getRelInDegreesValue(mapStartRotationInDegrees, mapEndRotationInDegrees, time);
		if (time >= 1) 
		{
			done = true;
		}
	}
	
	public boolean isDone() {
		return done;
	}
}
