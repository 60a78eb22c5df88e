/*
 * Turns a double tap into a zoom fixed on the tapped pixel, and offers each confirmed single tap
 * to the map's overlays until one consumes it.
 */
package com.calterix.android.maps;

import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.List;

class DoubleClickListener implements GestureDetector.OnDoubleTapListener
{
    final MapView mapView;

    public DoubleClickListener(MapView mapView)
    {
        this.mapView = mapView;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e)
    {
        this.mapView.zoomInFixing((int) e.getX(), (int) e.getY());
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e)
    {
        // Returning false leaves the move and up events inside a double tap unconsumed.
        return false;
    }

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) 
	{
		List<Overlay> overlays = this.mapView.getOverlays();
        int ind = overlays.size();
        // Walks from the last overlay to the first, so overlays added later get the tap first.
        while (--ind>=0)
        {
            if (overlays.get(ind).onSingleTapConfirmed(e, this.mapView))
            {
                return true;
            }
        }
		return false;
	}
}
