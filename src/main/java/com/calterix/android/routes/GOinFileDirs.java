/*
 * Process-wide singleton, created on first request, that holds the root directory and derives
 * per-location directories beneath it, for example root/Location_7 for ID 7. The directory is only
 * named, not created, and a null root yields a path relative to the working directory.
 */
package com.calterix.android.routes;

import java.io.File;

// --------------------------------------------------------------------------------
// Die Klasse GOinFileDirs verwaltet die Pfade des Verzeichnisses mit den geladenen
// Locationblöcken.
// ---------------------------------------------------------------------------------

class GOinFileDirs {

	private static GOinFileDirs instance = null;
	
	public static synchronized GOinFileDirs getInstance()
	{
		if (instance == null)
			instance = new GOinFileDirs();
		return instance;
	}
	
	private File rootDir = null;
	
	public synchronized File getRootDir() {
		return this.rootDir;
	}
		
	public synchronized void setRootDir(File value) {
		this.rootDir = value;
	}
		
	public synchronized File getLocationDir(int locationID) {
		String locString = "Location_" + locationID;
		File locDir = new File(this.rootDir, locString);
		return locDir;
	}			
}
