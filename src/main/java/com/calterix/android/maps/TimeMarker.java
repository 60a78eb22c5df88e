/*
 * Measures wall-clock milliseconds since setTimeMarker was called; before that call, it counts
 * from the epoch.
 */
package com.calterix.android.maps;

class TimeMarker 
{
	private long ts;
	
	public TimeMarker()
	{
		ts = 0;
	}
	
	public void setTimeMarker()
	{
		ts = System.currentTimeMillis();
	}
	
	public long getTimePassed()
	{
		return System.currentTimeMillis() - ts;
	}
}
