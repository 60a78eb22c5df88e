/*
 * Lazily created singleton holding app-wide settings: the root directory, a debug position, an
 * update-check flag, the active location ID (-1 until set) and a BundleConfig. resetInstance
 * replaces only the BundleConfig and keeps the other fields.
 */
package com.calterix.android.routes;

import java.io.File;

class GlobalDataLocator  {
	
    private static GlobalDataLocator instance = null;

    public static boolean hasInstance()
    {
        return instance != null;
    }
    
    public void resetInstance()
    {
    	bundleConfig = new BundleConfig();
    }
    
    public static GlobalDataLocator getInstance()
    {
        if (instance == null)
            instance = new GlobalDataLocator();
        return instance;
    }
    
    
    private File rootDir;    
    private Pos3D debugPos=null;    
    private boolean updateTestDone = false;
    private int activeLocationID = -1;
    private BundleConfig bundleConfig = new BundleConfig();
    
    
    private GlobalDataLocator() {    	
    }    
    
    public void setRootDir(File rootDir) {
    	this.rootDir = rootDir;
    }
    
    public File getRootDir()
    {
        return rootDir;
    }
    
    public Pos3D getDebugPos() {
		return debugPos;
	}

	public void setDebugPos(Pos3D debugPos) {
		this.debugPos = debugPos;
	}    
    
    public BundleConfig getBundleConfig() {
    	return this.bundleConfig;
    }
    
	public boolean isUpdateTestDone() {
		return updateTestDone;
	}

	public void setUpdateTestDone(boolean updateTestDone) {
		this.updateTestDone = updateTestDone;
	}
	
	public int getActiveLocationID() {
		return this.activeLocationID;
	}
	
	public void setActiveLocationID(int locationID) {
		this.activeLocationID = locationID;
	}
	
	public void load() {    	 
    }    
    
    /**
     * Builds root/Location_<id>/relPath from the active ID, so ID 3 and maps/a.dat give
     * root/Location_3/maps/a.dat; before an ID is set the folder is Location_-1.
     */
    public File genLocationFileName(String relPath)
    {
    	String locationPath = "Location_" + this.activeLocationID + "/" + relPath;
    	File locationDir = new File(rootDir,locationPath);
        return locationDir;
    }
}
