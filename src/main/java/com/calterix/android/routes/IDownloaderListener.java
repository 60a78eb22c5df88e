/*
 * Callbacks for the downloaded byte total and for extraction progress as index and count.
 */
package com.calterix.android.routes;

interface IDownloaderListener {
	public void onDownloadedBytesChanged(int totalBytesDownloaded);			
	public void onExtractedChanged(int currentInd, int count);
}
