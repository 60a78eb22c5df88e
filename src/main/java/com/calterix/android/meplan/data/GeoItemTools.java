/*
 * Static helpers that interpret a GeoItem by its KIND property and other property values. They map
 * an item to the position used for navigation, build its list texts, and open the screen that fits
 * its kind. Every helper that reads KIND calls equalsIgnoreCase on it, so the item must carry a
 * KIND property.
 */
package com.calterix.android.meplan.data;

import android.content.Context;
import android.util.Log;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.geoitems.GeoPosItem;
import com.calterix.android.meplan.MainActivity;
import com.calterix.android.meplan.categories.CategoryCollectionFragment;
import com.calterix.android.meplan.categories.CategorySource;
import com.calterix.android.meplan.conferences.SessionEventDetailsFragment;
import com.calterix.android.meplan.events.EventDetailsFragment;
import com.calterix.android.meplan.events.EventTools;
import com.calterix.android.meplan.exhibitors.ExhibitorDetailsFragment;
import com.calterix.android.meplan.exhibitors.ExhibitorTools;
import com.calterix.android.meplan.fragments.FragmentTools;
import com.calterix.android.meplan.guidedtours.GuidedTourDetailsFragment;
import com.calterix.android.meplan.map.MapTools;
import com.calterix.android.meplan.more.HTMLFragment;
import com.calterix.android.meplan.news.NewsDetailsFragment;
import com.calterix.android.meplan.pois.POIDetailsFragment;
import com.calterix.android.meplan.publictransport.PublicTransportCollectionFragment;
import com.calterix.android.meplan.web.WebFragment;

public class GeoItemTools extends Object{
	
	/**
	 * Exhibitors resolve to their first stand, and events and sessions to their event position.
	 * Any other kind is returned as is and must already be a GeoPosItem, or the cast throws
	 * ClassCastException.
	 */
	public static GeoPosItem toNavigationItem(GeoItem item) {
		GeoItem navigationItem = item;
		
		String kind = item.getProperty("KIND");
		if (kind.equalsIgnoreCase(KindConsts.Exhibitor)) {
			navigationItem = ExhibitorTools.getFirstStand(item);
		}
		else if (kind.equalsIgnoreCase(KindConsts.Event)) {
			navigationItem = EventTools.getEventPosition(item);
		}
		else if (kind.equalsIgnoreCase(KindConsts.Session)) {
			navigationItem = EventTools.getEventPosition(item);
		}
		
		return (GeoPosItem) navigationItem;
	}

	public static String getName(Context context, GeoItem item) {
		return item.getProperty("NAME");
	}

	
	/**
	 * Builds "Ebene <level>" for positioned items and appends ", <LOCATION>" when LOCATION is
	 * non-empty. For example, level 2 with LOCATION "Hall 3" gives "Ebene 2, Hall 3". A
	 * non-positioned item with that LOCATION gives ", Hall 3", and one with no LOCATION gives "".
	 */
	public static String getLocationText(Context context, GeoItem item) {
		String location = item.getProperty("LOCATION");
		
		if (location == null)
			location = "";

		if (location.length() != 0)
			location = ", " + location;
		
		String locationAndLevel = "";
		
		if (item instanceof GeoPosItem) {
			String level = "" + ((GeoPosItem)item).getPos().getLevel();
			if (level.length() != 0) {
				level = "Ebene " + level;
			}
			locationAndLevel = level;
		}
		
		locationAndLevel = locationAndLevel + location;
		
		return locationAndLevel;
	}


	/**
	 * Falls back to NAME when SORTNAME is missing or empty.
	 */
	public static String getSortName(GeoItem item) {
		String sortname = item.getProperty("SORTNAME");
		
		if (sortname == null || sortname.length() == 0)
			sortname = item.getProperty("NAME");
		
		return sortname;
	}
	
	
	public static boolean isPOIItem(GeoItem item) {
		String name = item.getProperty("NAME");
		return name.length() != 0;
	}
	
	
	/**
	 * Returns "" instead of null so callers can test the length directly.
	 */
	public static String getLogoOverview(GeoItem item) {
		String value = item.getProperty("LOGO_OVERVIEW");
		if (value == null)
			value = "";
		
		return value;
	}
	
