package com.calterix.android.geoitems;

import java.util.ArrayList;

/**
 * Creates a callback to receive data from a GeoItemProvider.
 *
 */
public interface IGeoItemProviderCallback {
	/**
	 * Called when an provider has loaded! the data.
	 * @param provider the calling provider
	 * @param geoitems items that where collected
	 */
    public void OnLoaded(GeoItemProvider provider, ArrayList<GeoItem> geoitems);
    
    /**
     * The provider has been finished.
     * @param provider the calling porvider
     */
    public void onFinished(GeoItemProvider provider);
    
    /**
     * The provider ended with an error
     * @param provider the calling provider
     */
    public void OnError(GeoItemProvider provider);
    
    /**
     * The provider was canceled
     * @param provider the calling provider
     */
    public void OnCancel(GeoItemProvider provider);
}
