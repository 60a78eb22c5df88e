/*
 * Builds the Android row views for a table list from TableItem descriptors. inflateItemView reads
 * a TableItem's itemKind, pulls the matching TableItemProperty values or casts its obj (a GeoItem,
 * Connection, Stop, RoutePart or file path String), and passes them to one inflate method per
 * kind. Each of those methods inflates a layout resource, fills its text and image views, wires
 * click handlers where needed, and tags the root view with a KIND_ string constant. Because
 * isValidViewInstance returns false on every call, a passed-in view is never reused; each call
 * builds a fresh view, and callers must use the returned one. Grid and pager rows recurse into
 * inflateItemView or hand their subItems to adapters, and branding colours come from FairData's
 * primary colour.
 */
package com.calterix.android.meplan.tableview;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.geoitems.GeoItemComparator;
import com.calterix.android.meplan.MainActivity;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.conferences.SessionEventHeaderView;
import com.calterix.android.meplan.conferences.SessionHeaderView;
import com.calterix.android.meplan.data.CIData;
import com.calterix.android.meplan.data.FairData;
import com.calterix.android.meplan.data.GeoItemTools;
import com.calterix.android.meplan.data.LCIDString;
import com.calterix.android.meplan.data.NamedGeoPoint;
import com.calterix.android.meplan.events.EventHeaderView;
import com.calterix.android.meplan.events.EventTools;
import com.calterix.android.meplan.exhibitors.ExhibitorHeaderView;
import com.calterix.android.meplan.exhibitors.ExhibitorTools;
import com.calterix.android.meplan.favorites.FavoriteHints;
import com.calterix.android.meplan.favorites.FavoriteTools;
import com.calterix.android.meplan.fragments.FragmentTools;
import com.calterix.android.meplan.general.ContextMenu;
import com.calterix.android.meplan.general.ImageAdapter;
import com.calterix.android.meplan.general.ImageAdapterForLiveHighlighted;
import com.calterix.android.meplan.general.ImageAdapterForLiveTeaser;
import com.calterix.android.meplan.general.ImageLoader;
import com.calterix.android.meplan.general.SingleGridItem;
import com.calterix.android.meplan.general.ViewPagerForLiveHighlighted;
import com.calterix.android.meplan.general.ViewPagerForPictureGallery;
import com.calterix.android.meplan.general.ViewPagerForTeaser;
import com.calterix.android.meplan.map.RoutePlayerListItem;
import com.calterix.android.meplan.notes.NotesFragment;
import com.calterix.android.meplan.pois.POIHeaderView;
import com.calterix.android.meplan.publictransport.Connection;
import com.calterix.android.meplan.publictransport.Stop;
import com.calterix.android.meplan.web.WebFragment;
import com.calterix.android.routes.RoutePart;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Holds only static methods and string constants, so no state lives between calls. Everything that
 * shapes a view comes from the arguments or from static lookups such as FairData, FavoriteTools,
 * CIData and LCIDString.
 */
public class TableItemInflater {

	/**
	 * Tag strings. After filling its view, each inflate method sets the root view's tag to one of
	 * these, and passes the same string to isValidViewInstance when deciding whether to inflate. A
	 * caller that reads getTag() can therefore tell which layout a row was built from.
	 */
	public final static String KIND_SEPERATOR_ITEM = "KIND_SEPERATOR_ITEM";
	public final static String KIND_TILE_NAVIGATION = "KIND_TILE_NAVIGATION";
	public final static String KIND_DRAWER_ITEM = "KIND_DRAWER_ITEM";
	public final static String KIND_POI_ITEM = "KIND_POI_ITEM";
	public final static String KIND_POI_SEARCH_ITEM = "KIND_POI_SEARCH_ITEM";
	public final static String KIND_LOCATION_ASSISTENT_ITEM = "KIND_LOCATION_ASSISTENT_ITEM";
	public final static String KIND_LOCATION_ASSISTENT_FAVORITE_ITEM = "KIND_LOCATION_ASSISTENT_FAVORITE_ITEM";
	public final static String KIND_LOCATION_LINK_ITEM = "KIND_LOCATION_LINK_ITEM";
	public final static String KIND_YOU_TUBE_ITEM = "KIND_YOU_TUBE_ITEM";
	public final static String KIND_YOU_TUBE_ITEM_BIG = "KIND_YOU_TUBE_ITEM_BIG";
	public final static String KIND_EXHIBITOR_HEADER_ITEM = "KIND_EXHIBITOR_HEADER_ITEM";
	public final static String KIND_EVENT_HEADER_ITEM = "KIND_EVENT_HEADER_ITEM";
	public final static String KIND_POI_HEADER_ITEM = "KIND_POI_HEADER_ITEM";
	public final static String KIND_HEADLINE_ITEM = "KIND_HEADLINE_ITEM";
	public final static String KIND_DETAILS_ITEM = "KIND_DETAILS_ITEM";
	public final static String KIND_DETAILS_URL_ITEM = "KIND_DETAILS_URL_ITEM";
	public final static String KIND_DESCRIPTION_ITEM = "KIND_DESCRIPTION_ITEM";
	public final static String KIND_DESCRIPTION_HTML_WEBVIEW = "KIND_DESCRIPTION_HTML_ITEM";
	public final static String KIND_SINGLE_GRID_NEWS_ITEM = "KIND_SINGLE_GRID_NEWS_ITEM";
	public final static String KIND_SINGLE_GRID_EVENT_ITEM = "KIND_SINGLE_GRID_EVENT_ITEM";
	public final static String KIND_SINGLE_GRID_EXHIBITOR_ITEM = "KIND_SINGLE_GRID_EXHIBITOR_ITEM";
	public final static String KIND_GRID_ITEM = "KIND_GRID_ITEM";
	public final static String KIND_GRID_PICTURE_ITEM = "KIND_GRID_PICTURE_ITEM";
	public final static String KIND_GRID_ADD_PICTURE_ITEM = "KIND_GRID_ADD_PICTURE_ITEM";
	public final static String KIND_CATEGORY_ITEM = "KIND_CATEGORY_ITEM";
	public final static String KIND_SEPARATOR_ITEM = "KIND_SEPARATOR_ITEM";
	public final static String KIND_FULL_SEPARATOR_ITEM = "KIND_FULL_SEPARATOR_ITEM";
	public final static String KIND_EVENT_GROUP_ITEM = "KIND_EVENT_GROUP_ITEM";
	public final static String KIND_LINK =  "KIND_LINK";
	public final static String KIND_HIGHLIGHTED_LINK =  "KIND_HIGHLIGHTED_LINK";
	public final static String KIND_SOCIAL_MEDIA_ITEM =  "KIND_SOCIAL_MEDIA_ITEM";
	public final static String KIND_SINGLE_GRID_SPACING_ITEM =  "KIND_SINGLE_GRID_SPACING_ITEM";
	public final static String KIND_NEWS_HEADLINE =  "KIND_NEWS_HEADLINE";
	public final static String KIND_NEWS_TEASER =  "KIND_NEWS_TEASER";
	public final static String KIND_TWITTER_ITEM =  "KIND_TWITTER_ITEM";
	public final static String KIND_LIVE_TWITTER_ITEM =  "KIND_LIVE_TWITTER_ITEM";
	public final static String KIND_PICTURE_GALERY_ITEM =  "KIND_PICTURE_GALERY_ITEM";
	public final static String KIND_SESSION_ITEM =  "KIND_SESSION_ITEM";
	public final static String KIND_SESSION_EVENT_ITEM =  "KIND_SESSION_EVENT_ITEM";
	public final static String KIND_SESSION_HEADER_ITEM =  "KIND_SESSION_HEADER_ITEM";
	public final static String KIND_SESSION_EVENT_HEADER_ITEM =  "KIND_SESSION_EVENT_HEADER_ITEM";
	public final static String KIND_LIVE_TEASER_ITEM =  "KIND_LIVE_TEASER_ITEM";
	public final static String KIND_BRANDING_LINE_ITEM =  "KIND_BRANDING_LINE_ITEM";
	public final static String KIND_LIVE_HIGHLIGHTED_ITEM =  "KIND_LIVE_HIGHLIGHTED_ITEM";
	public final static String KIND_LIVE_HIGHLIGHTEDPAGER_ITEM =  "KIND_LIVE_HIGHLIGHTEDPAGER_ITEM";
	
	

	/**
	 * The no-colour section kind uses its own layout and upper-cases its headline; the plain
	 * section kind colours both text and bar.
	 */
	public final static String KIND_LIST_SECTION_ITEM =  "KIND_LIST_SECTION_ITEM";
	public final static String KIND_LIST_SECTION_ITEM_NO_COLOR =  "KIND_LIST_SECTION_ITEM_NO_COLOR";
	public final static String KIND_NO_RESULT = "KIND_NO_RESULT";
	public static final String KIND_CALENDAR_ITEM = "KIND_CALENDAR_ITEM";
	
	

	// connection tableview items
	public final static String KIND_CONNECTION_ITEM = "KIND_CONNECTION_ITEM";
	/**
	 * The three stop kinds pick different layouts for the first, middle and last stop of a
	 * connection. Only the first variant adds a minutes suffix to its time text.
	 */
	public final static String KIND_CONNECTION_HEADER_ITEM = "KIND_CONNECTION_HEADER_ITEM";
	public final static String KIND_CONNECTION_STOP_ITEM = "KIND_CONNECTION_STOP_ITEM";
	public final static String KIND_CONNECTION_STOP_ITEM_FIRST = "KIND_CONNECTION_STOP_ITEM_FIRST";
	public final static String KIND_CONNECTION_STOP_ITEM_LAST = "KIND_CONNECTION_STOP_ITEM_LAST";
	/**
	 * Uses the same list_details_item layout as KIND_DETAILS_ITEM, but shows the copy as a single
	 * HTML link rather than linkified plain text.
	 */
	public static final String KIND_MARKT_PLACE_ITEM = "KIND_MARKT_PLACE_ITEM";

	
	/*
	   ╔═══════════════════════════════════════════════════════════════════════════════════╗
	   ║  PATTERN                                                                          ║
	   ╚═══════════════════════════════════════════════════════════════════════════════════╝
	*/
	
	protected static boolean isValidViewInstance(View result, String kindID)
	{
		// ignore reusing, views are always inflated anew
		return false;
	}
	
	
	/*
	   ╔═══════════════════════════════════════════════════════════════════════════════════╗
	   ║  SEPERATOR                                                                        ║
	   ╚═══════════════════════════════════════════════════════════════════════════════════╝
	*/
	
	public static View inflateSeperator(LayoutInflater inflater, View result)
	{
		// isValidViewInstance is false for every call, so the incoming result is discarded and
		// list_seperator is inflated anew. The LinearLayout cast requires that layout's root to be
		// a LinearLayout or a subclass; any other root type throws ClassCastException here.
		if (!isValidViewInstance(result, KIND_SEPERATOR_ITEM))
		{
			result = (LinearLayout) inflater.inflate(R.layout.list_seperator, null);
		}
		
		result.setTag(KIND_SEPERATOR_ITEM);
		return result;
	}
	
	
	
	
	/*
	   ╔═══════════════════════════════════════════════════════════════════════════════════╗
	   ║  TILE NAV                                                                         ║
	   ╚═══════════════════════════════════════════════════════════════════════════════════╝
	*/

	
	protected static View inflateTile100(LayoutInflater inflater, int tileResID) 
	{
		// Wraps one tile layout in the full-width tile_container_100 frame. The container is
		// inflated first, then the tile resource is inflated on its own and added as a child of
		// layoutTileContainer.
		View result = (LinearLayout) inflater.inflate(R.layout.tile_container_100, null);
		
		// setup content
		View viewTile = inflater.inflate(tileResID, null);
		// viewTile was inflated with a null parent, so the layout_ attributes on its XML root are
		// not applied. addView below therefore gives it the container's default LinearLayout
		// params.
		LinearLayout layoutTileContainer = (LinearLayout) result.findViewById(R.id.layoutTileContainer);
		layoutTileContainer.addView(viewTile);
				
		return result;
	}
	
	// result consists of 1 row with 1 col (contains tile_navigation)
	public static View inflateTileNavigationView(LayoutInflater inflater, View result)
	{
		// One row with one column, holding the tile_navigation layout inside the tile container
		// built by inflateTile100.
		if (!isValidViewInstance(result, KIND_TILE_NAVIGATION))
			result = inflateTile100(inflater, R.layout.tile_navigation);
		result.setTag(KIND_TILE_NAVIGATION);
		return result;
	}


	/*
	   ╔═══════════════════════════════════════════════════════════════════════════════════╗
	   ║  DRAWER ITEM                                                                      ║
	   ╚═══════════════════════════════════════════════════════════════════════════════════╝
	*/

	

	protected static String getProperty(GeoItem geoItem, String key) {
		// Null-safe wrapper around GeoItem.getProperty, so callers can call length() or
		// concatenate without a null check. A missing key yields "", and a present value comes
		// back unchanged, whitespace included.
		String val = geoItem.getProperty(key);
		if (val == null) {
			val = "";
		}
		return val;
	}
	
