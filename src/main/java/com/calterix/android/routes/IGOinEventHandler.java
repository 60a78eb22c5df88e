package com.calterix.android.routes;

// ---------------------------------------------------------------------------------
// Beschreibt einen Event-Handler, der von GOinEvent benachrichtigt wird.
// ---------------------------------------------------------------------------------
interface IGOinEventHandler{	
	/**
	 * Runs on the UI thread when registered with an Activity context, otherwise on the thread
	 * calling fireEvent.
	 */
	public void notify(Object sender, Object tag);
}
