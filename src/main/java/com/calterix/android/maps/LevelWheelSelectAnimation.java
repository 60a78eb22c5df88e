/*
 * Moves the wheel offset linearly from a start angle to a target angle over the base animation's
 * time, and signals once when finished. Callers invoke nextStep on each frame: it asks for a
 * redraw while running and, on the first call after the run ends, redraws once more and fires
 * eventAnimationDone exactly once.
 */
package com.calterix.android.maps;

class LevelWheelSelectAnimation extends MapBaseAnimation {
	
	private final int currentFloorIndex;
	private final float startAngleInDegrees;
	private final float destAngleInDegrees;
	private boolean finalStepDone = false;
	private MapEvent eventAnimationDone = new MapEvent();
	
	public LevelWheelSelectAnimation(MapView view, int currentFloorIndex, float startAngleInDegrees, float destAngleInDegrees){
		super(view);
		this.currentFloorIndex = currentFloorIndex;
		this.startAngleInDegrees = startAngleInDegrees;
		this.destAngleInDegrees = destAngleInDegrees;
	}

	/**
	 * Straight-line blend, for example from -45 toward -40 with getTimePassed at 0.5 gives -42.5;
	 * after the run the target is returned exactly.
	 */
	public float getCurrentOffset(){
		return isRunning() ? 
				startAngleInDegrees + super.getTimePassed() * (destAngleInDegrees - startAngleInDegrees) 
					 : 
				destAngleInDegrees;
	}
	
	public int getCurrentLevelIndex(){
		return currentFloorIndex;
	}
	
	public void nextStep() {
		if(isRunning()){
			getView().redraw();
		} else {
			if(!finalStepDone){
				getView().redraw();
				finalStepDone = true;
				eventAnimationDone.fireEvent(this, null);
			}
		}
	}
	
	public MapEvent getEventAnimationDone() {
		return eventAnimationDone;
	}
	
	/**
	 * Replacing the event drops any handlers registered on the previous one.
	 */
	public void setEventAnimationDone(MapEvent eventAnimationDone) {
		this.eventAnimationDone = eventAnimationDone;
	}
	
}
