/*
 * Maps between latitude/longitude and screen pixels in two stages. One stage converts between
 * latitude/longitude and RelPoint through MapTileSystem, and the other hands the RelPoint to the
 * wrapped RelProjection, which converts to or from screen coordinates.
 */
package com.calterix.android.maps;

import android.graphics.Point;
import android.graphics.PointF;

class GeoProjection implements Projection {
	private final RelProjection relProjection;

	public GeoProjection(MapView mapView, RelProjection relProjection) {
		this.relProjection = relProjection;
	}

	@Override
	public Point toPixels(GeoPoint in, Point out) {
		RelPoint relPoint = MapTileSystem.latLongToRelPoint(in.getLatitude(), in.getLongitude());
		PointF pos = relProjection.relPointToScreen(relPoint.x, relPoint.y);
		// Adding 0.5 before the int cast rounds non-negative coordinates to the nearest pixel,
		// e.g. 12.6 gives 13 and 12.4 gives 12.
		out.x = (int)(pos.x + 0.5f);
		out.y = (int)(pos.y + 0.5f);
		return out;
	}

	@Override
	public Point toPixels(GeoPoint in) {
		Point out = new Point();
		return toPixels(in, out);
	}

	@Override
	public Point toPixels(double latitude, double longitude) {
		// This GeoPoint constructor sets the level to 0.
		return toPixels(new GeoPoint(latitude, longitude));
	}

	@Override
	public GeoPoint fromPixels(int x, int y) {
		RelPoint relPoint = relProjection.screenToRelPoint(x, y);
		return MapTileSystem.relPointToLatLong(relPoint.x, relPoint.y);
	}

	@Override
	public float metersToEquatorPixels(float meters) {
		return 0;
	}

}
