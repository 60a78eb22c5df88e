/*
 * Text search over GeoItem properties. The filter is lower-cased and split on single spaces into
 * words. An item matches when, for at least one of the given keys, that property's value contains
 * every non-empty word, with 'è' folded to 'e' on both sides. addMarker applies the same test to
 * one key and adds a property on a match.
 */
package com.calterix.android.meplan.data;

import com.calterix.android.geoitems.GeoItem;

public class SearchTools {

	/**
	 * Only the property is lower-cased here. filterToLookFor must already be lower case, as
	 * fulfillsFilter and addMarker pass it.
	 */
	protected static boolean includesSingleFilter(String propertyToSearchIn, String filterToLookFor) {
		if (propertyToSearchIn == null)
			return false;

		filterToLookFor = filterToLookFor.replace('è', 'e');

		return propertyToSearchIn.toLowerCase().replace('è', 'e')
				.contains(filterToLookFor);
	}

	/**
	 * Empty words from repeated spaces are skipped, so a filter with no non-empty words matches
	 * any non-null property.
	 */
	protected static boolean includesSingleFilter(String propertyToSearchIn, String[] subFilter) {
		if (propertyToSearchIn == null)
			return false;

		for (String singleFilter : subFilter) {
			if (singleFilter.length() != 0) {
				if (!includesSingleFilter(propertyToSearchIn, singleFilter)) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * All words must be found in the same property. For example, "red hall" matches NAME "Hall
	 * Red", but not NAME "Hall" together with CITY "Red". An empty filter matches every item.
	 */
	public static boolean fulfillsFilter(GeoItem itemToAdd, String filter, String[] keysToInclude) {
		if (filter.length() != 0) {
			String[] subFilter = filter.toLowerCase().split(" ");

			for (String key : keysToInclude) {
				String keyVal = itemToAdd.getProperty(key);

				// Ist Marke auf einem Item vorhanden?
				if (includesSingleFilter(keyVal, subFilter) == true) {
					return true;
				}
			}

			return false;
		}

		return true;
	}

    /**
     * Adds propertyName=propertyValue when markerFilter is empty or when the value under key
     * contains every word of it. A missing key value never matches.
     */
    public static void addMarker(GeoItem itemToAdd, String markerFilter, String key, final String propertyName, final String propertyValue) {
        if (markerFilter.length() != 0) {
            String[] subFilter = markerFilter.toLowerCase().split(" ");

            String keyVal = itemToAdd.getProperty(key);

            // Hat Item einen Marker?
            if (SearchTools.includesSingleFilter(keyVal, subFilter) == true) {
                itemToAdd.addProperty(propertyName, propertyValue);
            }
        }
        else {
            itemToAdd.addProperty(propertyName, propertyValue);
        }
    }


}
