package com.calterix.android.geoitems;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * The libraries load their data over the network: warns when the app lacks INTERNET.
 */
public class CheckPermissions {
	public static boolean checkPermissions(Context context) {
		boolean granted = context.checkCallingOrSelfPermission(Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED;
		if (!granted)
			Log.e("CheckPermissions", "android.permission.INTERNET is missing in the manifest");
		return granted;
	}
}
