package com.calterix.android.routes;

import android.content.Context;

import java.io.File;

/**
 * Helper class for handling directories
 */

class DirTools {

    /**
     * Get data path for MapData for a specific revision
     * 
     * @param c The actual Android-Context (Activity- Or Service-Context)
     * @param revision The revision of the MapData
     * @return returns the directory as String; it is created if it does not exist yet.
     */
    public static String getRevisionDir(Context c, int revision) {
        // For revision 3 this gives "<cache dir>/Rev3" inside the app's cache directory.
        String dataDir = c.getCacheDir() + "/" + "Rev" + revision;
        File dir = new File(dataDir);
        if (!testDirOk(dir)) {
            // Only the last directory level is created and the mkdir result is not checked; the
            // path is returned either way.
            dir.mkdir();
        }

        return dataDir;
    }

    private static boolean testDirOk(File dir) {

        // False for null, a missing path, or a path that is a plain file.
        if (dir != null && dir.exists() && dir.isDirectory()) {
            return true;
        } else {
            return false;
        }
    }
}
