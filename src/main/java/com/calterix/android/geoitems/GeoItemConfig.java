/*
 * Keeps one process-wide server address in a static field that any caller may read or replace.
 */
package com.calterix.android.geoitems;

public class GeoItemConfig {
    private static String serverURL = "http://tiles.example";

    public static String getServerURL() {
        return serverURL;
    }

    public static void setServerURL(String serverURL) {
        GeoItemConfig.serverURL = serverURL;
    }
}
