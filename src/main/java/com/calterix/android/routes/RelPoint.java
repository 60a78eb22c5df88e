/*
 * Package-private routes version of the geoitems RelPoint with double coordinates.
 */
package com.calterix.android.routes;

class RelPoint extends com.calterix.android.geoitems.RelPoint
{
	RelPoint(double x, double y) {
		super(x, y);
	}
}
