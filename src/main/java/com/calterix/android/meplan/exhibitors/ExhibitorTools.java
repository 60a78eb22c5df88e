/*
 * Static lookups that connect exhibitors, stands and categories through the shared FairData
 * instance. Stand links come either from the semicolon-separated STAND names or from the STAND#REF
 * UUIDs resolved through poiByUID. Categories reference exhibitors through their EXHIBITORID#REF
 * text.
 */
package com.calterix.android.meplan.exhibitors;

import android.content.Context;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.geoitems.GeoItemComparator;
import com.calterix.android.meplan.categories.CategorySource;
import com.calterix.android.meplan.data.FairData;
import com.calterix.android.meplan.data.LCIDString;

import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

public class ExhibitorTools {
	public static boolean isIndexMenuDisabled = false;
	
	/**
	 * Matches stand names case-insensitively against each exhibitor's semicolon-separated STAND
	 * list. The break ensures that an exhibitor listing the same stand twice is added only once,
	 * and the result is sorted by NAME.
	 */
	public static ArrayList<GeoItem> getExhibitorsOfStand(String stand) {
		ArrayList<GeoItem> result = new ArrayList<GeoItem>();
		
		for (GeoItem exhibitor : FairData.getInstance().exhibitors) {			
			String[] items = exhibitor.getProperty("STAND").split(";");
			for (String item : items) {
				if (item.equalsIgnoreCase(stand)) {					
					result.add(exhibitor);
					break;
				}
			}
		}
		
		// sort
		Collections.sort(result, new GeoItemComparator(new String[] {
			"NAME"
		}));
		
		return result;
	}

	/**
	 * Resolves only the first STAND#REF entry. The result is null when that entry is empty or
	 * unknown, and a malformed UUID makes UUID.fromString throw.
	 */
	public static GeoItem getFirstStand(GeoItem exhibitor) {

		GeoItem item = null;
		final String[] standRefs = exhibitor.getProperty("STAND#REF").split(";");
		if (standRefs.length != 0) {
			String standRef = standRefs[0];
			if (standRef.length() != 0) {
				UUID standUID = UUID.fromString(standRef);
				if (FairData.getInstance().poiByUID.containsKey(standUID)) {
					item = FairData.getInstance().poiByUID.get(standUID);
				}
			}
		}
		
		return item;
	}

	public static String getFullNameOfFirstStand(Context context, GeoItem exhibitor) {
		String hall = exhibitor.getProperty("HALL");
		String[] items = exhibitor.getProperty("STAND").split(";");
		String stand = "";
		if (items.length != 0) {
			stand = items[0];
		}
		
		// With HALL "3" and STAND "B12;C4", the localized format has [HALL] replaced by 3 and
		// [STAND] by B12. Without a hall, the fixed English "Stand " prefix is used instead.
		if (hall.length() == 0) {
			return "Stand " + stand;
		} else {
			return LCIDString.getString("EXHIBITOR.HALLSTANDFORMAT").replace("[HALL]", hall).replace("[STAND]", stand);
		}

	}

	public static ArrayList<GeoItem> getCategoriesOfExhibitor(GeoItem exhibitor, CategorySource categorySource) {

		ArrayList<GeoItem> source = new ArrayList<GeoItem>();
		// Any other source leaves an empty list, so the result is empty.
		if (categorySource == CategorySource.Categories1) {
			source = FairData.getInstance().categories1;
		} else if (categorySource == CategorySource.Categories2) {
			source = FairData.getInstance().categories2;
		}

		ArrayList<GeoItem> result = new ArrayList<GeoItem>();
 		String exhibitorUID = exhibitor.getUid().toString().toLowerCase();
		for (GeoItem category : source) {
			String pois = category.getProperty("EXHIBITORID#REF").toLowerCase();
			// The match is a case-insensitive substring search of the exhibitor's UUID within the
			// category's reference text.
			if (pois.contains(exhibitorUID)) {
				result.add(category);
			}
		}
		return result;
	}

	public static ArrayList<GeoItem> getStandsOfExhibitor(GeoItem exhibitor) {
		FairData fairData = FairData.getInstance();
		final String[] standRefs = exhibitor.getProperty("STAND#REF").split(";");
		
		ArrayList<GeoItem> result = new ArrayList<GeoItem>();
		
		// Keeps STAND#REF order and skips entries that are empty or not found in poiByUID.
		for (String standRef : standRefs) {
			if (standRef.length() != 0) {
				UUID standUID = UUID.fromString(standRef);
				if (fairData.poiByUID.containsKey(standUID)) {
					GeoItem stand = fairData.poiByUID.get(standUID);
					result.add(stand);
				}
			}
		}
		
		return result;
	}// end of getStandsOfExhibitor()



}// end of ExhibitorTools
