package com.calterix.android.maps;

import java.util.List;

/**
 * Animates switching 3D off over 1000 ms. 3D stays enabled while the overlays shrink from scale 1
 * to 0.
 */
class Animation_Inactive3D implements IMapAnimation {

	
	private boolean done = false;
	
	private final MapView mapView;
	private final Animation_Timer animationTimer; 
    
	public Animation_Inactive3D(MapView mapView) {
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
				setScale3D(0f);
				mapView.setMouseCurrentPerspectiveValue(0);
				mapView.setPerspective(0.0);
				// 3D is disabled only after the overlays reach scale 0.
				mapView.setUse3D(false);
				done = true;
			} else {
				// the animation is not yet done, so apply the current rotation value
				mapView.setUse3D(true);
				setScale3D((float)(1-time));
				// This is negated, unlike the activating animation, so the perspective moves the
				// other way.
				mapView.setMouseCurrentPerspectiveValue(-time);
			}
		}
	}
}
