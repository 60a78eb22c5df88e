/*
 * Declares conversions between geographic positions and pixel positions, plus a meters-to-pixels
 * scale at the equator.
 */
package com.calterix.android.maps;

import android.graphics.Point;

@SuppressWarnings("UnusedDeclaration")
public interface Projection {
    abstract Point toPixels(GeoPoint geoPoint, Point reusePoint);
    abstract Point toPixels(GeoPoint geoPoint);
    abstract Point toPixels(double latitude, double longitude);
    abstract GeoPoint fromPixels(int x, int y);
    abstract float metersToEquatorPixels(float meters);
}
