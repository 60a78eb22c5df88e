package com.calterix.android.routes;

/**
 * Configuration for routes.
 */
public class RoutesConfig {

	/**
	 * Static, so the value is shared by every user in the process. The setter changes it for all
	 * of them.
	 */
	private static String serverURL = "http://tilesservices.webservices.example";

	/**
	 * Returns the server URL.
	 *
	 * @return current server URL
	 */
	public static String getServerURL() {
		return serverURL;
	}

	/**
	 * Sets the server URL.
	 *
	 * @param serverURL  url of server
	 */
	public static void setServerURL(String serverURL) {
		RoutesConfig.serverURL = serverURL;
	}

}