	/**
	 * Normalises a display string: null and a lone "-" both become empty. Any other value,
	 * including "--", " - " or whitespace, is returned unchanged, because the comparison is an
	 * exact equals.
	 */
	protected static String getSafeString(String str) {
		if (str == null) {
			str = "";
		}
		else {
			if (str.equals("-")) {
				str = "";
			}
		}
		return str;
	}
	

 
 	
	/**
	 * Drawer row with a label and an optional icon. A positive resource id wins over the URL. Only
	 * when imageID is 0 or negative is a non-empty imageURL loaded through a new ImageLoader, with
	 * CIData's default image passed along. With neither, the icon is GONE so the label takes its
	 * space; for example, imageID 0 with imageURL null hides the logo.
	 */
	public static View inflateDrawerItemView(LayoutInflater inflater, View result, String section, int imageID, String imageURL) {
 		if (!isValidViewInstance(result, KIND_DRAWER_ITEM)) {
 			result = inflater.inflate(R.layout.list_drawer_item, null);
 		}
 		
 		TextView textName = (TextView)result.findViewById(R.id.textName);
 		textName.setText(section);

 		ImageView imageLogo = (ImageView)result.findViewById(R.id.imageLogo);
 		if (imageID > 0) {
 			imageLogo.setImageResource(imageID);
 			// Visibility is set on each branch explicitly, because the layout's own default for
 			// imageLogo is not relied on.
 			imageLogo.setVisibility(View.VISIBLE);
 		}
 		else
 		if (imageURL != null && imageURL.length() > 0) {
 			ImageLoader imageLoader = new ImageLoader(imageLogo);
 			imageLoader.loadImage(imageURL, CIData.getDefaultImage());
 			imageLogo.setVisibility(View.VISIBLE);
 		}
 		else 
 			imageLogo.setVisibility(View.GONE);

 		result.setTag(KIND_DRAWER_ITEM);
 		return result;
 	}

	
	/*
	   ╔═══════════════════════════════════════════════════════════════════════════════════╗
	   ║  YOUTUBE ITEM                                                                     ║
	   ╚═══════════════════════════════════════════════════════════════════════════════════╝
	*/

	
 	
	public static View inflateYouTubeItemView(LayoutInflater inflater, View result, GeoItem item) {
 		
 		// List row with NAME as headline, a shortened DESCRIPTION as subline, and the item's
 		// OVERVIEWLOGO image.
 		if (!isValidViewInstance(result, KIND_YOU_TUBE_ITEM)) {
 			result = inflater.inflate(R.layout.list_youtube_item, null);
 		}
 		
		TextView textHeadline = (TextView)result.findViewById(R.id.textHeadline);
		textHeadline.setText(item.getProperty("NAME"));
		
		TextView textSubline = (TextView)result.findViewById(R.id.textSubline);
		// DESCRIPTION must be present, since length() is called on it and a null value throws
		// NullPointerException. Texts of 60 or more characters are cut to their first 57
		// characters plus "...", so the shown text is at most 60 characters. For example, a
		// 75-character text shows 57 characters and the dots, while a 59-character text stays
		// whole.
		String text = item.getProperty("DESCRIPTION");
		if (text.length()>=60)
			text = text.substring(0,57)+"...";
		textSubline.setText(text);
		
		ImageView imageLogo = (ImageView)result.findViewById(R.id.imageLogo);
		// Setting the transparent drawable first clears the logo area before ImageLoader is asked
		// for the item's OVERVIEWLOGO picture, with the default overview logo also passed.
		imageLogo.setImageResource(R.drawable.transp);
		ImageLoader imageLoader = new ImageLoader(imageLogo);
		imageLoader.loadImage(item, "OVERVIEWLOGO", CIData.getDefaultOverviewLogo());
		
		result.setTag(KIND_YOU_TUBE_ITEM);
		return result;
	}

	private static View inflateYouTubeItemBigView(LayoutInflater inflater,
			View result, GeoItem item) 
	{
		return result;
	}
	
	/*
	   ╔═══════════════════════════════════════════════════════════════════════════════════╗
	   ║  POI ITEM                                                                         ║
	   ╚═══════════════════════════════════════════════════════════════════════════════════╝
	*/

	
	public static View inflatePOIItemView(LayoutInflater inflater, View result, GeoItem item) {
 		
 		// General row for GeoItems. The subline is chosen by KIND, compared case-insensitively,
 		// and stays empty for any kind not listed below. KIND must be non-null, because
 		// equalsIgnoreCase is called on it.
 		if (!isValidViewInstance(result, KIND_POI_ITEM)) {
 			result = inflater.inflate(R.layout.list_poi_item, null);
 		}
 		
 		String kind = item.getProperty("KIND");
 		String name = item.getProperty("NAME");
 		String subline = "";

 		if (kind.equalsIgnoreCase("MEPLAN_EXHIBITOR")) {
 			// For MEPLAN_EXHIBITOR, the subline is the name of the first stand as ExhibitorTools
 			// resolves it with the inflater's context.
 			subline = ExhibitorTools.getFullNameOfFirstStand(inflater.getContext(), item);
 		}
 		else {
 			if (kind.equalsIgnoreCase("MEPLAN_EVENT") ||
 				kind.equalsIgnoreCase("MEPLAN_SESSIONS")
 			) 
 			{
 				// Event and session sublines join EventTools' date and time strings with " - ", so
 				// a date string D and a time string T show as "D - T". A ParseException from
 				// either call leaves the subline empty instead of showing half a value.
 				try {
 					String dateString = EventTools.getDateStringForGeoItem(item);
 					String timeString = EventTools.getTimeStringForGeoItem(item);
 					
 					subline = dateString + " - " + timeString;
 				}
 				catch (ParseException e) {
 					Log.w("TableItemInflater", "inflatePOIItemView: ParseException in  getDate/TimeStringForGeoItem");
 					subline = "";
 				}
 			}
 				
 			else {
 				// MEPLAN_NEWS and MEPLAN_GUIDEDTOUR show TEASER, while MEPLAN_STAND and MEPLAN_POI
 				// show LOCATION. A missing property gives a null subline, which TextView.setText
 				// shows as empty text.
 				if (kind.equalsIgnoreCase("MEPLAN_NEWS")) {
 					subline = item.getProperty("TEASER");
 				}
 				else {
 					if (kind.equalsIgnoreCase("MEPLAN_GUIDEDTOUR")) {
 						subline = item.getProperty("TEASER");
 					}
 					else {
 						if (kind.equalsIgnoreCase("MEPLAN_STAND")) {
 							subline = item.getProperty("LOCATION");
 						}
 						else {
 							if (kind.equalsIgnoreCase("MEPLAN_POI")) {
 								subline = item.getProperty("LOCATION");
 							}
 						}
 					}
 				}
 			}
 		}
 		
 		TextView textHeadline = (TextView)result.findViewById(R.id.textHeadline);
 		textHeadline.setText(name);
 		
 		TextView textSubline = (TextView)result.findViewById(R.id.textSubline);
 		textSubline.setText(subline);
 		
 		// favorites
 		ImageView imageFavorite = (ImageView)result.findViewById(R.id.imageFavorite);
 		
 		// Items that do not support the context menu get neither the favourites area nor the menu
 		// button. Otherwise both are shown, and the two separate areas open the same ContextMenu
 		// for the item.
 		View layoutContextMenu = result.findViewById(R.id.layoutContextMenu);
 		View layoutFavorites = result.findViewById(R.id.layoutFavorites);
 		if (!GeoItemTools.supportsContextMenu(item)) {
 			layoutFavorites.setVisibility(View.GONE);
 			layoutContextMenu.setVisibility(View.GONE);
 		}
 		else {
 			
 			layoutFavorites.setVisibility(View.VISIBLE);
 			layoutContextMenu.setVisibility(View.VISIBLE);
 			
 			// The star icon reflects FavoriteTools at inflate time only; this method installs
 			// nothing that changes it later.
 			if (FavoriteTools.contains(item))
 				imageFavorite.setImageResource(R.drawable.icon_favorite1);
 			else
 				imageFavorite.setImageResource(R.drawable.icon_no_favorite);
 			
 			// The item is stored in the view's tag, so each listener reads it back through
 			// v.getTag() rather than capturing the method parameter.
 			layoutContextMenu.setTag(item);
 			layoutContextMenu.setOnClickListener(new View.OnClickListener() {
 				@Override
 				public void onClick(View v) {
 					ContextMenu contextMenu = new ContextMenu((GeoItem)v.getTag(), false);
 					contextMenu.show(v);
 				}
 			});
 			layoutFavorites.setTag(item);
 			layoutFavorites.setOnClickListener(new View.OnClickListener() {
 				@Override
 				public void onClick(View v) {
 					ContextMenu contextMenu = new ContextMenu((GeoItem)v.getTag(), false);
 					contextMenu.show(v);
 				}
 			});
 		}
 		
 		
 		
 		ImageView imageLogo = (ImageView)result.findViewById(R.id.imageLogo);
 		
 		// Events and sessions get fixed drawer icons. Every other kind loads OVERVIEWLOGO through
 		// ImageLoader, with the default overview logo also passed.
 		if (kind.equalsIgnoreCase("MEPLAN_EVENT")){
 			imageLogo.setImageResource(R.drawable.drawer_event);
 		}
 		else {
 			if (kind.equalsIgnoreCase("MEPLAN_SESSIONS")) {
 				imageLogo.setImageResource(R.drawable.drawer_conference);
 			} else {
 				ImageLoader imageLoader = new ImageLoader(imageLogo);
 				imageLoader.loadImage(item, "OVERVIEWLOGO", CIData.getDefaultOverviewLogo());
 			}
 		}
 		
 		result.setTag(KIND_POI_ITEM);
 		return result;
 	}

	
	/*
	   ╔═══════════════════════════════════════════════════════════════════════════════════╗
	   ║  LOCATION ASSISTENT FAVORITE ITEM                                                 ║
	   ╚═══════════════════════════════════════════════════════════════════════════════════╝
	*/
 	
 	public static View inflateLocationAssistentFavoriteItemView(LayoutInflater inflater, View result, GeoItem item) {
 		
 		// Favourite-list row with the same subline rules as inflatePOIItemView, with two
 		// differences. MEPLAN_EVENT shows TIME and LOCATION joined by ", ", and string
 		// concatenation turns a missing value into the text "null". MEPLAN_SESSIONS gets no
 		// subline. No favourite or context-menu controls are wired, and the logo always comes from
 		// OVERVIEWLOGO.
 		if (!isValidViewInstance(result, KIND_LOCATION_ASSISTENT_FAVORITE_ITEM)) {
 			result = inflater.inflate(R.layout.list_location_assistent_favorite_item, null);
 		}
 		
 		String kind = item.getProperty("KIND");
 		String name = item.getProperty("NAME");
 		String subline = "";

 		if (kind.equalsIgnoreCase("MEPLAN_EXHIBITOR")) {
 			subline = ExhibitorTools.getFullNameOfFirstStand(inflater.getContext(), item);
 		}
 		else
 		if (kind.equalsIgnoreCase("MEPLAN_EVENT")) {
 			subline = 
 					item.getProperty("TIME") + 
 					", " + 
 					item.getProperty("LOCATION");
 		}
 		else {
 			if (kind.equalsIgnoreCase("MEPLAN_NEWS")) {
 				subline = item.getProperty("TEASER");
 			}
 			else {
 				if (kind.equalsIgnoreCase("MEPLAN_GUIDEDTOUR")) {
 					subline = item.getProperty("TEASER");
 				}
 				else {
 					if (kind.equalsIgnoreCase("MEPLAN_STAND")) {
 						subline = item.getProperty("LOCATION");
 					}
 					else {
 						if (kind.equalsIgnoreCase("MEPLAN_POI")) {
 							subline = item.getProperty("LOCATION");
 						}
 					}
 				}
 			}
 		}
 		
 		TextView textHeadline = (TextView)result.findViewById(R.id.textHeadline);
 		textHeadline.setText(name);
 		
 		TextView textSubline = (TextView)result.findViewById(R.id.textSubline);
 		textSubline.setText(subline);
 		
 		ImageView imageLogo = (ImageView)result.findViewById(R.id.imageLogo);
 		ImageLoader imageLoader = new ImageLoader(imageLogo);
			imageLoader.loadImage(item, "OVERVIEWLOGO", CIData.getDefaultOverviewLogo());
 		
 		result.setTag(KIND_LOCATION_ASSISTENT_FAVORITE_ITEM);
 		return result;
 	}

