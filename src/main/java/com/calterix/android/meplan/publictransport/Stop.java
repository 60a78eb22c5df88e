package com.calterix.android.meplan.publictransport;

/**
 * A stop of a connection: station name, time ("HH:mm") and the minutes from the connection's
 * departure to it.
 */
public class Stop {
	private String name = "";
	private String time = "";
	private String timeToStart = "";

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	/** Minutes from the connection's departure. */
	public String getTimeToStart() {
		return timeToStart;
	}

	public void setTimeToNextStop(String minutes) {
		this.timeToStart = minutes;
	}
}
