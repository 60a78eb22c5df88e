/*
 * Starts one image load per list entry from index 1 onward and reports when all of those loads
 * have finished. A single string is split on semicolons first.
 */
package com.calterix.android.meplan.general;

import com.calterix.android.meplan.data.CIData;

import java.util.LinkedList;
import java.util.List;

public class ViewPagerImagePreloader {

	private List<ImageLoader> loaders;
	
	private boolean wasLoaded;
	
	public ViewPagerImagePreloader(String images) {
		loaders = new LinkedList<ImageLoader>();
		wasLoaded = false;
		String[] sa = images.split(";");
		load(sa);		
	}
	
	public ViewPagerImagePreloader(String[] images) {
		loaders = new LinkedList<ImageLoader>();
		wasLoaded = false;
		load(images);
	}
	
	private void load(String[] images) {
		wasLoaded = false;
		for (int i = 1; i < images.length; i++) {
			String imageURL = images[i];

			ImageLoader imageLoader = new ImageLoader();
			loaders.add(imageLoader);
			imageLoader.loadImage(imageURL, CIData.getDefaultImage());
		}		
	}
	
	public boolean isLoaded() {
		boolean result = true;
		
		// Once every loader has finished, true is cached and the scan is skipped. With no loaders,
		// as with a one-entry list, the result is true at once.
		if (!wasLoaded) {
			for (ImageLoader loader : loaders) {
				if (!loader.isLoaded()) {
					result = false;
					break;
				}
			}
			wasLoaded = result;
		}
		return result;
	}
}
