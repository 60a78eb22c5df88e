/*
 * Converts dp to pixels using the display density, which is cached by the first applyResolution
 * call; before that call every conversion returns 0.
 */
package com.calterix.android.meplan.map;

import android.content.Context;

public class MapResolutionTools 
{
    private static float scaleFactor=0f;
    
    public static void applyResolution(Context context)
    {
    	if (scaleFactor==0f)
    	{
      	    scaleFactor = context.getResources().getDisplayMetrics().density;
    	}
    }
    
    public static float transformDPToPixel(float distInDP)
    {
    	return distInDP*scaleFactor;
    }
}
