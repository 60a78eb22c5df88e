/*
 * Names three directions: left, right and straight on.
 */
package com.calterix.android.meplan.map;

public enum RouteDirection
{
	Left,
	Right,
	Straight
}
