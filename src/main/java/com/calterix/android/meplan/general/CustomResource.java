/*
 * Resources subclass whose getString(int) prefers strings loaded into FairData over the packaged
 * ones.
 */
package com.calterix.android.meplan.general;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.calterix.android.meplan.data.FairData;

public class CustomResource extends Resources {

	public CustomResource(AssetManager assets, DisplayMetrics metrics, Configuration config) {
		super(assets, metrics, config);
	}
 
	@Override 
	public String getString(int id) throws NotFoundException { 
	    FairData fairData = FairData.getInstance();
	    if (fairData != null) {
	    	// The lookup key is the resource entry name, the part after the type in R.string.name.
	    	// When FairData is missing or has no such key, the packaged string is returned.
	    	String name = this.getResourceEntryName(id);
	    	if (fairData.stringsByKey.containsKey(name))
	    		return fairData.stringsByKey.get(name);
	    }	            
	 
	    return super.getString(id);
	}
 
}
