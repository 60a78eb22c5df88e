package com.calterix.android.meplan.general;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.calterix.android.maps.MapView;

/**
 * The route player's pager. Its pages draw their route part on the map view below it, so the map
 * is redrawn whenever the pager settles on a page.
 */
public class CustomViewPager extends ViewPager {
	private MapView mapView;

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMapView(MapView mapView) {
		this.mapView = mapView;
	}

	@Override
	protected void onPageScrolled(int position, float offset, int offsetPixels) {
		super.onPageScrolled(position, offset, offsetPixels);
		if (offset == 0 && mapView != null)
			mapView.redraw();
	}
}
