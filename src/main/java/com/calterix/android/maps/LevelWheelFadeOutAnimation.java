/*
 * Animation that redraws the map on each step while it runs, then makes one last redraw and fires
 * eventAnimationDone.
 */
package com.calterix.android.maps;

class LevelWheelFadeOutAnimation extends MapBaseAnimation {
    private MapEvent eventAnimationDone = new MapEvent();
    /**
     * Makes the final redraw and event happen once, however often nextStep is called after the
     * animation stops.
     */
    private boolean finalStepDone = false;

    public LevelWheelFadeOutAnimation(MapView view) {
        super(view);
    }


    public void nextStep() {
        if (isRunning()) {
        	getView().redraw();
        } else if (!finalStepDone) {
        	getView().redraw();
			finalStepDone = true;
            eventAnimationDone.fireEvent(this, null);
        }
    }

    public MapEvent getEventAnimationDone() {
        return eventAnimationDone;
    }
}
