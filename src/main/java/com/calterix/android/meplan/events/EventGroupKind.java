/*
 * The three ways events can be grouped, one per tab.
 */
package com.calterix.android.meplan.events;

public enum EventGroupKind {
	Category,
	
	Day,
	
	Location;
}
