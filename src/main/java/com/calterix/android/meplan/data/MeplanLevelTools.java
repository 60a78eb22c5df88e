/*
 * The display name of a level is its decimal number, so -1 becomes "-1".
 */
package com.calterix.android.meplan.data;

public class MeplanLevelTools {
	
	public static String getDisplayName(int level) {
		return "" + level;
	}

}
