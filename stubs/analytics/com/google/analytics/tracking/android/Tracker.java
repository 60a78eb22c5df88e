/*
 * Stand-in for Google Analytics v3's Tracker: logs each hit with the fields set on it, unless
 * the app opted out.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {
	private final GoogleAnalytics analytics;
	private final Map<String, String> fields = new TreeMap<String, String>();

	Tracker(GoogleAnalytics analytics, String trackingId) {
		this.analytics = analytics;
		fields.put("&tid", trackingId);
	}

	public void set(String key, String value) {
		fields.put(key, value);
	}

	public void send(Map<String, String> hit) {
		if (analytics.getAppOptOut())
			return;
		Map<String, String> all = new TreeMap<String, String>(fields);
		all.putAll(hit);
		Log.i("GAv3", "hit " + all);
	}
}
