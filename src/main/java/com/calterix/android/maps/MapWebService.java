package com.calterix.android.maps;

import android.text.TextUtils;

class MapWebService extends BaseWebService {

	private static final String ServiceURL = "http://tiles.webservices.example/MapServices.asmx";
	private static final String NAMESPACE = "http://tiles.webservice.example";

	public MapWebService() {
		super(ServiceURL, NAMESPACE);
	}
	
	/**
	 * A null key is concatenated as the text "null"; any other key is HTML-escaped so it cannot
	 * break the request XML.
	 */
	public OfflineMapsResult getOfflineMaps(String apiKey, int maxZoomLevel)
	{
		// build parameters (escape the key so it cannot break the XML)
		String params = 
			"<apiKey>"+(apiKey == null ? null : TextUtils.htmlEncode(apiKey))+"</apiKey>" +
			"<maxZoomLevel>"+maxZoomLevel+"</maxZoomLevel>";
		
		// make webservice call
		String xmlData = super.call("GetOfflineMaps", params);
				
		// parse result
		OfflineMapsResultParser parser = new OfflineMapsResultParser();
		return parser.parse(xmlData);
	}
	
}
