/*
 * Marks whether a route point goes up a level, down a level, or neither.
 */
package com.calterix.android.maps;

public enum Route_PointLevelChangeKind {
	None,
	Up,
	Down
}
