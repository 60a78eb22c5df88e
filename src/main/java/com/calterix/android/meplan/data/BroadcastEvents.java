/*
 * Names the actions of the app's own broadcasts and sends them. Each constant is one action
 * string; fireEvent wraps an action in an otherwise empty Intent and broadcasts it through the
 * given Context. The string then reaches whichever receivers are registered for that action.
 * FairDataUpdater sends ACTION_UPDATE_FAIR_DATA through fireEvent, and MeplanLocationProvider
 * builds the same kind of Intent for its two location actions.
 */
package com.calterix.android.meplan.data;

import android.content.Context;
import android.content.Intent;

public class BroadcastEvents {
    public final static String ACTION_DATA_LOADED = "com.calterix.android.meplan.data.ACTION_DATA_LOADED";
    public final static String ACTION_LOCATIONPROVIDER_LOCATION_CHANGED = "com.calterix.android.meplan.data.ACTION_LOCATIONPROVIDER_LOCATION_CHANGED";
    public final static String ACTION_LOCATIONPROVIDER_KIND_CHANGED = "com.calterix.android.meplan.data.ACTION_LOCATIONPROVIDER_KIND_CHANGED";
    public final static String ACTION_START_NAVIGATION = "com.calterix.android.meplan.data.ACTION_START_NAVIGATION";
    public final static String ACTION_FAVORITES_CHANGED = "com.calterix.android.meplan.data.ACTION_FAVORITES_CHANGED";
    public final static String ACTION_EXHIBITORS_FILTER_CALLED = "com.calterix.android.meplan.data.ACTION_EXHIBITORS_FILTER_CALLED";
    public final static String ACTION_DELETE_NOTE_PICTURE = "com.calterix.android.meplan.data.ACTION_DELETE_NOTE_PICTURE";
    public final static String ACTION_UPDATE_FAIR_DATA = "com.calterix.android.meplan.data.ACTION_UPDATE_FAIR_DATA";
    public final static String ACTION_SHOW_POS_IN_MAP = "com.calterix.android.meplan.data.ACTION_SHOW_POS_IN_MAP";
    public final static String ACTION_CLOSE_MODAL = "com.calterix.android.meplan.data.ACTION_CLOSE_MODAL";
    public final static String ACTION_SHOW_IN_BROWSER = "com.calterix.android.meplan.data.ACTION_SHOW_IN_BROWSER";
    /**
     * The Intent carries only the action, with no extras and no target component, so a receiver
     * learns only that the event happened. Any data it needs has to come from shared state.
     */
    public static void fireEvent(Context context, String action) {
        Intent i = new Intent();
        i.setAction(action);
        context.sendBroadcast(i);
    }
}
