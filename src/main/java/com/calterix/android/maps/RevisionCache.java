/*
 * Keeps the tile revision in one shared instance, seeded from the private preferences key REVISION
 * and refreshed from TilesWebService. The new value is written back only when it changes, and
 * mustUpdate tells callers when to call updateRevision.
 */
package com.calterix.android.maps;

import android.content.Context;
import android.content.SharedPreferences;

class RevisionCache {
	
	
	private static RevisionCache instance = null;
	
	private int revision;
	/**
	 * Time of the last successful fetch; it starts at 0, so mustUpdate returns true on its first
	 * call even with a stored revision.
	 */
	private long ts = 0;
	/**
	 * One hour in milliseconds: 3600 × 1000 = 3,600,000.
	 */
	private final long ValidTSDiff = 3600 * 1000;
	
	/**
	 * 
	 * @return revision. 0 if not known.
	 */
	public synchronized int getRevision() {
		return revision;
	}
	
	public static synchronized RevisionCache getInstance(Context context) {
		if (instance == null) {
			instance = new RevisionCache(context);
		}
		return instance;
	}
	
	private RevisionCache(Context context) {
		revision = 0;
		
		SharedPreferences prefs = context.getSharedPreferences("com.calterix.android.maps", Context.MODE_PRIVATE);
		
		revision = prefs.getInt("REVISION", 0);
		
		
	}
	
	public synchronized boolean mustUpdate() {
		
		if (revision <= 0) {
			return true;
		}
		
		if (System.currentTimeMillis() - ts > ValidTSDiff) {
			return true;
		}
		return false;
	}
	
	public synchronized boolean hasValidRevision() {
		return (revision > 0);
	}
	
	private synchronized void storeToFile(Context context) {
		
		SharedPreferences prefs = context.getSharedPreferences("com.calterix.android.maps", Context.MODE_PRIVATE);
		
		prefs.edit().putInt("REVISION", revision).commit();
		
	}
	
	public synchronized void updateRevision(Context context, String apiKey) {
		
		TilesWebService tilesWebService = new TilesWebService();
		int newRevision = tilesWebService.getRevision(apiKey);
		
		// A non-positive result is ignored; an unchanged positive one still restarts the one-hour
		// window.
		if (newRevision > 0) {
			ts = System.currentTimeMillis();
			if (newRevision != revision) {
				revision = newRevision;
				storeToFile(context);
			}
		}
		
	}
}
