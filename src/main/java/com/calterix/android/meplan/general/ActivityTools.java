/*
 * Lets an activity close itself when the close-modal broadcast arrives.
 */
package com.calterix.android.meplan.general;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class ActivityTools {

	
	/**
	 * Wir hören hier auf den Intent "ACTION_CLOSE_MODAL" und beenden die Activity. 
	 */
	public static void applyCloseProvider(final Activity a) {
	    IntentFilter intentFilter = new IntentFilter();
	    intentFilter.addAction("com.calterix.android.meplan.data.ACTION_CLOSE_MODAL");
	    // Each call registers a new anonymous receiver. On receipt it unregisters itself and then
	    // finishes the activity, and any exception, including a failed cast of context, is
	    // swallowed.
	    a.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                	Activity a = (Activity)context;
                	a.unregisterReceiver(this);
                    a.finish();
                }
                catch (Exception e) {
                	//swallow!
                }
            }
	    }, intentFilter);
	}
}
