package com.calterix.android.meplan.publictransport;

/**
 * SOAP 1.2 caller of the app's own web services (timetables, tweets): the geoitems library's
 * caller, open to the app.
 */
public class BaseWebService extends com.calterix.android.geoitems.BaseWebService {
	public BaseWebService(String serviceURL, String serviceNamespace) {
		super(serviceURL, serviceNamespace);
	}
}
