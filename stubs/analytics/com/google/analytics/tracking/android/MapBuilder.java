/*
 * Stand-in for Google Analytics v3's MapBuilder: the fields of one hit.
 */
package com.google.analytics.tracking.android;

import java.util.Map;
import java.util.TreeMap;

public class MapBuilder {
	private final Map<String, String> map = new TreeMap<String, String>();

	/**
	 * Private in this stub, which also has no set method, unlike Google Analytics v3, whose
	 * MapBuilder has a public constructor and set.
	 */
	private MapBuilder(String hitType) {
		map.put("&t", hitType);
	}

	public static MapBuilder createAppView() {
		return new MapBuilder("appview");
	}

	public static MapBuilder createEvent(String category, String action, String label, Long value) {
		MapBuilder builder = new MapBuilder("event");
		builder.map.put("&ec", category);
		builder.map.put("&ea", action);
		builder.map.put("&el", label);
		if (value != null)
			builder.map.put("&ev", value.toString());
		return builder;
	}

	public Map<String, String> build() {
		return new TreeMap<String, String>(map);
	}
}
