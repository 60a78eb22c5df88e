/*
 * Resolves and creates per-revision subdirectories of the app cache directory.
 */
package com.calterix.android.geoitems;

import android.content.Context;

import java.io.File;

class DirTools {

	/**
	 * Revision 3 gives cacheDir + "/Rev3"; the directory is created only when testDirOk fails for
	 * it.
	 */
	public static String getRevisionDir(Context context, int revision){
		String dir = context.getCacheDir()+"/Rev"+revision;
		
		final File pathDir = new File(dir);
		
		if(testDirOk(pathDir) == false){
			pathDir.mkdir();
		}
		
		return dir;
	}
	
	public static boolean testDirOk(File pathDir){
		if((pathDir == null)||
		   (pathDir.exists() == false)|| 
		   (pathDir.isDirectory() == false))return false;
		
		return true;
	}
}
