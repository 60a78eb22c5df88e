/*
 * Looks up a localized text by key in the loaded FairData and returns the key itself when no data
 * is loaded or the key is absent. For example, "DRAWER.PUBLICTRANSPORT" comes back verbatim if it
 * is missing.
 */
package com.calterix.android.meplan.data;

public class LCIDString {
    public static String getString(String key) {
        FairData fairData = FairData.getInstance();

        if (fairData != null) {
            if (fairData.stringsByKey.containsKey(key)) {
                return fairData.stringsByKey.get(key);
            }
        }

        return key;
    }
}
