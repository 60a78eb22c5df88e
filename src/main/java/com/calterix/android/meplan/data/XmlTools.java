package com.calterix.android.meplan.data;

/**
 * Writes positions in the property form that XmlPos parses: "(lat|lon|level)".
 */
public class XmlTools {
	public static String toProperty(double latitude, double longitude, int level) {
		return "(" + latitude + "|" + longitude + "|" + level + ")";
	}
}
