package com.calterix.android.maps;

import java.util.List;

/**
 * Animates switching 3D on over 1000 ms. The 3D scale of every IOverlay3D ramps from 0 to 1.
 */
class Animation_Active3D implements IMapAnimation {

	
	private boolean done = false;
	
	private final MapView mapView;
	private final Animation_Timer animationTimer; 
    
	public Animation_Active3D(MapView mapView) {
		this.mapView = mapView;
		this.animationTimer = new Animation_Timer(mapView);
	}

	public boolean isDone() {
		return done;
	}
	
	public void start() {
		animationTimer.start(1000);
	}
	
	protected void setScale3D(float scale3D)
	{
		List<Overlay> overlays = mapView.getOverlays();
		
		for(Overlay overlay: overlays) {
			if(overlay instanceof IOverlay3D) {
				((IOverlay3D)overlay).setScale3D(scale3D);
			}
		}
	}
	
	public void nextStep() {
		if(!done) {
			double time = animationTimer.getTimePassed();
			// check if the animation is done and the map settled in its final rotation
			if(time >= 1) {
				// the animation is done and so apply the final 3d rotation
				setScale3D(1f);
				// Once the timer has finished, the mouse perspective value is reset to 0 and the
				// fixed perspective is set to 1.
				mapView.setMouseCurrentPerspectiveValue(0);
				mapView.setPerspective(1.0);
				mapView.setUse3D(true);
				done = true;
			} else {
				// the animation is not yet done, so apply the current rotation value
				mapView.setUse3D(true);
				mapView.setMouseCurrentPerspectiveValue(time);
				setScale3D((float)time);
			}
		}
	}
}
