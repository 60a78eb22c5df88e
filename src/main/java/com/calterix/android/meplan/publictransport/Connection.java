/*
 * Holder of one departure, filled through setters. Each text field starts as an empty string
 * rather than null, and stops starts as an empty list.
 */
package com.calterix.android.meplan.publictransport;

import java.util.ArrayList;

/**
 * A departure from a station: line name, destination, time ("HH:mm"), kind and its stops.
 */
public class Connection {
	private String name = "";
	private String destination = "";
	private String time = "";
	private String kind = "";
	private ArrayList<Stop> stops = new ArrayList<Stop>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	/**
	 * Returns the held list itself, so a caller adding stops changes this connection.
	 */
	public ArrayList<Stop> getStops() {
		return stops;
	}

	public void setStops(ArrayList<Stop> stops) {
		this.stops = stops;
	}
}
