/*
 * Request codes for activity results. Each value is distinct so a result handler can tell which
 * request returned.
 */
package com.calterix.android.meplan.data;

public class RequestCodes {
	public static final int POI = 1;
	public static final int Location = 2;
	public static final int Route = 3;

	public static final int Note_GetPictureFromCamera = 4;
	public static final int Note_GetPictureFromGallery = 5;
}
