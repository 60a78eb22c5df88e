/*
 * Resolves a guided tour's semicolon-separated POIS property into exhibitor items through the
 * shared FairData POI map, and turns those exhibitors into named map points at their first stand;
 * hasExhibitors and getStands both build on getExhibitors.
 */
package com.calterix.android.meplan.guidedtours;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.geoitems.GeoPosItem;
import com.calterix.android.meplan.MainActivity;
import com.calterix.android.meplan.data.FairData;
import com.calterix.android.meplan.data.NamedGeoPoint;
import com.calterix.android.meplan.exhibitors.ExhibitorTools;

import java.util.ArrayList;
import java.util.TreeMap;
import java.util.UUID;

public class GuidedTourTools {

	public static ArrayList<GeoItem> getExhibitors(GeoItem guidedTour)
	{
		ArrayList<GeoItem> result = new ArrayList<GeoItem>();
		// An empty property splits into one empty entry, which fails UUID parsing, so the result
		// is empty.
		String[] poisProperty = guidedTour.getProperty("POIS").split(";");
		TreeMap<UUID, GeoItem> poiByUID = FairData.getInstance().poiByUID;
		for(String poiUuidString : poisProperty)
		{
			try
			{
				// Results keep the property's order; a UUID listed twice is added twice, and valid
				// UUIDs missing from the map are dropped.
				if (poiByUID.containsKey(UUID.fromString(poiUuidString)))
					result.add(poiByUID.get(UUID.fromString(poiUuidString)));
			}
			catch(Exception e)
			{
				// entries that are not valid UUIDs are skipped
			}
		}
		return result;
	}

	public static boolean hasExhibitors(GeoItem guidedTour)
	{
		return getExhibitors(guidedTour).size() != 0;
	}

	public static ArrayList<NamedGeoPoint> getStands(GeoItem guidedTour)
	{
		ArrayList<NamedGeoPoint> geoPoints = new ArrayList<NamedGeoPoint>();		
		ArrayList<GeoItem> exhibitors = getExhibitors(guidedTour);
		for(GeoItem exhibitor : exhibitors)
		{
			GeoItem stand = ExhibitorTools.getFirstStand(exhibitor);
			// Exhibitors without a stand are left out, so this list can be shorter than
			// getExhibitors.
			if (stand != null)
			{
				NamedGeoPoint geoPoint = new NamedGeoPoint(MainActivity.getInstance(), (GeoPosItem) stand);
				geoPoint.setDisplayName(exhibitor.getProperty("NAME"));
				geoPoints.add(geoPoint);
			}

		}
		return geoPoints;
	}


}