	public static String getPicture(GeoItem item) {
		String value = item.getProperty("PICTURE");
		if (value == null)
			value = "";
		
		return value;
	}
	
	/**
	 * Returns true for every item.
	 */
	public static boolean hasDetails(GeoItem item) {
		return true;
	}
	
	/**
	 * Guided tours are the only kind without a context menu.
	 */
	public static boolean supportsContextMenu(GeoItem item) {
		boolean supportsContextMenu = true;
		String kind = item.getProperty("KIND");
		
		if (kind.equalsIgnoreCase(KindConsts.GuidedTour)) {
			supportsContextMenu = false;
		}
		
		return supportsContextMenu;
	}
	
	
	/**
	 * Does nothing when KIND is absent. Otherwise it closes the search UI and then opens the
	 * detail view that matches the kind.
	 */
	public static void showDetails(GeoItem item) {
		String kind = item.getProperty("KIND");
		String props = item.getProperties().toString();
		Log.i("meplan", props);
		if (kind != null) {
			MainActivity.getInstance().closeSearch();

			
			if (kind.equalsIgnoreCase(KindConsts.Exhibitor)) {
				ExhibitorDetailsFragment.show((GeoPosItem)item);
			}
			
			else if (kind.equalsIgnoreCase(KindConsts.Event)) {
				EventDetailsFragment.show((GeoPosItem) item);
			}
			
			else if (kind.equalsIgnoreCase(KindConsts.News)) {
				NewsDetailsFragment.show((GeoPosItem) item);
			}
			
			else if (kind.equalsIgnoreCase(KindConsts.Categories1)) {
				CategoryCollectionFragment.show((GeoPosItem) item, CategorySource.Categories1);
			}
			
			else if (kind.equalsIgnoreCase(KindConsts.Categories2)) {
				CategoryCollectionFragment.show((GeoPosItem) item, CategorySource.Categories2);
			}
			
			else if (kind.equalsIgnoreCase(KindConsts.GuidedTour)) {
				GuidedTourDetailsFragment.show((GeoPosItem) item);
			}
			
			else if (kind.equalsIgnoreCase(KindConsts.Session)) {
				SessionEventDetailsFragment.show((GeoPosItem) item);
			}

            else if (kind.equalsIgnoreCase(KindConsts.VisitorInfo)) {
                String title = item.getProperty("NAME");
                String html = item.getProperty("CONTENT");
                String ga = item.getProperty("GOOGLEANALYTICS");
                HTMLFragment htmlFrag = new HTMLFragment(title, html, ga, null);
                FragmentTools.pushChild(htmlFrag);
			}

			else if (kind.equalsIgnoreCase(KindConsts.RailwayStation)) {
				// The item's own properties are ignored here; the public transport list opens
				// under the localized drawer title.
				PublicTransportCollectionFragment frag = new PublicTransportCollectionFragment(LCIDString.getString("DRAWER.PUBLICTRANSPORT"));
				FragmentTools.pushChild(frag);
			}
			else if (kind.equalsIgnoreCase(KindConsts.WebContainer)) {
				// Looks up the web fragment by WEBCONTAINER_ID in the left drawer; if none
				// matches, nothing is shown.
				WebFragment web = MainActivity.getInstance().getLeftDrawer().getWebFragmentForId(item.getProperty("WEBCONTAINER_ID"));
				if (web != null) {
					FragmentTools.pushChild(web);
				}
			}

            else if (kind.equalsIgnoreCase(KindConsts.POI) && item.hasProperty("DESCRIPTION"))
            {
                // A POI opens a detail view only when it has a DESCRIPTION. POIs without one, and
                // every unmatched kind, fall through to being shown on the map.
                POIDetailsFragment.show((GeoPosItem)item);
            }

			else
                MapTools.showOnMap(MainActivity.getInstance(), (GeoPosItem)item);
		}
	}
}
