/*
 * Listener told of offline map download progress as a float and of completion with a success flag.
 */
package com.calterix.android.maps;

public interface IOfflineMapsListener {

	public abstract void onOfflineMapsDownloaded(OfflineMaps offlineMaps,
			boolean succeeded);
	public abstract void onOfflineMapsDownload(OfflineMaps offlineMaps, float progress);

}
