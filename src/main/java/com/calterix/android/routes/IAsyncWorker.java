package com.calterix.android.routes;

// --------------------------------------------------------------------------------
// IAsyncWorker startet eine Verarbeitung asynchron (startAsync). Über den Event
// getResultEvent kann man sich für das Ergebnis registrieren.
// --------------------------------------------------------------------------------
interface IAsyncWorker {
	
	void  startAsync();		
	/**
	 * Handlers on this event receive the outcome of the work started by startAsync.
	 */
	GOinEvent getResultEvent();
}
