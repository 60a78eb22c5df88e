/*
 * Keeps one process-wide revision number. It is read from shared preferences on the first
 * getInstance call, refreshed from TilesWebService, and written back when it changes.
 */
package com.calterix.android.geoitems;

import android.content.Context;
import android.content.SharedPreferences;

class RevisionCache {
	private static RevisionCache instance = null;
	/**
	 * Time of the last fetch that returned a revision; it is 0 after each process start.
	 */
	private long ts = 0;

	private int revision = 0;
	
	private RevisionCache(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences(
				"com.calterix.android.maps", 0);
		
		revision = settings.getInt("REVISION", 0);

	}
	
	public synchronized int getRevision() {
		return revision;
	}
	
	public static synchronized RevisionCache getInstance( Context context )
	{
		// The context is only used on the first call; later contexts are ignored.
		if ( instance == null )
		{
			instance  = new RevisionCache( context );

		} 
		
		return instance;
		
	}

	public synchronized boolean mustUpdate( long validTSDiffMSecs) {
		// With ts still 0 the elapsed time is the whole epoch offset, so an update is demanded
		// until one fetch succeeds.
		return ((revision <=0) || (System.currentTimeMillis() - ts) > validTSDiffMSecs );
	}
	
	public synchronized boolean hasValidRevision()
	{
		return revision > 0;
	}

	private synchronized void storeToFile(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(
				"com.calterix.android.maps", 0);

		prefs.edit().putInt("REVISION", revision ).commit();
	}
	
	public synchronized void updateRevision(Context context, String b64key)
	{
		// go get revision number
		TilesWebService tilesWebService = new TilesWebService();
		
		int newRevision = tilesWebService.getRevision( b64key );
		
		// A fetch result of 0 or less leaves both the revision and ts unchanged.
		if( newRevision > 0 ) { // must not reset valid rev!
			ts = System.currentTimeMillis();
			
			if( newRevision != revision) {
				revision = newRevision;
				storeToFile(context);
			}
		}
		
	}
}
