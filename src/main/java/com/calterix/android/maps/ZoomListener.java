/*
 * Receives zoom-button visibility and zoom events for a map view; both handlers have empty bodies.
 */
package com.calterix.android.maps;

import android.widget.ZoomButtonsController;

class ZoomListener implements ZoomButtonsController.OnZoomListener
{
	final MapView mapView;
	
	public ZoomListener(MapView mapView)
	{
		this.mapView = mapView;
	}
	
	@Override
	public void onVisibilityChanged(boolean visible)
	{
	}

	@Override
	public void onZoom(boolean zoomIn)
	{
	}
}