 	/*
	   ╔═══════════════════════════════════════════════════════════════════════════════════╗
	   ║  POI SEARCH ITEM                                                                  ║
	   ╚═══════════════════════════════════════════════════════════════════════════════════╝
	*/
	
	
	public static View inflatePOISearchItemView(LayoutInflater inflater, View result, GeoItem item) {
 		
 		// Search-result row. It differs from inflatePOIItemView in four ways: events show
 		// LOCATION, while guided tours and sessions get no subline. A stand's headline gets the
 		// "Stand " prefix. Stands use the fixed geo_fence_100 icon.
 		if (!isValidViewInstance(result, KIND_POI_SEARCH_ITEM)) {
 			result = inflater.inflate(R.layout.list_poi_search_item, null);
 		}
 		
 		String kind = item.getProperty("KIND");
 		String name = item.getProperty("NAME");
 		String subline = "";

 		if (kind.equalsIgnoreCase("MEPLAN_EXHIBITOR")) {
 			subline = ExhibitorTools.getFullNameOfFirstStand(inflater.getContext(), item);
 		}
 		else
 		if (kind.equalsIgnoreCase("MEPLAN_EVENT")) {
 			subline = item.getProperty("LOCATION");
 		}
 		else {
 			if (kind.equalsIgnoreCase("MEPLAN_NEWS")) {
 				subline = item.getProperty("TEASER");
 			}
 			else {
 				{
 					if (kind.equalsIgnoreCase("MEPLAN_STAND")) {

 						name = "Stand " + name;
 						subline = item.getProperty("LOCATION");
 					}
 					else {
 						if (kind.equalsIgnoreCase("MEPLAN_POI")) {
 							subline = item.getProperty("LOCATION");
 						}
 					}
 				}
 			}
 		}
 		
 		// Both texts are forced non-null before display, because NAME, TEASER and LOCATION may all
 		// be missing on an item.
 		if (name == null) name = "";
 		if (subline == null) subline = "";
 		
 		TextView textHeadline = (TextView)result.findViewById(R.id.textHeadline);
 		textHeadline.setText(name);
 		
 		TextView textSubline = (TextView)result.findViewById(R.id.textSubline);
 		textSubline.setText(subline);
 		
 		
 		
 		ImageView imageLogo = (ImageView)result.findViewById(R.id.imageLogo);
 		
 		// Events and sessions get the same fixed drawer icons as in inflatePOIItemView, and stands
 		// get their own.
 		if (kind.equalsIgnoreCase("MEPLAN_EVENT")) {
 			imageLogo.setImageResource(R.drawable.drawer_event);
 		}
 		else {
 			if (kind.equalsIgnoreCase("MEPLAN_SESSIONS")) {
 				imageLogo.setImageResource(R.drawable.drawer_conference);
 			}
 			else
 			if (kind.equalsIgnoreCase("MEPLAN_STAND")) {
 				imageLogo.setImageResource(R.drawable.geo_fence_100);
 			}
 			else {
 				// For every other kind, the transparent placeholder clears the icon before
 				// OVERVIEWLOGO is requested, as in the list row above.
 				imageLogo.setImageResource(R.drawable.transp);
 				ImageLoader imageLoader = new ImageLoader(imageLogo);
 				imageLoader.loadImage(item, "OVERVIEWLOGO", CIData.getDefaultOverviewLogo());
 			}
 		}
 		
 		result.setTag(KIND_POI_SEARCH_ITEM);
 		return result;
 	}

 	/*
	   ╔═══════════════════════════════════════════════════════════════════════════════════╗
	   ║  EXHIBITOR HEADER ITEM                                                            ║
	   ╚═══════════════════════════════════════════════════════════════════════════════════╝
	*/
	
 	
 	public static View inflateExhibitorHeaderView(LayoutInflater inflater, View result, GeoItem item) {
 		
 		// The list_exhibitor_header layout's root must be an ExhibitorHeaderView, or the cast
 		// throws. All header content is filled by that view's setGeoItem, not here.
 		if (!isValidViewInstance(result, KIND_EXHIBITOR_HEADER_ITEM)) {
 			result = inflater.inflate(R.layout.list_exhibitor_header, null);
 		}
 		
 		ExhibitorHeaderView headerView = (ExhibitorHeaderView) result;
 		headerView.setGeoItem(item);
 		
 		result.setTag(KIND_EXHIBITOR_HEADER_ITEM);
 		return result;
 	}

 	
 	/**
 	 * Same pattern as the exhibitor header: the root of list_session_header is cast to
 	 * SessionHeaderView, which fills itself from the item.
 	 */
 	public static View inflateSessionHeaderView(LayoutInflater inflater, View result, GeoItem item) {
 		
 		if (!isValidViewInstance(result, KIND_SESSION_HEADER_ITEM)) {
 			result = inflater.inflate(R.layout.list_session_header, null);
 		}
 		
 		SessionHeaderView headerView = (SessionHeaderView) result;
 		headerView.setGeoItem(item);
 		
 		result.setTag(KIND_SESSION_HEADER_ITEM);
 		return result;
 	}

 	/**
 	 * The root of list_session_event_header must be a SessionEventHeaderView, which fills itself
 	 * from the item passed in.
 	 */
 	public static View inflateSessionEventHeaderView(LayoutInflater inflater, View result, GeoItem item) {
 		
 		if (!isValidViewInstance(result, KIND_SESSION_EVENT_HEADER_ITEM)) {
 			result = inflater.inflate(R.layout.list_session_event_header, null);
 		}
 		
 		SessionEventHeaderView headerView = (SessionEventHeaderView) result;
 		headerView.setGeoItem(item);
 		
 		result.setTag(KIND_SESSION_EVENT_HEADER_ITEM);
 		return result;
 	}

 	/**
 	 * The root of list_event_header must be an EventHeaderView; all event header content is set
 	 * inside its setGeoItem.
 	 */
 	public static View inflateEventHeaderView(LayoutInflater inflater, View result, GeoItem item) {
 		
 		if (!isValidViewInstance(result, KIND_EVENT_HEADER_ITEM)) {
 			result = inflater.inflate(R.layout.list_event_header, null);
 		}
 		
 		EventHeaderView headerView = (EventHeaderView) result;
 		headerView.setGeoItem(item);
 		
 		result.setTag(KIND_EVENT_HEADER_ITEM);
 		return result;
 	}


 	/**
 	 * The root of list_poi_header must be a POIHeaderView, which receives the whole GeoItem.
 	 */
 	public static View inflatePOIHeaderView(LayoutInflater inflater, View result, GeoItem item) {
 		
 		if (!isValidViewInstance(result, KIND_POI_HEADER_ITEM)) {
 			result = inflater.inflate(R.layout.list_poi_header, null);
 		}
 		
 		POIHeaderView headerView = (POIHeaderView) result;
 		headerView.setGeoItem(item);
 		
 		result.setTag(KIND_POI_HEADER_ITEM);
 		return result;
 	}
 	
	/*
	   ╔═══════════════════════════════════════════════════════════════════════════════════╗
	   ║  HEADLINE ITEM                                                                    ║
	   ╚═══════════════════════════════════════════════════════════════════════════════════╝
	*/
	
 	public static View inflateHeadlineView(LayoutInflater inflater, View result, String headline) {
 		
 		// Headline styling is set in code after the text: #333333 grey, light sans-serif italic,
 		// 16sp. These override whatever list_headline_item declares. InfoItem rows reuse this
 		// method, so they share the styling.
 		if (!isValidViewInstance(result, KIND_HEADLINE_ITEM)) {
 			result = inflater.inflate(R.layout.list_headline_item, null);
 		}
 		
 		TextView textHeadline = (TextView)result.findViewById(R.id.textHeadline);
 		textHeadline.setText(headline);
 		int greyColor = Color.parseColor("#333333");
 		textHeadline.setTextColor(greyColor);
 		Typeface tf = Typeface.create("sans-serif-light",Typeface.ITALIC);
 		textHeadline.setTypeface(tf);
 		textHeadline.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
 		
 		result.setTag(KIND_HEADLINE_ITEM);
 		return result;
 	}

 	

