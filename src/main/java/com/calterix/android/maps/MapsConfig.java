package com.calterix.android.maps;

/**
 * This class helps to configure the services used by the maps library
 */
public class MapsConfig {

	static private String serverURL = "http://tiles.webservices.example";
	
	/**
	 * get URL the tiles, api key and other services are called
	 * @return server URL (e.g. "http://tiles.webservices.example")
	 */
	public static String getServerURL() {
		return serverURL;
	}
	
	/**
	 * set URL the tiles, api key and other services are called
	 * @param serverURL : e.g. "http://tiles.webservices.example"
	 */
	public static void setServerURL(String serverURL) {
		// One value for the whole process; every later getServerURL call sees the new URL.
		MapsConfig.serverURL = serverURL;
	}
}
