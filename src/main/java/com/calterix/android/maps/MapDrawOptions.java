package com.calterix.android.maps;

import android.graphics.Color;

/**
 *  Options for drawing the map.
 */
public class MapDrawOptions
{
	/**
	 * Indicates if additional information about floor changes should be shown in the route.
	 * Default: true
	 */
	public boolean routeDrawFloorChanges = true;
	
	/**
	 * Indicates if a flag at the end of a route should be shown.
	 * Default: true
	 */
	public boolean routeDrawDestFlag = true;
	
	/**
	 * Indicates whether route filter should be used to "soften" the route
	 * Default: false
	 */
	public boolean filterRoute = false;
	
	/**
	 * Route color as Android Color value.
	 * Default: blue color
	 */	
	public int routeColor = Color.argb(255, 53, 115, 196);
	
	/**
	 * Route color for highlighted request points (passed starting point or reached destination) as Android Color value.
	 * Default: blue color
	 */
	public int routeHighlightedColor = Color.argb(255, 0, 0, 255);
	
	
}
