/*
 * Callback through which a loader hands its fetched tweet list to a listener.
 */
package com.calterix.android.meplan.twitter;

import com.calterix.android.geoitems.GeoItem;

import java.util.ArrayList;

public interface ITwitterLoader {
	public void onTweetsLoaded(TwitterLoader twitterLoader,
			ArrayList<GeoItem> tweets);
}
