/*
 * Callback that receives the loaded GeoItem list, a cancellation, or an error.
 */
package com.calterix.android.maps;

import java.util.ArrayList;

interface IGeoItemProviderCallback
{
	public void OnLoaded(ArrayList<GeoItem> items);
	public void OnCancel();
	public void OnError();
}
