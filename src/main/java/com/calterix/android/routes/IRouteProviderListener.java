/*
 * Callback receiving the RouteProvider and a success flag.
 */
package com.calterix.android.routes;

public interface IRouteProviderListener {
	
	public void onRouteCalced(RouteProvider provider, boolean success);
}
