/*
 * Names three ways of changing floor: lift, escalator and stairs.
 */
package com.calterix.android.meplan.map;

public enum RoutePartFloorImage
{
	Lift,
	Escalator,
	Stairs
}
