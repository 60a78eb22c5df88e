/*
 * Orders vertices by ascending search distance; equal distances compare as 0.
 */
package com.calterix.android.routes;

import java.util.Comparator;

class RouteVertexComparator implements Comparator<RouteVertex> {

	@Override
	public int compare(RouteVertex object1, RouteVertex object2) {
		float dist1 = object1.distance;
		float dist2 = object2.distance;
		return dist1 < dist2 ? -1 : (dist1 == dist2 ? 0 : 1);
	}

}
