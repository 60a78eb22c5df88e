package com.calterix.android.maps;

import android.content.Context;

/**
 * This class is used to transform unitIndependend pixel (dp) to pixel (px)
 */
class MapResolutionTools {

	private static float scaleFactor = 0.0f;

	public static void applyResolution(Context context) {

		// Density is read only once; until then scaleFactor is 0 and every transformed distance is
		// 0.
		if (scaleFactor != 0)
			return;
		scaleFactor = context.getResources().getDisplayMetrics().density;
	}

	/**
	 * transform a given distance in dp to pixel
	 * 
	 * @param distInDP
	 *            distance (dp)
	 * @return - distance in pixel
	 */
	public static float transformDPToPixel(float distInDP) {

		return distInDP * scaleFactor;
	}
}
