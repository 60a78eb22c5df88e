/*
 * Offers applyBackground as a static action bar hook for an activity; its body does nothing.
 */
package com.calterix.android.meplan.general;

import android.app.Activity;

public class ActionBarTools {

	/**
	 * noch nicht implementiert
	 */
	public static void applyBackground(Activity a) {
	}
}
