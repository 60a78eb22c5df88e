/*
 * Enumerates the kinds of grouping for conference sessions, each a plain constant with no data or
 * behaviour.
 */
package com.calterix.android.meplan.conferences;

public enum SessionGroupKind 
{
	Session,
	Event,
	Day,
	Location,	
}
