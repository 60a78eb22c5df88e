/*
 * Whether, and in which direction, a way point changes level.
 */
package com.calterix.android.routes;

enum WayLevelChangeKind {
	None, Up, Down
}
