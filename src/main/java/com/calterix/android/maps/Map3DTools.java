/*
 * Computes the 3D extrusion height in pixels from how many screen pixels eight metres span at the
 * map centre. The result is clamped to a dp-based range and scaled by the caller's factor.
 */
package com.calterix.android.maps;

import android.graphics.PointF;

class Map3DTools {

	/**
	 * Bounds are set on the first getHeight3D call and then reused by every later call.
	 */
	private static float maxHeight3D = 0;
	private static float minHeight3D = 0;
	private static boolean firstTime = true;
	
	private static PointF toPixels(MapView mapView, GeoPoint in)
	{
		RelPoint x = MapTileSystem.latLongToRelPoint(in.getLatitude(), in.getLongitude());
		return mapView.getRelProjection().relPointToScreenWithoutPerspective(x.x, x.y);
	}	
	
	private static double getDistanceInPixels(MapView mapView, float meters)
	{
		GeoPoint center = mapView.getMapCenter();
		GeoPoint in = MapTileSystem.pixelPosToLatLong(center.getLatitude(),center.getLongitude(),meters,meters);
		
		RelPoint x = MapTileSystem.latLongToRelPoint(in.getLatitude(), in.getLongitude());
		PointF x1 = mapView.getRelProjection().relPointToScreenWithoutPerspective(x.x, x.y);
		
		PointF x2 = toPixels(mapView, center);
		// Both offsets get the same value, so the shifted point lies on a diagonal. Dividing by √2
		// gives the length along one axis.
		return GeoMath.distance(x1,x2)/Math.sqrt(2);
		
	}

	protected static float toPixel(float val) {
		float result = MapResolutionTools.transformDPToPixel(val);
		result/=1.5f;
		return result;
		
	}

	
	public static float getHeight3D(MapView mapView, float scale3D)
	{
		if (firstTime)
		{		
			maxHeight3D = toPixel(15);
			minHeight3D = toPixel(2);
			firstTime = false;
		}
		
		double result = getDistanceInPixels(mapView, 8);
		
		if (result>maxHeight3D) result = maxHeight3D;
		// Below the minimum the result is 0, not the minimum, which makes Map3DOverlay switch 3D
		// off.
		if (result<minHeight3D) result = 0;
		
		return ((float)result) * scale3D;

	}
	
}
