/*
 * Builds the path of a per-revision subdirectory under the app cache directory, creating the
 * directory when it is absent.
 */
package com.calterix.android.maps;

import android.content.Context;

import java.io.File;

class DirTools
{
	public static String getRevisionDir(Context context, int revision)
	{
		String dirName = context.getCacheDir() + "/Rev" + revision;
		File dir = new File(dirName);
		if (!testDirOk(dir))
		{
			dir.mkdir();
		}
		return dirName;
	}

	public static boolean testDirOk(File dir)
	{
		return dir != null && dir.exists() && dir.isDirectory();
	}
}
