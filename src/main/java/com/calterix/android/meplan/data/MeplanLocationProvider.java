/*
 * Holds the navigation start point the user picked: where it came from (kind) and the point itself
 * (virtualPos). The instance is owned by MainActivity and reached through getInstance(). A static
 * timestamp records the last location broadcast, and the two fire methods announce changes of kind
 * or location.
 */
package com.calterix.android.meplan.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.calterix.android.meplan.MainActivity;

public class MeplanLocationProvider {

	private PosSource kind = PosSource.Undef;
	
	private NamedGeoPoint virtualPos;
	
    /**
     * The activity argument is not used.
     */
    public MeplanLocationProvider(Activity activity) {
    }
    
    private static long lastUpdate = 0;
    public static long getLastUpdate() {
    	return lastUpdate;
    }
    public static void setLastUpdate(long val) {
    	lastUpdate = val;
    }

    
    public void setVirtualPos(NamedGeoPoint pos) {
    	virtualPos = pos;
    }
    
    public PosSource getKind() {
    	return kind;
    }
    
    public void setKind(PosSource val) {
    	kind = val;
    }
    
    /**
     * Returns null when MainActivity or its provider cannot be reached; any exception is
     * swallowed.
     */
    public static MeplanLocationProvider getInstance() {
    	MeplanLocationProvider result = null;
    	
    	try {
    		MainActivity mainActivity = MainActivity.getInstance();
    		result = mainActivity.getLocationProvider();
    	}
    	catch (Exception e) {
    	}
    	
    	return result;
    }
    
    /**
     * With kind Undef this returns a placeholder named with the localized "please select" text at
     * 0, 0, level 0. Otherwise it returns virtualPos, which stays null until setVirtualPos is
     * called, so kind and position have to be set together.
     */
    public NamedGeoPoint getPosAsNamedGeoPoint() {
    	if (kind == PosSource.Undef) {
    		String currentLocation = LCIDString.getString("LOCATIONPROVIDER.PLEASESELECT");
    		
    		return new NamedGeoPoint(PosSource.Undef, currentLocation, 0, 0, 0);
    	}
    	
    	
    	return virtualPos;
    }

    public static void fireKindChanged(Context context) {
    	Intent i = new Intent();
        i.setAction(BroadcastEvents.ACTION_LOCATIONPROVIDER_KIND_CHANGED);
        context.sendBroadcast(i);
    }
    
    public static void fireLocationChanged(Context context) {
    	// The timestamp is set before the broadcast, so receivers already read the new value from
    	// getLastUpdate().
    	setLastUpdate(System.currentTimeMillis());
    	Intent i = new Intent();
        i.setAction(BroadcastEvents.ACTION_LOCATIONPROVIDER_LOCATION_CHANGED);
        context.sendBroadcast(i);
    }
}
