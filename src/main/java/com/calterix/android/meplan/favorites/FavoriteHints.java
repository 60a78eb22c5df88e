/*
 * Shows a long toast for a POI, using the add-favorite text if it is now a favorite and the remove
 * text otherwise; null does nothing.
 */
package com.calterix.android.meplan.favorites;

import android.content.Context;
import android.widget.Toast;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.meplan.data.LCIDString;

public class FavoriteHints {
	public static void giveHint(Context context, GeoItem poi){
		
		if(poi==null){
			
		} else if(FavoriteTools.contains(poi)){
			String hint = LCIDString.getString("HINT.ADDTOFAV");
			// The [NAME] placeholder in the localised text is replaced with the POI's NAME.
			hint = hint.replace("[NAME]", poi.getProperty("NAME"));
							
			Toast.makeText(context, hint, Toast.LENGTH_LONG).show();
		} else{
			String hint = LCIDString.getString("HINT.REMOVEFAV");
			hint = hint.replace("[NAME]", poi.getProperty("NAME"));
						
			Toast.makeText(context, hint, Toast.LENGTH_LONG).show();
			
		}
		
		
	}
}
