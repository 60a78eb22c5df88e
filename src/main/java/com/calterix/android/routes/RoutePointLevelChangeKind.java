package com.calterix.android.routes;

/**
 * Direction of the floor change at a route point. toXml writes the constant name.
 */
public enum RoutePointLevelChangeKind {
	/**
	 * No level change
	 */
	None,
	
	/**
	 * Up transition, e.g. by stairs/lift/escalator
	 */
	Up,
	
	/**
	 * Down transition, e.g. by stairs/lift/escalator
	 */
	Down;
	
}
