package com.calterix.android.meplan.map;

import com.calterix.android.routes.RoutePart;

/**
 * if the User touches the RoutePlayerControl, this listener 
 * informes the caller about the actually selected RoutPart
 * 
 *
 */
public interface IRoutePlayerCtrlListener {

	/**
	 * is indicated by IRoutePlayerCtrlListener as callback.
	 *  
	 */	
	public void onRoutePartSelected(RoutePart routePart);
}
