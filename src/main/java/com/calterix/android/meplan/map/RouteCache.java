/*
 * Keeps a single route part in a static slot, set and read through its two accessors.
 */
package com.calterix.android.meplan.map;

import com.calterix.android.routes.RoutePart;

public class RouteCache
{
	private static RoutePart routePart = null;

	public static RoutePart getRoutePart() {
		return routePart;
	}

	public static void setRoutePart(RoutePart routePart) {
		RouteCache.routePart = routePart;
	}
	
}
