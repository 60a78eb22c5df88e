/*
 * Tracks whether a map zoom animation is running by raising a flag at its start and clearing it at
 * its end.
 */
package com.calterix.android.maps;

import android.view.animation.Animation;

class ZoomAnimationListener implements Animation.AnimationListener
{
	protected final MapView mapView;
	private boolean animating;
	/**
	 * Stored by setTargetZoomFactor, but no method shown here reads it.
	 */
	private float targetZoomFactor = 1.0f;
	
	public ZoomAnimationListener(MapView mapView)
	{	
		this.mapView = mapView;
	}
	
	public void setTargetZoomFactor(float val)
	{
		targetZoomFactor = val;
	}

	public boolean isAnimating()
	{
		return animating;
	}
	
	@Override
	public void onAnimationEnd(Animation aAnimation)
	{
		animating = false;
		
		// Queues a task with an empty body on the map view's message queue.
		mapView.post(new Runnable() {
			public void run()
			{
			}
		});
	}

	@Override
	public void onAnimationRepeat(Animation aAnimation)
	{		
	}

	@Override
	public void onAnimationStart(Animation aAnimation)
	{
		animating = true;
	}
}