 	/*
	   ╔═══════════════════════════════════════════════════════════════════════════════════╗
	   ║  DETAILS ITEM                                                                     ║
	   ╚═══════════════════════════════════════════════════════════════════════════════════╝
	*/
 	
 	
 	public static View inflateDetailsItemView(LayoutInflater inflater, View result, String subheadline, String copy, boolean active) {
 		
 		// Subheadline plus copy text. With active true, Linkify.ALL turns web URLs, email
 		// addresses, phone numbers and map addresses in the copy into tappable links. With active
 		// false, the copy stays plain text.
 		if (!isValidViewInstance(result, KIND_DETAILS_ITEM)) {
 			result = inflater.inflate(R.layout.list_details_item, null);
 		}
 		
 		TextView textSubheadline = (TextView)result.findViewById(R.id.textSubheadline);
 		textSubheadline.setText(subheadline);
 		
 		TextView textCopy = (TextView)result.findViewById(R.id.textCopy);
 		if (active) {
 			textCopy.setLinksClickable(true);
 			textCopy.setAutoLinkMask(Linkify.ALL);
 		}
 		// The auto-link mask is applied when text is set, so it has to come before this call;
 		// setting the mask afterwards would leave the copy unlinked.
 		textCopy.setText(copy);
 		
 		result.setTag(KIND_DETAILS_ITEM);
 		return result;
 	}

 	
 	/**
 	 * Shows copy as a link that opens inside the app. It reuses the list_details_item layout with
 	 * auto-linking always on.
 	 */
 	public static View inflateDetailsURLItemView(LayoutInflater inflater, View result, String subheadline, String copy) {
 		
 		if (!isValidViewInstance(result, KIND_DETAILS_URL_ITEM)) {
 			result = inflater.inflate(R.layout.list_details_item, null);
 		}
 		
 		TextView textSubheadline = (TextView)result.findViewById(R.id.textSubheadline);
 		textSubheadline.setText(subheadline);
 		
 		TextView textCopy = (TextView)result.findViewById(R.id.textCopy);
 		textCopy.setLinksClickable(true);
 		textCopy.setAutoLinkMask(Linkify.ALL);
 		textCopy.setText(copy);

 		
 		final String url;
 		if (copy.startsWith("http://") || copy.startsWith("https://"))
 			url = copy;
 		else
 			url = "http://" + copy;
 		
 		// A tap (its ACTION_UP) opens the URL inside the app in a WebFragment pushed as a child
 		// fragment. Returning true consumes the events, so the spans created by setAutoLinkMask
 		// never handle them themselves.
 		textCopy.setOnTouchListener(new View.OnTouchListener() {
 			@Override
 			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) try
				{
					WebFragment webFragment = new WebFragment("", url, null);
					FragmentTools.pushChild(webFragment);
				} 
				catch (ActivityNotFoundException e) {
				}
 				return true;
 			}
 		});
 		result.setTag(KIND_DETAILS_URL_ITEM);
 		return result;
 	}
 	
 
 	/*
	   ╔═══════════════════════════════════════════════════════════════════════════════════╗
	   ║  DESCRIPTION ITEM                                                                 ║
	   ╚═══════════════════════════════════════════════════════════════════════════════════╝
	*/
 	
 	
 	public static View inflateDescriptionItemView(LayoutInflater inflater, View result, String copy, boolean html) {
 		
 		
 		// With html true, all work goes to the WebView variant, and the tag becomes
 		// KIND_DESCRIPTION_HTML_WEBVIEW. Otherwise the copy is set as plain text in
 		// list_description_item.
 		if (html)
 			result = inflateDescriptionWebViewItemView(inflater, result, copy);
 		else
 		{
	 		if (!isValidViewInstance(result, KIND_DESCRIPTION_ITEM)) {
	 			result = inflater.inflate(R.layout.list_description_item, null);
	 		}
	 		
	 		
	 		TextView textCopy = (TextView)result.findViewById(R.id.textCopy);
	 		textCopy.setText(copy);
	 		
	 		result.setTag(KIND_DESCRIPTION_ITEM);
 		}
 		
 		return result;
 	}

 	
 	
	public static View inflateDescriptionWebViewItemView(LayoutInflater inflater, View result, String html) {
 		
 		
 		// Renders HTML in a WebView and adds default text styling to the document's own CSS.
 		if (!isValidViewInstance(result, KIND_DESCRIPTION_HTML_WEBVIEW)) {
 			result = inflater.inflate(R.layout.list_description_webview_item, null);
 		}
 		
 		WebView wv = (WebView)result.findViewById(R.id.textCopyHtml);
 		
 		String cssStr = "";
 		
 		// The grey colour and the 14px size are each added only when the HTML contains no "color:"
 		// or "font-size:" anywhere. The check runs over the whole document, not just one rule.
 		if (!html.contains("color:"))
 			cssStr += " color:#777777;";

 		if (!html.contains("font-size:"))
 			cssStr += " font-size:14px;";

 		// Styling is injected only if a ".c0 {" rule exists. Without one, the HTML loads
 		// unchanged, whatever cssStr holds.
 		if (html.contains(".c0 {"))
 		{
 			// The declarations go right after the opening brace of the first ".c0 {" rule. For
 			// example, ".c0 {margin:0}" with no colour or size becomes ".c0 { color:#777777;
 			// font-size:14px; margin:0}".
 			int index = html.indexOf(".c0 {") + ".c0 {".length();
 			html = html.substring(0, index) + cssStr + " " + html.substring(index);
 		}
 		
 		// loadData reads its data as a URL, so '%' and a '#' (as in the colour above) are percent-encoded.
 		wv.loadData(html.replace("%", "%25").replace("#", "%23"), "text/html; charset=utf-8", null);
 		
 		result.setTag(KIND_DESCRIPTION_HTML_WEBVIEW);
 		
 		return result;
 	}

 	
 	
 	/*
	   ╔═══════════════════════════════════════════════════════════════════════════════════╗
	   ║  LISTSECTION ITEM                                                                 ║
	   ╚═══════════════════════════════════════════════════════════════════════════════════╝
	*/
 	
 	public static View inflateListSectionItemView(LayoutInflater inflater, View result, String headline) {
 		
 		// Section header whose text and bar ll both take FairData's primary colour, which is read
 		// on each inflate.
 		if (!isValidViewInstance(result, KIND_LIST_SECTION_ITEM)) {
 			result = inflater.inflate(R.layout.list_section_item, null);
 		}
 		
 		TextView textHeadline = (TextView)result.findViewById(R.id.textHeadline);
 		textHeadline.setText(headline);
 		textHeadline.setTextColor(FairData.getPrimaryColor());
 		
 		LinearLayout ll = (LinearLayout)result.findViewById(R.id.ll);
 		ll.setBackgroundColor(FairData.getPrimaryColor());
 		
 		result.setTag(KIND_LIST_SECTION_ITEM);
 		
 		return result;
 	}

 	

 	/*
	   ╔═══════════════════════════════════════════════════════════════════════════════════╗
	   ║  GRID/SINGLEGRID ITEM                                                             ║
	   ╚═══════════════════════════════════════════════════════════════════════════════════╝
	*/
 	
 	
	public static View inflateSingleGridNewsItemView(LayoutInflater inflater,
			View result, GeoItem item)
	{
 		// The grid_news_item root must be a SingleGridItem, which fills itself from the GeoItem.
 		// Only the textMore label is recoloured here, with the primary colour.
 		if (!isValidViewInstance(result, KIND_SINGLE_GRID_NEWS_ITEM)) {
 			result = inflater.inflate(R.layout.grid_news_item, null);
 		}
 		
 		SingleGridItem singleGridItem = (SingleGridItem)result;
 		singleGridItem.setGeoItem(item);
 		
 		TextView textMore = (TextView)result.findViewById(R.id.textMore);
 		textMore.setTextColor(FairData.getPrimaryColor());
 		
 		result.setTag(KIND_SINGLE_GRID_NEWS_ITEM);
 		
 		return result;
	}

	public static View inflateSingleGridEventItemView(LayoutInflater inflater,
			View result, GeoItem item)
	{
 		// Same as the news variant, but with the event layout and no recolouring.
 		if (!isValidViewInstance(result, KIND_SINGLE_GRID_EVENT_ITEM)) {
 			result = inflater.inflate(R.layout.grid_event_item, null);
 		}
 		
 		SingleGridItem singleGridItem = (SingleGridItem)result;
 		singleGridItem.setGeoItem(item);
 		
 		result.setTag(KIND_SINGLE_GRID_EVENT_ITEM);
 		
 		return result;
	}

	
	public static View inflateSingleGridExhibitorItemView(LayoutInflater inflater,
			View result, GeoItem item)
	{
 		// The exhibitor grid layout; it also serves as the fallback for any KIND that
 		// inflateSingleGridItemView does not match.
 		if (!isValidViewInstance(result, KIND_SINGLE_GRID_EXHIBITOR_ITEM)) {
 			result = inflater.inflate(R.layout.grid_exhibitor_item, null);
 		}
 		
 		SingleGridItem singleGridItem = (SingleGridItem)result;
 		singleGridItem.setGeoItem(item);
 		
 		result.setTag(KIND_SINGLE_GRID_EXHIBITOR_ITEM);
 		
 		return result;
	}




	public static View inflateSingleGridItemView(LayoutInflater inflater, View result, 
			GeoItem item)
	{
 		// Picks the grid layout by KIND, compared case-insensitively. MEPLAN_NEWS and MEPLAN_EVENT
 		// get their own layouts; every other kind, including sessions or POIs, falls back to the
 		// exhibitor layout.
 		String kind = item.getProperty("KIND");
 		
 		if (kind.equalsIgnoreCase("MEPLAN_NEWS"))
 		{
 			return inflateSingleGridNewsItemView(inflater, result, item);
 		}
 		else
 		if (kind.equalsIgnoreCase("MEPLAN_EVENT"))
 		{
 			return inflateSingleGridEventItemView(inflater, result, item);
 		}
 		else
 		{
 			return inflateSingleGridExhibitorItemView(inflater, result, item);
 		}
	}

	
	public static View inflateGridItemView(LayoutInflater inflater, View result, TableItem tableItem) {

		if (!isValidViewInstance(result, KIND_GRID_ITEM)) {
 			result = inflater.inflate(R.layout.list_grid_item, null);
 		}
 		
 		// Builds a row that holds one view per sub-item, added in subItems order. Clearing first
 		// ensures the container holds only the children added below.
 		LinearLayout viewSubItems = (LinearLayout)result.findViewById(R.id.viewSubItems);
 		viewSubItems.removeAllViews();
 		for (TableItem subItem : tableItem.subItems) {
 			// Each child goes through the main dispatcher with no view to reuse, so a sub-item may
 			// be of any kind handled there, including another grid.
 			View viewChild = TableItemInflater.inflateItemView(inflater, null, subItem);
 			viewSubItems.addView(viewChild);
 		}
 			
 		
		result.setTag(KIND_GRID_ITEM);
 		return result;
	}

	public static View inflateLiveHighlightedPagerItemView(
			LayoutInflater inflater, View result, TableItem tableItem) {
		
		if (!isValidViewInstance(result, KIND_LIVE_HIGHLIGHTEDPAGER_ITEM))
		{
 			result = inflater.inflate(R.layout.list_viewpager_livehighlighted_item, null);
 		}
		
		ViewPagerForLiveHighlighted viewPager = (ViewPagerForLiveHighlighted)result.findViewById(R.id.viewpager);
		
		// The adapter gets tableItem.subItems directly, so page content and order follow that
		// list.
		ImageAdapterForLiveHighlighted adapter = new ImageAdapterForLiveHighlighted(tableItem.subItems, inflater);
		viewPager.setAdapter(adapter);

		// keep all teasers in memory
		int offscreenPageLimit = adapter.getCount();
		// A pager with no pages would get a limit of 0, so the value is raised to 1. For example,
		// a count of 5 gives 5, and a count of 0 gives 1.
		if (offscreenPageLimit < 1)
			offscreenPageLimit = 1;
		viewPager.setOffscreenPageLimit(offscreenPageLimit);	
		
		result.setTag(KIND_LIVE_HIGHLIGHTEDPAGER_ITEM);
		
		return result;
	}

	

	public static View inflateLiveTeaserItemView(LayoutInflater inflater,
			View result, TableItem tableItem) 
	{
		if (!isValidViewInstance(result, KIND_LIVE_TEASER_ITEM))
		{
 			result = inflater.inflate(R.layout.list_viewpager_item_with_bottom_indicator, null);
 		}
		
		// 1. sort sub geo-items by SORT
		List<String> imageList = new LinkedList<String>();
		ArrayList<GeoItem> geoItemList = new ArrayList<GeoItem>();
		// Each sub-item's obj must be a GeoItem or null. Null entries and items without a PICTURE
		// property are skipped, so they never become pages.
		for (TableItem subItem : tableItem.subItems)
		{
			GeoItem geoItem = (GeoItem) subItem.obj;
			if ((geoItem != null) && (geoItem.hasProperty("PICTURE")))
				geoItemList.add(geoItem);
		}
		
		// Sorts geoItemList in place by SORT before the picture list is built, so picture i and
		// geoItemList entry i belong to the same item when both reach the adapter.
		GeoItemComparator geoItemComparator = new GeoItemComparator(new String[]{"SORT"});
		geoItemComparator.sort(geoItemList);
		
		
		for (GeoItem item : geoItemList)
			imageList.add(item.getProperty("PICTURE"));
		
		
		// 2. create photo viewer
		ViewPagerForTeaser viewPager = (ViewPagerForTeaser)result.findViewById(R.id.viewpager);
		
		ImageAdapterForLiveTeaser adapter = new ImageAdapterForLiveTeaser(inflater.getContext(), imageList.toArray(new String[imageList.size()]), geoItemList);
		viewPager.setAdapter(adapter);
		
		viewPager.setAdapterAgainAfterPreload(adapter);
		
		// keep all teasers
		int offscreenPageLimit = adapter.getCount();
		// Same clamp as in the highlighted pager: the page count is used as the limit, with a
		// minimum of 1.
		if (offscreenPageLimit < 1)
			offscreenPageLimit = 1;
		viewPager.setOffscreenPageLimit(offscreenPageLimit);
		
		
		
		
		CirclePageIndicator indicator = (CirclePageIndicator)result.findViewById(R.id.indicator);
		// The indicator is bound to the pager only when there are two or more pages. With one or
		// zero pages it stays unbound, but setIndicator still passes it to the pager.
		if (adapter.getCount() > 1)
			indicator.setViewPager(viewPager);
		
		viewPager.setIndicator(indicator);

		result.setTag(KIND_LIVE_TEASER_ITEM);
		
		return result;
	}

	public static View inflateCategoryItemView(final LayoutInflater inflater, View result, 
			final GeoItem item) 
	{
		// Category row with a favourite toggle area and a star icon.
		if (!isValidViewInstance(result, KIND_CATEGORY_ITEM)) {
 			result = inflater.inflate(R.layout.list_category_item, null);
 		}
		
	 	result.setTag(KIND_CATEGORY_ITEM);
	 	
	 	String name = item.getProperty("NAME");
	 	
	 	TextView textHeadline = (TextView)result.findViewById(R.id.textHeadline);
	 	textHeadline.setText(name);
	 		
	 	ImageView imageFavorite = (ImageView)result.findViewById(R.id.imageFavorite);
	 	// This row uses the blue star variant for favourites, unlike the plain star in the POI and
	 	// session event rows.
	 	if (FavoriteTools.contains(item))
	 		imageFavorite.setImageResource(R.drawable.icon_favorite1_blue);
	 	else
	 		imageFavorite.setImageResource(R.drawable.icon_no_favorite);
	 		
	 	View layoutFavorite = result.findViewById(R.id.layoutFavorites);
	 	layoutFavorite.setTag(item);
	 	// The listener does not change imageFavorite, so the star changes only when the row is
	 	// inflated again.
	 	layoutFavorite.setOnClickListener(new View.OnClickListener() {
	 		
	 		@Override
	 		public void onClick(View v) 
	 		{
	 			GeoItem geoItem = (GeoItem)v.getTag();
	 			// Both branches save before firing the change event, so the notification follows
	 			// the write in either direction.
	 			if (!FavoriteTools.contains(geoItem)) {
	 				FavoriteTools.add(geoItem);
	 				FavoriteTools.save();
	 				FavoriteTools.fireFavoritesChanged(inflater.getContext());
	 			}
	 			else
	 			{
	 				FavoriteTools.remove(geoItem);
	 				FavoriteTools.save();
	 				FavoriteTools.fireFavoritesChanged(inflater.getContext());
	 			}
	 			
	 			// The hint is given after every toggle, whether the item was added or removed.
	 			FavoriteHints.giveHint(inflater.getContext(), geoItem);
	 		}
	 	});
	 	
	 	
		
		return result;
	}

	public static View inflateFullSeparatorView(LayoutInflater inflater,
			View result, boolean brandingColor) {
		
		// Separator that spans the full row width.
		if (!isValidViewInstance(result, KIND_FULL_SEPARATOR_ITEM)) {
			result = inflater.inflate(R.layout.list_full_seperator, null);
		}
		
 		LinearLayout ll = (LinearLayout)result.findViewById(R.id.ll);
 		// With brandingColor, the line keeps the layout's own size and takes the primary colour.
 		// Without it, the line turns light grey and gets new params: MATCH_PARENT wide and 1 pixel
 		// high, since LayoutParams sizes are in pixels.
 		if (brandingColor)
 			ll.setBackgroundColor(FairData.getPrimaryColor());
 		else
 		{
 			ll.setBackgroundColor(Color.rgb(215, 215, 215));
 			ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
 		}
 			
 		
 		result.setTag(KIND_FULL_SEPARATOR_ITEM);
 		return result;
	}


	public static View inflateSeparatorView(LayoutInflater inflater, View result) {
		
		// Same list_seperator layout as inflateSeperator, but tagged with the KIND_SEPARATOR_ITEM
		// string.
		if (!isValidViewInstance(result, KIND_SEPARATOR_ITEM)) {
			result = inflater.inflate(R.layout.list_seperator, null);
		}
		
 		
 		result.setTag(KIND_SEPARATOR_ITEM);
 		return result;
	}
	

	public static View inflateHighlightedLinkView(LayoutInflater inflater, View result, String headline) 
	{
		// Link row whose text takes the primary colour; any arrow or icon comes from the layout.
		if (!isValidViewInstance(result, KIND_HIGHLIGHTED_LINK)) {
 			result = inflater.inflate(R.layout.list_highlighted_link_item, null);
 		}
		
		TextView textHeadline = (TextView)result.findViewById(R.id.textHeadline);
		textHeadline.setText(headline);
		textHeadline.setTextColor(FairData.getPrimaryColor());
		
		result.setTag(KIND_HIGHLIGHTED_LINK);
		return result;
	}

	public static View inflatLinkView(LayoutInflater inflater, View result, String headline, int logoID) {
		
		if (!isValidViewInstance(result, KIND_LINK)) {
 			result = inflater.inflate(R.layout.list_link_item, null);
 		}
		
		TextView textHeadline = (TextView)result.findViewById(R.id.textHeadline);
		textHeadline.setText(headline);
		
		ImageView imageLogo = (ImageView)result.findViewById(R.id.imageLogo);
		// A logoID of 0 or below hides the icon. Any positive value is used as a drawable resource
		// id.
		if (logoID <= 0)
			imageLogo.setVisibility(View.GONE);
		else {
			imageLogo.setVisibility(View.VISIBLE);
			imageLogo.setImageResource(logoID);
		}
		
		result.setTag(KIND_LINK);
		return result;
	}

	public static View inflateSocialMediaView(LayoutInflater inflater,
			View result, String headline, int logoID, String nr, Object tableItemObject) 
	{
		// Row with a headline and an icon that comes from one of three sources.
		if (!isValidViewInstance(result, KIND_SOCIAL_MEDIA_ITEM)) {
 			result = inflater.inflate(R.layout.list_social_media_item, null);
 		}
		
		TextView textHeadline = (TextView)result.findViewById(R.id.textHeadline);
		textHeadline.setText(headline);
		
		ImageView imageLogo = (ImageView)result.findViewById(R.id.imageLogo);
		
		// When both nr and the object are present, the object is cast to GeoItem, and its
		// ICON<nr>_SOCIAL property is loaded as an image URL; for example, nr "2" reads
		// ICON2_SOCIAL. In this branch the icon's visibility stays as the layout defines it, and
		// nothing is loaded if the property is missing or empty.
		if ((nr != null) && (tableItemObject != null))
		{
			// get image and set
			GeoItem socialMediaItem = (GeoItem) tableItemObject;
			String iconKey = "ICON" + nr + "_SOCIAL";
			String iconProp = socialMediaItem.getProperty(iconKey);
			if ((iconProp != null) && (iconProp.length() > 0))
			{
				ImageLoader imgLoader = new ImageLoader(imageLogo);
				imgLoader.loadImage(iconProp, null);
			}
		}
		else 
		if (logoID > 0) {
			imageLogo.setVisibility(View.VISIBLE);
			imageLogo.setImageResource(logoID);
		}
		else {
			imageLogo.setVisibility(View.GONE);
		}
		
		result.setTag(KIND_SOCIAL_MEDIA_ITEM);
		return result;
	}

 
	
	public static View inflatEventGroupView(LayoutInflater inflater, View result, String headline, boolean hasBrandingColor) {
		
 		// Group header for events. The primary colour is applied only when hasBrandingColor is
 		// true; otherwise the layout's text colour stays.
 		if (!isValidViewInstance(result, KIND_EVENT_GROUP_ITEM)) {
 			result = inflater.inflate(R.layout.list_event_group_item, null);
 		}
 		
 		TextView textHeadline = (TextView)result.findViewById(R.id.textHeadline);
 		textHeadline.setText(headline);
 		if (hasBrandingColor)
 			textHeadline.setTextColor(FairData.getPrimaryColor());
 		
 		
 		result.setTag(KIND_EVENT_GROUP_ITEM);
 		return result;
	}


	/*
	   ╔═══════════════════════════════════════════════════════════════════════════════════╗
	   ║  CONNECTION ITEM                                                                  ║
	   ╚═══════════════════════════════════════════════════════════════════════════════════╝
	*/

	public static View inflateConnectionItemView(LayoutInflater inflater, View result,
			Connection connection)
	{
		// Row for one connection: an icon chosen by line letter, then name, destination and time
		// from the Connection.
		if (!isValidViewInstance(result, KIND_CONNECTION_ITEM)) {
 			result = inflater.inflate(R.layout.list_connection_item, null);
 		}
		
		inflateConnectionImage(result, connection);
		
		TextView textHeadline = (TextView)result.findViewById(R.id.textHeadline);
		textHeadline.setText(connection.getName());
		
		TextView textSubline = (TextView)result.findViewById(R.id.textSubline);
		textSubline.setText(connection.getDestination());
		
		TextView textTime = (TextView)result.findViewById(R.id.textTime);
		textTime.setText(connection.getTime());
		
		result.setTag(KIND_CONNECTION_ITEM);
		return result;
	}
	
	

	private static void inflateConnectionImage(View result,
			Connection connection)
	{
		// Chooses a transport icon from the first character of the connection name, matched
		// case-sensitively. For example, "U3" gets the ubahn icon, while "b12" or "X1" keep the
		// layout's own image. The name must have at least one character, or charAt(0) throws.
		ImageView imageLogo = (ImageView)result.findViewById(R.id.imageLogo);
		// The white background shows through any transparent parts of the icon drawable.
		imageLogo.setBackgroundColor(Color.WHITE);
		char nameStartsWith = connection.getName().charAt(0);

		if (nameStartsWith == 'B')
			imageLogo.setImageResource(R.drawable.icon_transport_bus);
		else
		if (nameStartsWith == 'U')
			imageLogo.setImageResource(R.drawable.icon_transport_ubahn);
		else
		if (nameStartsWith == 'S')
			imageLogo.setImageResource(R.drawable.icon_transport_sbahn);
		else
		if (nameStartsWith == 'T')
			imageLogo.setImageResource(R.drawable.icon_transport_tram);
	}


	public static View inflateConnectionHeaderView(LayoutInflater inflater, View result,
			Connection connection)
	{
		if (!isValidViewInstance(result, KIND_CONNECTION_HEADER_ITEM)) {
 			result = inflater.inflate(R.layout.list_connection_header, null);
 		}
		
		// The header shares the icon logic with the list row, then adds a truncated destination
		// and a localised schedule label.
		inflateConnectionImage(result, connection);
		
		TextView textHeadline = (TextView)result.findViewById(R.id.textHeadline);
		textHeadline.setText(connection.getName());
		
		TextView textSubline = (TextView)result.findViewById(R.id.textSubline);
		String dst = connection.getDestination();
		int max = 30;
		// Destinations longer than 30 characters are cut to 30 plus "...". For example, 42
		// characters become 33, while exactly 30 stay whole.
		if (dst.length() > max)
			dst = dst.substring(0, max) + "...";
		textSubline.setText(dst);
		
		TextView textTime = (TextView)result.findViewById(R.id.textTime);
		textTime.setText(connection.getTime());
		
		TextView labelSchedule = (TextView)result.findViewById(R.id.labelSchedule);
		// The label text comes from the localised string table, so it follows the app's language
		// rather than the layout.
		labelSchedule.setText(LCIDString.getString("PUBLICTRANSPORT.SCHEDULE"));

		result.setTag(KIND_CONNECTION_HEADER_ITEM);
		return result;
	}



	public static View inflateLocationAssitentItemView(LayoutInflater inflater, View result,
			String headline, String subline, int logoID, boolean checked)
	{
		if (!isValidViewInstance(result, KIND_LOCATION_ASSISTENT_ITEM)) {
 			result = (LinearLayout) inflater.inflate(R.layout.list_location_assistent_item, null);
 		}
		
		// A logoID of 0 keeps the layout's image; any other value, negative included, replaces it
		// as a resource id.
		if (logoID != 0) {
			ImageView imageLogo = (ImageView)result.findViewById(R.id.imageLogo);
			imageLogo.setImageResource(logoID);
		}
		
		TextView textHeadline = (TextView)result.findViewById(R.id.textHeadline);
		textHeadline.setText(headline);
		
		ImageView imageCheck = (ImageView)result.findViewById(R.id.imageCheck);
		
		TextView textSubline = (TextView)result.findViewById(R.id.textSubline);
		// The subline always takes the primary colour but is shown only when checked, together
		// with checkbox_on. Unchecked rows hide it with GONE and show checkbox_off, and the
		// subline text is then left unset.
		textSubline.setTextColor(FairData.getPrimaryColor());
		if (checked) {
			
			textSubline.setText(subline);
			textSubline.setVisibility(View.VISIBLE);
			
			imageCheck.setImageResource(R.drawable.checkbox_on);
		}
		else {
			
			textSubline.setVisibility(View.GONE);

			imageCheck.setImageResource(R.drawable.checkbox_off);
		}
		
		result.setTag(KIND_LOCATION_ASSISTENT_ITEM);
		return result;
	}

	public static View inflateLocationLinkItemView(LayoutInflater inflater, View result,
			String headline, final String stand)
	{
		if (!isValidViewInstance(result, KIND_LOCATION_LINK_ITEM)) {
 			result = inflater.inflate(R.layout.list_location_link_item, null);
 		}
		
		TextView textSubheadline = (TextView)result.findViewById(R.id.textSubheadline);
 		textSubheadline.setText(headline);
 		
 		TextView textCopy = (TextView)result.findViewById(R.id.textCopy);
 		textCopy.setText(stand);

 		// Looks up the location by its name through FairData. The context-menu button is visible
 		// only when a location is found, and the found item, possibly null, becomes the button's
 		// tag.
 		GeoItem geoItem = FairData.getInstance().findLocationByName(stand);
 		
 		View layoutContextMenu = result.findViewById(R.id.layoutContextMenu);
 		if (geoItem == null)
 			layoutContextMenu.setVisibility(View.GONE);
 		else
 			layoutContextMenu.setVisibility(View.VISIBLE);
 		layoutContextMenu.setTag(geoItem);
 		// The listener is attached in both cases, but a GONE button takes no taps, so ContextMenu
 		// receives the found GeoItem from the tag.
 		layoutContextMenu.setOnClickListener(new View.OnClickListener() {
 			
 			@Override
 			public void onClick(View v) 
 			{
 				ContextMenu contextMenu = new ContextMenu((GeoItem)v.getTag(), false);
 				contextMenu.show(v);
 			}
 		});
 		
		
		result.setTag(KIND_LOCATION_LINK_ITEM);
		return result;
	}



	private static View inflateConnectionStopItemLastView(LayoutInflater inflater,
			View result, Stop obj)
	{
		// Last stop of a connection: the name and the raw getTimeToStart value, without the
		// minutes suffix the first stop gets.
		if (!isValidViewInstance(result, KIND_CONNECTION_STOP_ITEM_LAST)) {
 			result = inflater.inflate(R.layout.list_connection_stop_item_last, null);
 		}
		
		TextView textHeadline = (TextView)result.findViewById(R.id.textHeadline);
		textHeadline.setText(obj.getName());
		
		TextView textSubline = (TextView)result.findViewById(R.id.textSubline);
		textSubline.setText(obj.getTimeToStart());

		result.setTag(KIND_CONNECTION_STOP_ITEM_LAST);
		return result;
	}

	private static View inflateConnectionStopItemFirstView(LayoutInflater inflater,
			View result, Stop obj)
	{
		// First stop of a connection; it uses its own layout for the start of the line.
		if (!isValidViewInstance(result, KIND_CONNECTION_STOP_ITEM_FIRST)) {
 			result = inflater.inflate(R.layout.list_connection_stop_item_first, null);
 		}
		
		TextView textHeadline = (TextView)result.findViewById(R.id.textHeadline);
		textHeadline.setText(obj.getName());
		
		TextView textSubline = (TextView)result.findViewById(R.id.textSubline);
		// Appends "  Min", with two spaces, to the time, so a time value T shows as "T  Min".
		textSubline.setText(obj.getTimeToStart()+"  Min");

		result.setTag(KIND_CONNECTION_STOP_ITEM_FIRST);
		return result;
	}

	private static View inflatePictureGaleryItemView(LayoutInflater inflater,
			View result, String images, boolean indicatorPositionTop) 
	{
		
		// Swipeable picture gallery with a page indicator at the top or the bottom.
		if (!isValidViewInstance(result, KIND_PICTURE_GALERY_ITEM))
		{
 			result = inflater.inflate(R.layout.list_picture_galery_item, null);
		}
 		
		ViewPagerForPictureGallery viewPager = (ViewPagerForPictureGallery)result.findViewById(R.id.view_pager);

		// The whole images string goes to ImageAdapter as is, and the adapter decides how many
		// pages it yields.
		ImageAdapter adapter = new ImageAdapter(inflater.getContext(), images);
		viewPager.setAdapter(adapter);
		
		// keep all in memory
		int offscreenPageLimit = adapter.getCount();
		// Every page is kept built, with the same minimum of 1 as the other pagers.
		if (offscreenPageLimit < 1)
			offscreenPageLimit = 1;
		viewPager.setOffscreenPageLimit(offscreenPageLimit);
		

		// Only the chosen indicator, top or bottom, is bound and handed to the pager; the other
		// stays as the layout defines it.
		CirclePageIndicator indicator = (CirclePageIndicator)result.findViewById(indicatorPositionTop ? R.id.indicatorTop : R.id.indicatorBottom);
		if (adapter.getCount() > 1)
			indicator.setViewPager(viewPager);
		
		
		viewPager.setIndicator(indicator);

 		result.setTag(KIND_PICTURE_GALERY_ITEM);
 		return result;
	}


	private static View inflateConnectionStopItemView(LayoutInflater inflater,
			View result, Stop obj)
	{
		// Middle stop of a connection; the time is shown unchanged, as for the last stop.
		if (!isValidViewInstance(result, KIND_CONNECTION_STOP_ITEM)) {
 			result = inflater.inflate(R.layout.list_connection_stop_item, null);
 		}
		
		TextView textHeadline = (TextView)result.findViewById(R.id.textHeadline);
		textHeadline.setText(obj.getName());
		
		TextView textSubline = (TextView)result.findViewById(R.id.textSubline);
		textSubline.setText(obj.getTimeToStart());

		result.setTag(KIND_CONNECTION_STOP_ITEM);
		return result;
	}




	public static View inflateRoutePartView(LayoutInflater inflater,
			View result, RoutePart routePart, ArrayList<NamedGeoPoint> destinations)
	{
		// Unlike the other methods, this one skips isValidViewInstance and never tags the view; it
		// ignores result and always inflates. The list_route_player_item root must be a
		// RoutePlayerListItem, which receives the destinations list and the route part.
		RoutePlayerListItem routePlayerListItem = (RoutePlayerListItem)inflater.inflate(R.layout.list_route_player_item, null);
		routePlayerListItem.setDestinations(destinations);
		routePlayerListItem.setRoutePart(routePart);
		
		return routePlayerListItem;
	}


	public static View inflateSingleGridSpacingItemView(
			LayoutInflater inflater, View result)
	{
 		// Empty spacer cell for single-grid layouts; nothing in it is filled.
 		if (!isValidViewInstance(result, KIND_SINGLE_GRID_SPACING_ITEM)) {
 			result = inflater.inflate(R.layout.grid_spacing_item, null);
 		}
 		
 		result.setTag(KIND_SINGLE_GRID_SPACING_ITEM);
 		
 		return result;
	}


	public static View inflatNewsHeadlineView(LayoutInflater inflater, View result, String headline) {
		
		// News headline in the primary colour.
		if (!isValidViewInstance(result, KIND_NEWS_HEADLINE)) {
 			result = inflater.inflate(R.layout.list_news_headline_item, null);
 		}
		
		TextView textHeadline = (TextView)result.findViewById(R.id.textHeadline);
		textHeadline.setText(headline);
		textHeadline.setTextColor(FairData.getPrimaryColor());
		
		result.setTag(KIND_NEWS_HEADLINE);
		return result;
	}


	public static View inflatNewsTeaserView(LayoutInflater inflater, View result, String teaser) {
		
		// The teaser text goes into the view with id textHeadline of the teaser layout.
		if (!isValidViewInstance(result, KIND_NEWS_TEASER)) {
 			result = inflater.inflate(R.layout.list_news_teaser_item, null);
 		}
		
		TextView textHeadline = (TextView)result.findViewById(R.id.textHeadline);
		textHeadline.setText(teaser);
		
		result.setTag(KIND_NEWS_TEASER);
		return result;
	}

	public static View inflateLiveTwitterItemView(LayoutInflater inflater,
			View result, GeoItem item)
	{
		// Row with the screen name, a formatted timestamp and the teaser text, which is set here
		// without HTML processing.
		if (!isValidViewInstance(result, KIND_LIVE_TWITTER_ITEM)) {
 			result = inflater.inflate(R.layout.list_live_twitter_item, null);
 		}
		
		TextView textName = (TextView)result.findViewById(R.id.textName);
		// SCREEN_NAME must be present. Names over 20 characters are cut to 20 plus "...", and then
		// "@" is prefixed; for example, a 25-character name shows as "@", then 20 characters, then
		// "...".
		String str = item.getProperty("SCREEN_NAME");
		int max = 20;
		if (str.length() > max)
			str = str.substring(0, max) + "...";
		textName.setText("@" + str);
		
		TextView textTS = (TextView)result.findViewById(R.id.textTS);
		// TS must hold at least six space-separated fields. The fifth field (index 4) is dropped
		// from the fallback text, so "Day Mon dd HH:mm:ss zone yyyy"
		// becomes "Day Mon dd HH:mm:ss yyyy".
		String[] tsParts = item.getProperty("TS").split(" ");
		String ts = 
				tsParts[0] 
			+ " " + tsParts[1] 
			+ " " + tsParts[2] 
			+ " " + tsParts[3] 
			+ " " + tsParts[5];
		// Locale.ENGLISH lets English day and month abbreviations parse whatever the device
		// language is. The full TS, zone field included, is parsed, so the time is shown in the
		// device's default time zone.
		SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
		try
		{
			// On success, the fallback text is replaced by the medium date and the short time in
			// the device locale, joined with ", ".
			Date dateFromString = format.parse(item.getProperty("TS"));
			DateFormat fmt = DateFormat.getDateInstance(DateFormat.MEDIUM);
			String dateStr = fmt.format(dateFromString);
			String timeStr = DateFormat.getTimeInstance(DateFormat.SHORT).format(dateFromString);
			ts = dateStr + ", " + timeStr;
		} catch (ParseException e)
		{
			// A parse failure is only logged, so the fallback built from the split fields is
			// displayed.
			Log.e("TableItemInflater","twitter timestamp error",e);
			
		}
		textTS.setText(ts);
		

		
		TextView textTeaser = (TextView)result.findViewById(R.id.textTeaser);
		textTeaser.setText(item.getProperty("TEASER"));

		result.setTag(KIND_LIVE_TWITTER_ITEM);
		return result;
	}

	public static View inflateTwitterItemView(LayoutInflater inflater,
			View result, GeoItem item) 
	{
		// Same name and timestamp handling as inflateLiveTwitterItemView, with its own layout and
		// an HTML-decoded teaser.
		if (!isValidViewInstance(result, KIND_TWITTER_ITEM)) {
 			result = inflater.inflate(R.layout.list_twitter_item, null);
 		}
		
		TextView textName = (TextView)result.findViewById(R.id.textName);
		String str = item.getProperty("SCREEN_NAME");
		int max = 20;
		if (str.length() > max)
			str = str.substring(0, max) + "...";
		textName.setText("@" + str);
		
		TextView textTS = (TextView)result.findViewById(R.id.textTS);
		// TS must hold at least six space-separated fields here as well; the fallback and the
		// parse follow the live variant above.
		String[] tsParts = item.getProperty("TS").split(" ");
		String ts = 
				tsParts[0] 
			+ " " + tsParts[1] 
			+ " " + tsParts[2] 
			+ " " + tsParts[3] 
			+ " " + tsParts[5];
		SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
		try
		{
			Date dateFromString = format.parse(item.getProperty("TS"));
			DateFormat fmt = DateFormat.getDateInstance(DateFormat.MEDIUM);
			String dateStr = fmt.format(dateFromString);
			String timeStr = DateFormat.getTimeInstance(DateFormat.SHORT).format(dateFromString);
			ts = dateStr + ", " + timeStr;
		} catch (ParseException e)
		{
			Log.e("TableItemInflater","twitter timestamp error",e);
			
		}
		textTS.setText(ts);
		
		TextView textTeaser = (TextView)result.findViewById(R.id.textTeaser);
		// Html.fromHtml parses TEASER as HTML, and toString() then flattens it to plain text. Tags
		// are dropped, entities like &amp; become characters, and no spans or links survive.
		String teaser = Html.fromHtml(item.getProperty("TEASER")).toString();
		textTeaser.setText(teaser);

		result.setTag(KIND_TWITTER_ITEM);
		return result;
	}



	public static View inflateGridAddPictureItemView(LayoutInflater inflater,
			View result) 
	{
 		if (!isValidViewInstance(result, KIND_GRID_ADD_PICTURE_ITEM)) {
 			result = inflater.inflate(R.layout.grid_add_picture_item, null);
 		}
 		
		View layoutRoot = result.findViewById(R.id.layoutRoot);
		// Tapping the tile opens a two-choice dialog. The choice reaches a NotesFragment only if
		// that fragment is the active one when an option is picked; otherwise nothing happens.
		layoutRoot.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				MainActivity mainActivity = MainActivity.getInstance();

				// The order of these entries fixes the which values in the listener below: 0 is
				// the camera and 1 is the gallery. Reordering here must be mirrored there.
				CharSequence[] items = {  
						LCIDString.getString("ADDPICTURE.VIA.CAMERA"), 
						LCIDString.getString("ADDPICTURE.VIA.GALLERY") 
				};

				AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
				// The empty listener still creates a Cancel button; AlertDialog closes itself when
				// one of its buttons is pressed.
				builder.setNegativeButton(LCIDString.getString("ADDPICTURE.CANCEL"), new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			           }
			       });
				
				builder.setItems(items, new DialogInterface.OnClickListener() 
				{
				    public void onClick(DialogInterface dialog, int which) 
				    {
				    	// The activity and its active fragment are looked up when an option is
				    	// chosen, not when the dialog opened.
				    	MainActivity mainActivity = MainActivity.getInstance();
				    	
				    	if (which == 0)
				    	{
				    		Fragment currentFragment = mainActivity.getActiveFragment();
				    		if (currentFragment instanceof NotesFragment)
				    		{
				    			NotesFragment notesFragment = (NotesFragment) currentFragment;
				    			notesFragment.takePicture();
				    		}
				    	}
				    	else
				    	if (which == 1)
				    	{
				    		Fragment currentFragment = mainActivity.getActiveFragment();
				    		if (currentFragment instanceof NotesFragment)
				    		{
				    			NotesFragment notesFragment = (NotesFragment) currentFragment;
				    			notesFragment.chooseFromGallery();
				    		}
				    	}
				    }
				});
				builder.setTitle(LCIDString.getString("ADDPICTURE.TITLE"));
				AlertDialog dialog = builder.create();
				dialog.show();

			}
		});
 		
 		result.setTag(KIND_GRID_ADD_PICTURE_ITEM);
 		return result;
 	}
	
	/**
	 * Decodes an image file at a reduced size. A first pass reads only the bounds. scale then
	 * doubles while both halved dimensions stay at least 150, so it is always a power of two.
	 * Example: 1200x800 gives scale 2, then 4; at 4 the halved height is 100, so scale stays 4,
	 * and the result is about 300x200. Any Throwable, OutOfMemoryError included, is printed, and
	 * null is returned.
	 */
	public static Bitmap decodeFile(String path) {
		//decodes image and scales it to reduce memory consumption
		Bitmap bitmap = null;
		try
		{

			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path,o);	
			int scale = 1;
			// For a file that can't be read, the bounds pass leaves outWidth at -1, so the loop
			// never runs and the second decode returns null.
			while(o.outWidth/scale/2>=150 && o.outHeight/scale/2>=150)
				scale*=2;
	
			//decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize=scale;
			bitmap = BitmapFactory.decodeFile(path, o2);
		} catch (Throwable e) 
		{
			e.printStackTrace();
		}
		return bitmap;
	}



	public static View inflateGridPictureItemView(final LayoutInflater inflater, View result, final String fileName) 
	{
 		if (!isValidViewInstance(result, KIND_GRID_PICTURE_ITEM)) {
 			result = inflater.inflate(R.layout.grid_picture_item, null);
 		}
 		
		// Thumbnail for one notes picture, given as a file path.
		View layoutRoot = result.findViewById(R.id.imageGrid);
		// The path is kept in the image's tag and read back by the open listener; the delete
		// listener uses the captured fileName instead.
		layoutRoot.setTag(fileName);
		layoutRoot.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				MainActivity a = MainActivity.getInstance();
				
				String uri = (String) v.getTag();
				
				Intent intent = new Intent();
				intent.setAction(android.content.Intent.ACTION_VIEW);
				// Opens the file in an external viewer through ACTION_VIEW, with the MIME type
				// fixed at image/png whatever the file's real format.
				intent.setDataAndType(Uri.fromFile(new File(uri)), "image/png"); 
				a.startActivity(intent);
			}
		});
		
		View btnDelete = result.findViewById(R.id.imageDelete);
		btnDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Deletion is not done here: a broadcast carries the file name in the PICNAME
				// extra, and a receiver registered for this action handles it.
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction("com.calterix.android.meplan.data.ACTION_DELETE_NOTE_PICTURE");
				broadcastIntent.putExtra("PICNAME", fileName);
				inflater.getContext().sendBroadcast(broadcastIntent);
			}

		});
		
		
		ImageView imageGrid = (ImageView) result.findViewById(R.id.imageGrid);
		try {
			// decodeFile returns null on failure, which setImageBitmap accepts, so the thumbnail
			// stays empty.
			imageGrid.setImageBitmap(decodeFile(fileName));
		} catch (Exception e) {
		}
		

 		result.setTag(KIND_GRID_PICTURE_ITEM);
 		return result;
 	}


	public static View inflateSessionItemView(LayoutInflater inflater,
			View result, GeoItem item)
	{
		// Session row with SESSION, not NAME, as headline and LOCATION as the first subline. The
		// logo is cleared to transparent before OVERVIEWLOGO is requested.
		if (!isValidViewInstance(result, KIND_SESSION_ITEM)) {
 			result = inflater.inflate(R.layout.list_session_item, null);
 		}
		
		TextView textHeadline = (TextView)result.findViewById(R.id.textHeadline);
		textHeadline.setText(item.getProperty("SESSION"));
		
		TextView textSubline1 = (TextView)result.findViewById(R.id.textSubline1);
		textSubline1.setText(item.getProperty("LOCATION"));
		
		TextView view = (TextView)result.findViewById(R.id.textSubline2);
		ImageView imageLogo = (ImageView)result.findViewById(R.id.imageLogoSession);
		imageLogo.setImageResource(R.drawable.transp);
		ImageLoader imageLoader = new ImageLoader(imageLogo);
		imageLoader.loadImage(item, "OVERVIEWLOGO", CIData.getDefaultOverviewLogo());
		
		result.setTag(KIND_SESSION_ITEM);
		return result;
	}

	public static View inflateSessionEventItemView(LayoutInflater inflater,
			View result, GeoItem item)
	{
		// Event row inside a session, with the fixed drawer_event icon.
		if (!isValidViewInstance(result, KIND_SESSION_EVENT_ITEM)) {
 			result = inflater.inflate(R.layout.list_session_event_item, null);
 		}
		
		TextView textHeadline = (TextView)result.findViewById(R.id.textHeadline);
		textHeadline.setText(item.getProperty("NAME"));
		
		TextView textSubline1 = (TextView)result.findViewById(R.id.textSubline1);
		textSubline1.setText(item.getProperty("LOCATION"));
		
		TextView view = (TextView)result.findViewById(R.id.textSubline2);
		ImageView imageLogo = (ImageView)result.findViewById(R.id.imageLogoSessionEvent);
		imageLogo.setImageResource(R.drawable.drawer_event);
		
		// favorites
 		ImageView imageFavorite = (ImageView)result.findViewById(R.id.imageFavorite);
 		
 		View layoutContextMenu = result.findViewById(R.id.layoutContextMenu);
 		// The star and the menu button appear only when GeoItemTools supports a context menu for
 		// the item. Unlike inflatePOIItemView, this hides the star image itself rather than a
 		// favourites container, and only the menu button gets a click listener.
 		if (!GeoItemTools.supportsContextMenu(item)) {
 			imageFavorite.setVisibility(View.GONE);
 			layoutContextMenu.setVisibility(View.GONE);
 		}
 		else {
 			
 			imageFavorite.setVisibility(View.VISIBLE);
 			layoutContextMenu.setVisibility(View.VISIBLE);
 			
 			if (FavoriteTools.contains(item))
 				imageFavorite.setImageResource(R.drawable.icon_favorite1);
 			else
 				imageFavorite.setImageResource(R.drawable.icon_no_favorite);
 			
 			layoutContextMenu.setTag(item);
 			layoutContextMenu.setOnClickListener(new View.OnClickListener() {
 				@Override
 				public void onClick(View v) {
 					ContextMenu contextMenu = new ContextMenu((GeoItem)v.getTag(), false);
 					contextMenu.show(v);
 				}
 			});
 		}
 		
 		
		
		result.setTag(KIND_SESSION_EVENT_ITEM);
		return result;
	}


	public static View inflateBrandingLineView(LayoutInflater inflater,
			View result) 
	{
 		if (!isValidViewInstance(result, KIND_BRANDING_LINE_ITEM)) 
 		{
 			result = inflater.inflate(R.layout.list_branding_line, null);
 		}
 		
 		LinearLayout ll = (LinearLayout)result.findViewById(R.id.ll);
 		ll.setBackgroundColor(FairData.getPrimaryColor());
 		
		result.setTag(KIND_BRANDING_LINE_ITEM);
 		return result;	
	}


	public static View inflateLiveHighlightedView(LayoutInflater inflater,
			View result, TableItem tableItem) 
	{
		
		// Compact row for a highlighted item. Only MEPLAN_NEWS and MEPLAN_EVENT get subline,
		// extra-line and icon settings; any other kind shows only the name and keeps layout
		// defaults for the rest.
		if (!isValidViewInstance(result, KIND_LIVE_HIGHLIGHTED_ITEM))
 			result = inflater.inflate(R.layout.list_live_highlighted_item, null);
 		
 		GeoItem item = (GeoItem)tableItem.obj;

 		String kind = item.getProperty("KIND");
 		String name = item.getProperty("NAME");
 		String subline = "";

 		if (kind.equalsIgnoreCase("MEPLAN_NEWS")) {
 			subline = item.getProperty("TEASER");
 		}
 		else {
 			// Events show CATEGORY as the subline; news shows TEASER.
 			if (kind.equalsIgnoreCase("MEPLAN_EVENT")) {
 				
 				subline = item.getProperty("CATEGORY");
 			}
 		}
 		
 		
 		TextView textHeadline = (TextView)result.findViewById(R.id.headline);
 		textHeadline.setText(name);
 		// Headlines are capped at two lines with a trailing ellipsis for every kind.
 		textHeadline.setMaxLines(2);
 		textHeadline.setEllipsize(TextUtils.TruncateAt.END);
 		
 		TextView textSubline = (TextView)result.findViewById(R.id.subline);
 		textSubline.setText(subline);
 		// News sublines may wrap to two lines, and event sublines stay on one.
 		if (kind.equalsIgnoreCase("MEPLAN_NEWS"))
 			textSubline.setMaxLines(2);
 		else
 		if (kind.equalsIgnoreCase("MEPLAN_EVENT"))
 			textSubline.setSingleLine(true);
 		
 		
 		TextView textAdditional = (TextView)result.findViewById(R.id.additional);
 		if (kind.equalsIgnoreCase("MEPLAN_NEWS"))
 			textAdditional.setVisibility(View.GONE);
 		else
 		if (kind.equalsIgnoreCase("MEPLAN_EVENT"))
 		{
 			textAdditional.setVisibility(View.VISIBLE);
 			
 			String str = "";

 			// The extra line reads "date, time, LOCATION". If either date or time fails to parse,
 			// only LOCATION is shown, since the prefix is added only after both calls succeed.
 			try
			{
				String dateString = EventTools.getDateStringForGeoItem(item);
				String timeString = EventTools.getTimeStringForGeoItem(item);
				
				str = dateString + ", " + timeString + ", ";
			} catch (ParseException e)
			{
				Log.w("TableItemInflater","inflateLiveHighlightedView: ParseException in getTimeStringForGeoItem");
			}
 			
			str += item.getProperty("LOCATION");
 			
 			textAdditional.setText(str);
 			textAdditional.setSingleLine(true);
 		}
 		
 		
 		
 		
		ImageView imageLogo = (ImageView)result.findViewById(R.id.imageLogo);
 		// Icons are set only for news and events; any other kind keeps the layout's image.
 		if (kind.equalsIgnoreCase("MEPLAN_NEWS"))
 			imageLogo.setImageResource(R.drawable.icon_live_news);
 		else
 		if (kind.equalsIgnoreCase("MEPLAN_EVENT"))
 			imageLogo.setImageResource(R.drawable.icon_live_event);
 		
 		result.setTag(KIND_LIVE_HIGHLIGHTED_ITEM);
 		return result;
	
	}

	
	/*
	   ╔═══════════════════════════════════════════════════════════════════════════════════╗
	   ║  MAIN TABLEITEM INFLATE                                                           ║
	   ╚═══════════════════════════════════════════════════════════════════════════════════╝
	*/

	
 	
	public static View inflateItemView(LayoutInflater inflater, View result, TableItem tableItem) {
 		
 		// Central dispatch on itemKind, compared with ==; the first matching branch wins. Several
 		// kinds share a method: Exhibitor, POI and Event all use inflatePOIItemView, and InfoItem
 		// reuses the headline view. An unhandled kind is logged and yields null, so a new kind
 		// needs a branch here.
 		if (tableItem.itemKind == TableItemKind.DrawerItem) {
 			result = inflateDrawerItemView(inflater, result, 
 					tableItem.getString(TableItemProperty.DrawerItem_Headline), 
 					tableItem.getInt(TableItemProperty.DrawerItem_ImageID), 
 					tableItem.getString(TableItemProperty.DrawerItem_ImageURL));
 		}
		else
		if (tableItem.itemKind == TableItemKind.LocationLink) {
			result = inflateLocationLinkItemView(inflater, result, 
					tableItem.getString(TableItemProperty.LocationLink_Headline), 
					tableItem.getString(TableItemProperty.LocationLink_Location) 
					);
		}
		else
		if (tableItem.itemKind == TableItemKind.NewsHeadline) {
			result = inflatNewsHeadlineView(inflater, result, 
					tableItem.getString(TableItemProperty.NewsHeadline_Headline) 
					);
		}
		else
		if (tableItem.itemKind == TableItemKind.NewsTeaser) {
			result = inflatNewsTeaserView(inflater, result, 
					tableItem.getString(TableItemProperty.NewsTeaser_Teaser) 
					);
		}
		else	
		if (tableItem.itemKind == TableItemKind.TileNavigation) {
 			result = inflateTileNavigationView(inflater, result);
 		}
		else
		if (tableItem.itemKind == TableItemKind.PictureGalery) {
			// When the property is absent, the indicator defaults to the top position.
			result = inflatePictureGaleryItemView(inflater, result, 
					tableItem.getString(TableItemProperty.PictureGalery_Images),
					tableItem.getBoolean(TableItemProperty.PictureGalery_Indicator_Position_Top, true)
			);
		}
		else	
 		if (tableItem.itemKind == TableItemKind.LocationAssistentItem) {
 			// The checked state defaults to false, which hides the subline in that row.
 			result = inflateLocationAssitentItemView(inflater, result, 
 					tableItem.getString(TableItemProperty.LocationAssistent_Headline), 
 					tableItem.getString(TableItemProperty.LocationAssistent_Subline), 
 					tableItem.getInt(TableItemProperty.LocationAssistent_Image), 
 					tableItem.getBoolean(TableItemProperty.LocationAssistent_Checked, false));
 		}
		else	
		if (tableItem.itemKind == TableItemKind.Exhibitor) {
 			result = inflatePOIItemView(inflater, result, (GeoItem)tableItem.obj);
 		}
 		else
 		if (tableItem.itemKind == TableItemKind.YouTubeItem) {
 			result = inflateYouTubeItemView(inflater, result, (GeoItem)tableItem.obj);
 		}
 		else
 		if (tableItem.itemKind == TableItemKind.YouTubeItemBig) {
 			result = inflateYouTubeItemBigView(inflater, result, (GeoItem)tableItem.obj);
 		}
 		else
		if (tableItem.itemKind == TableItemKind.TwitterItem) {
			result = inflateTwitterItemView(inflater, result, (GeoItem)tableItem.obj);
		}
		else
		if (tableItem.itemKind == TableItemKind.LiveTwitterItem) {
			result = inflateLiveTwitterItemView(inflater, result, (GeoItem)tableItem.obj);
		}
 		else
 		if (tableItem.itemKind == TableItemKind.POISearch) {
 			result = inflatePOISearchItemView(inflater, result, (GeoItem)tableItem.obj);
 		}
 		else
 		if (tableItem.itemKind == TableItemKind.POI) {
 			result = inflatePOIItemView(inflater, result, (GeoItem)tableItem.obj);
 		}
 		else
 		if (tableItem.itemKind == TableItemKind.Event) {
 			result = inflatePOIItemView(inflater, result, (GeoItem)tableItem.obj);
 		}
 		else
 		if (tableItem.itemKind == TableItemKind.ExhibitorHeader) {
 			result = inflateExhibitorHeaderView(inflater, result, (GeoItem)tableItem.obj);
 		}
 		else
 		if (tableItem.itemKind == TableItemKind.EventHeader) {
 			result = inflateEventHeaderView(inflater, result, (GeoItem)tableItem.obj);
 		}
 		else
 		if (tableItem.itemKind == TableItemKind.Headline) {
 			result = inflateHeadlineView(inflater, result, tableItem.getString(TableItemProperty.Headline_Headline));
 		}
 		else
 		if (tableItem.itemKind == TableItemKind.ListSection) {
 			result = inflateListSectionItemView(inflater, result, tableItem.getString(TableItemProperty.ListSection_Headline));
 		}
 		else
 		if (tableItem.itemKind == TableItemKind.ListSectionNoColor) {
 			result = inflateListSectionNoColorItemView(inflater, result, tableItem.getString(TableItemProperty.ListSection_Headline_No_Color));
 		}
 		else
 		if (tableItem.itemKind == TableItemKind.DetailsItem) {
 			// Details rows are plain text unless Details_Active is set, because the default is
 			// false.
 			result = inflateDetailsItemView(inflater, result, 
 					tableItem.getString(TableItemProperty.Details_Subheadline), 
 					tableItem.getString(TableItemProperty.Details_Copy),
 					tableItem.getBoolean(TableItemProperty.Details_Active, false));
 		}
 		else
 		if (tableItem.itemKind == TableItemKind.DetailsURLItem) {
 			result = inflateDetailsURLItemView(inflater, result, 
 					tableItem.getString(TableItemProperty.Details_Subheadline), 
 					tableItem.getString(TableItemProperty.Details_Copy));
 		}
 		else
        if (tableItem.itemKind == TableItemKind.MarktPlaceItem) {
            // Market-place rows read the same Details_ properties as the details rows above.
            result = inflateMarktPlaceItemView(inflater, result,
                    tableItem.getString(TableItemProperty.Details_Subheadline),
                    tableItem.getString(TableItemProperty.Details_Copy),
                    tableItem.getBoolean(TableItemProperty.Details_Active, false));
        }
 	 	else
 	 	if (tableItem.itemKind == TableItemKind.Description) {
 	 		// Descriptions default to plain text; only an explicit Description_HTML true switches
 	 		// to the WebView.
 	 		result = inflateDescriptionItemView(inflater, result, 
 	 				tableItem.getString(TableItemProperty.Description_Copy),
 	 				tableItem.getBoolean(TableItemProperty.Description_HTML, false));
 	 	}
 	 	else
 	 	if (tableItem.itemKind == TableItemKind.SingleGridItem) {
 	 		result = inflateSingleGridItemView(inflater, result, (GeoItem)tableItem.obj);
 	 	}
 	 	else
 	 	if (tableItem.itemKind == TableItemKind.GridItem) {
 	 		result = inflateGridItemView(inflater, result, tableItem);
 	 	}
 	 	else
 	 	if (tableItem.itemKind == TableItemKind.Category) {
 	 		result = inflateCategoryItemView(inflater, result, (GeoItem)tableItem.obj);
 	 	}
 	 	else
 	 	if (tableItem.itemKind == TableItemKind.Connection) {
 	 		result = inflateConnectionItemView(inflater, result, (Connection) tableItem.obj);
 	 	}
 	 	else
 	 	if (tableItem.itemKind == TableItemKind.ConnectionHeader) {
 	 		result = inflateConnectionHeaderView(inflater, result, (Connection) tableItem.obj);
 	 	}
 	 	else
 	 	if (tableItem.itemKind == TableItemKind.Separator) {
 	 		result = inflateSeparatorView(inflater, result);
 	 	}
 	 	else
 	 	if (tableItem.itemKind == TableItemKind.FullSeparator) {
 	 		// Full separators take the branding colour unless the property is explicitly false.
 	 		result = inflateFullSeparatorView(inflater, result, 
 	 				tableItem.getBoolean(TableItemProperty.Separator_BrandingColor, true));
 	 	}
 	 	else
 	 	if (tableItem.itemKind == TableItemKind.EventGroup) {
 	 		result = inflatEventGroupView(inflater, result, 
 	 				tableItem.getString(TableItemProperty.EventGroup_Headline),
 	 				tableItem.getBoolean(TableItemProperty.EventGroup_Headline_BrandingColor, false));
 	 	}
 	 	else
 	 	if (tableItem.itemKind == TableItemKind.Link) {
 	 		result = inflatLinkView(inflater, result, 
 	 				tableItem.getString(TableItemProperty.Link_Headline),
 	 				tableItem.getInt(TableItemProperty.Link_IconID) );
 	 	}
 	 	else
 	 	if (tableItem.itemKind == TableItemKind.SocialMediaItem) {
 	 		// obj is passed untyped; inflateSocialMediaView casts it to GeoItem only when
 	 		// SocialMedia_Nr is also set.
 	 		result = inflateSocialMediaView(inflater, result, 
 	 				tableItem.getString(TableItemProperty.SocialMedia_Headline),
 	 				tableItem.getInt(TableItemProperty.SocialMedia_Image), 
 	 				tableItem.getString(TableItemProperty.SocialMedia_Nr),
 	 				tableItem.obj
 	 		);
 	 	}
 	 	else
 	 	if (tableItem.itemKind == TableItemKind.ConnectionStopItem) {
 	 		result = inflateConnectionStopItemView(inflater, result, (Stop) tableItem.obj);
 	 	}
 	 	else
 	 	if (tableItem.itemKind == TableItemKind.ConnectionStopItemFirst) {
 	 		result = inflateConnectionStopItemFirstView(inflater, result, (Stop) tableItem.obj);
 	 	}
 	 	else
 	 	if (tableItem.itemKind == TableItemKind.ConnectionStopItemLast) {
 	 		result = inflateConnectionStopItemLastView(inflater, result, (Stop) tableItem.obj);
 	 	}
 	 	else
 	 	if (tableItem.itemKind == TableItemKind.RoutePart) {
 	 		// The destinations property is cast unchecked to ArrayList<NamedGeoPoint>, and obj
 	 		// must be a RoutePart.
 	 		result = inflateRoutePartView(inflater, result, (RoutePart) tableItem.obj,
 	 				(ArrayList<NamedGeoPoint>) tableItem.getObject(TableItemProperty.RoutePart_Destiantions));
 	 	}
 	 	else
 	 	if (tableItem.itemKind == TableItemKind.SingleGridSpacingItem) {
 	 		result = inflateSingleGridSpacingItemView(inflater, result);
 	 	}else 
 	 	if (tableItem.itemKind == TableItemKind.GridAddPictureItem) {
 	 		result = inflateGridAddPictureItemView(inflater, result);
 	 	}else 
 	 	if (tableItem.itemKind == TableItemKind.GridPictureItem) {
 	 		// For picture cells, obj is the image file path itself.
 	 		result = inflateGridPictureItemView(inflater, result, (String)tableItem.obj);
 	 	}
 	 	else
 	 	if (tableItem.itemKind == TableItemKind.HighligthedLink) {
 	 		result = inflateHighlightedLinkView(inflater, result,
 	 				tableItem.getString(TableItemProperty.HighligthedLink_Headline));
 	 	}
 	 	else
 	 	if (tableItem.itemKind == TableItemKind.SessionItem) {
 	 		result = inflateSessionItemView(inflater, result, (GeoItem) tableItem.obj);
 	 	}
 	 	else
 	 	if (tableItem.itemKind == TableItemKind.SessionEventItem){
 	 		result = inflateSessionEventItemView(inflater, result, (GeoItem) tableItem.obj);
 	 	}
 	 	else
		if (tableItem.itemKind == TableItemKind.SessionHeader) {
			result = inflateSessionHeaderView(inflater, result, (GeoItem)tableItem.obj);
		}
		else
		if (tableItem.itemKind == TableItemKind.SessionEventHeader) {
			result = inflateSessionEventHeaderView(inflater, result, (GeoItem)tableItem.obj);
		}
		else
		if (tableItem.itemKind == TableItemKind.LiveTeaserPagerItem) {
			result = inflateLiveTeaserItemView(inflater, result, tableItem);
		}
        else
        if (tableItem.itemKind == TableItemKind.LiveHighlightedPagerItem) {
            result = inflateLiveHighlightedPagerItemView(inflater, result, tableItem);
        }
		else
		if (tableItem.itemKind == TableItemKind.BrandingLine) {
			result = inflateBrandingLineView(inflater, result);
		}
		else
        if (tableItem.itemKind == TableItemKind.InfoItem) {
            result = inflateHeadlineView(inflater, result, tableItem.getString(TableItemProperty.InfoItem_Headline));
        }
		else 
        if (tableItem.itemKind == TableItemKind.LocationAssistentFavoriteItem) {
            result = inflateLocationAssistentFavoriteItemView(inflater, result, (GeoItem)tableItem.obj);
        }
		else 
		if (tableItem.itemKind == TableItemKind.NoResult) {
           result = inflateNoResult(inflater, result);
       }
		else 
        if (tableItem.itemKind == TableItemKind.POIHeader) {
            result = inflatePOIHeaderView(inflater, result, (GeoItem)tableItem.obj);
        }
		else 
        if (tableItem.itemKind == TableItemKind.CalendarItem) {
            // Date, time and location text come from TableItem properties, not from the GeoItem;
            // the item is used only for the calendar action.
            result = inflateCalendarItemView(inflater, result, (GeoItem)tableItem.obj,
            		tableItem.getString(TableItemProperty.EventDetail_Date),
            		tableItem.getString(TableItemProperty.EventDetail_Time),
            		tableItem.getString(TableItemProperty.EventDetail_Location)
            		);
        }
		else {
 	 		Log.e("ERROR", "TYPE NOT DEF");
 	 		result = null;	// should never happen
 	 	}
 		
		return result;
		
	}


	private static View inflateMarktPlaceItemView(LayoutInflater inflater, View result, String subheadline, String copy, boolean active) {
        if (!isValidViewInstance(result, KIND_MARKT_PLACE_ITEM)) {
            result = inflater.inflate(R.layout.list_details_item, null);
        }

        // Builds one anchor whose target is copy and whose label is the localised LINKS.MARKTPLACE
        // text. Html.fromHtml turns it into a link span, which the movement method below makes
        // tappable.
        String html = "<a href=\"" + copy + "\">" + LCIDString.getString("LINKS.MARKTPLACE") + "</a>";

        TextView textSubheadline = (TextView)result.findViewById(R.id.textSubheadline);
        textSubheadline.setText(subheadline);

        TextView textCopy = (TextView)result.findViewById(R.id.textCopy);
        textCopy.setText(Html.fromHtml(html));
        textCopy.setMovementMethod(LinkMovementMethod.getInstance());       // REQUIRED, otherwise no link is clickable

        result.setTag(KIND_MARKT_PLACE_ITEM);
        return result;
    }

    private static View inflateListSectionNoColorItemView(
			LayoutInflater inflater, View result, String headline) 
	{
 		
 		// Section header with a headline upper-cased in code. Unlike the coloured variant, the
 		// text keeps the layout's colour, and only the bar ll takes the primary colour.
 		if (!isValidViewInstance(result, KIND_LIST_SECTION_ITEM_NO_COLOR)) {
 			result = inflater.inflate(R.layout.list_section_item_no_color, null);
 		}
 		
 		TextView textHeadline = (TextView)result.findViewById(R.id.textHeadlineNoColor);
 		// toUpperCase without an argument uses the device's default locale, so the casing can vary
 		// with the device language; headline must be non-null.
 		textHeadline.setText(headline.toUpperCase());
 		
 		LinearLayout ll = (LinearLayout)result.findViewById(R.id.ll);
 		ll.setBackgroundColor(FairData.getPrimaryColor());
 		
 		result.setTag(KIND_LIST_SECTION_ITEM_NO_COLOR);
 		
 		return result;
	}


	private static View inflateNoResult(LayoutInflater inflater, View result) {
		if (!isValidViewInstance(result, KIND_NO_RESULT)) {
 			// Shows the localised "no result" text from the string table; the method takes no
 			// other input.
 			result = inflater.inflate(R.layout.noresult, null);
 		}
 		
 		TextView textHeadline = (TextView)result.findViewById(R.id.noresultTxt);
 		textHeadline.setText(LCIDString.getString("EVENTS.NORESULT"));
 		
 		result.setTag(KIND_NO_RESULT);
 		
 		return result;
	}


	private static View inflateCalendarItemView(final LayoutInflater inflater, View result, final GeoItem item,
			final String date, final String time, final String location) {
		if (!isValidViewInstance(result, KIND_CALENDAR_ITEM)) {
 			result = inflater.inflate(R.layout.list_calendar_item, null);
 		}
		
 		// Calendar row showing the date, time and location strings exactly as passed in.
 		TextView textDate = (TextView)result.findViewById(R.id.textDate);
 		textDate.setText(date);
 		
 		TextView textTime = (TextView)result.findViewById(R.id.textTime);
 		textTime.setText(time);
 		
 		TextView textLocation = (TextView)result.findViewById(R.id.textLocation);
 		textLocation.setText(location);
 		
 		ImageView img = (ImageView)result.findViewById(R.id.img);
 		// Tapping the image hands the item from the image's tag and the inflater's context to
 		// ContextMenu.onCalendar. The tag is set just after the listener, which works because the
 		// tag is read only when a tap happens.
 		img.setOnClickListener(new View.OnClickListener() 
 		{
 			@Override
 			public void onClick(View v) 
 			{
 				ContextMenu.onCalendar((GeoItem) v.getTag(), inflater.getContext());
 			}
 		});
 		
 		img.setTag(item);
 		
 		result.setTag(KIND_CALENDAR_ITEM);
 		return result;
	}

}
