/*
 * Builds and handles the popup menu for an item, and shares items or adds them to the calendar.
 * show picks a menu resource from the item's KIND property, keeps exactly one of the favorite
 * add/remove entries, translates titles through LCIDString and routes clicks to handleClick.
 * handleClick uses the context saved by show, so show must run before any click is handled. The
 * static onCalendar, onShare and onShareEventOrConf helpers build system intents from the item's
 * properties and the app configuration.
 */
package com.calterix.android.meplan.general;

import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.geoitems.GeoPosItem;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.FairData;
import com.calterix.android.meplan.data.GeoItemTools;
import com.calterix.android.meplan.data.LCIDString;
import com.calterix.android.meplan.events.EventTools;
import com.calterix.android.meplan.favorites.FavoriteHints;
import com.calterix.android.meplan.favorites.FavoriteTools;
import com.calterix.android.meplan.map.MapTools;
import com.calterix.android.meplan.notes.NotesFragment;

import java.text.ParseException;
import java.util.Date;

public class ContextMenu {
    /**
     * Set at the end of show from the anchor view, so it is null until show has run; handleClick
     * reads it.
     */
    private Context context;
    
	private final GeoItem geoItem;
	private final boolean withoutFirstMenuItems;

	
	public ContextMenu(final GeoItem geoItem, boolean withoutFirstMenuItems) {
		this.geoItem = geoItem;
		this.withoutFirstMenuItems = withoutFirstMenuItems;
	}

	/**
	 * Replaces the titles of the known action entries with localized strings. Entries missing from
	 * the inflated menu are skipped, so one method serves every menu resource.
	 */
	private void translateMenu(Menu menu) {
        MenuItem item;

        item = menu.findItem(R.id.menuAddToFav);
        if (item != null) {
        	item.setTitle(LCIDString.getString("MENU.ADDTOFAV"));
        }

        item = menu.findItem(R.id.menuRemoveFromFav);
        if (item != null) {
        	item.setTitle(LCIDString.getString("MENU.REMOVEFROMFAV"));
        }

        item = menu.findItem(R.id.menuShowInMap);
        if (item != null) {
        	item.setTitle(LCIDString.getString("MENU.SHOWINMAP"));
        }

        item = menu.findItem(R.id.menuNavigateFrom);
        if (item != null) {
        	item.setTitle(LCIDString.getString("MENU.NAVIGATEFROM"));
        }

        item = menu.findItem(R.id.menuNavigateTo);
        if (item != null) {
        	item.setTitle(LCIDString.getString("MENU.NAVIGATETO"));
        }
        
        item = menu.findItem(R.id.menuNote);
        if (item != null) {
        	item.setTitle(LCIDString.getString("MENU.NOTE"));
        }
        
        item = menu.findItem(R.id.menuAddToCal);
        if (item != null) {
        	item.setTitle(LCIDString.getString("MENU.ADDTOCAL"));
        }
        
        item = menu.findItem(R.id.menuShare);
        if (item != null) {
        	item.setTitle(LCIDString.getString("MENU.SHARE"));
        }
	}

	
	public void show(View v) {
		show(v, true);
	}

	/**
	 * showFavoriteMenuItems matters only for MEPLAN_POI items, where false selects the menu
	 * without favorite entries.
	 */
	public void show(View v, boolean showFavoriteMenuItems) {
		PopupMenu popup = new PopupMenu(v.getContext(), v);
		MenuInflater inflater = popup.getMenuInflater();
		
		String kind = geoItem.getProperty("KIND");
		
		// KIND is compared case-insensitively. Both category index kinds share one menu, and stand
		// and event-position items share another. Any unlisted kind falls back to the generic
		// action menu.
		if (kind.equalsIgnoreCase("MEPLAN_CATEGORYINDEX1")) {
			inflater.inflate(R.menu.menu_categories_actions, popup.getMenu());
		}
		else if (kind.equalsIgnoreCase("MEPLAN_CATEGORYINDEX2")) {
			inflater.inflate(R.menu.menu_categories_actions, popup.getMenu());
		}				
		else if (kind.equalsIgnoreCase("MEPLAN_STAND")) {
	        inflater.inflate(R.menu.menu_stand_actions, popup.getMenu());
		}
    	else if (kind.equalsIgnoreCase("MEPLAN_EVENT_POS")) {
            inflater.inflate(R.menu.menu_stand_actions, popup.getMenu());
    	}
		else if (kind.equalsIgnoreCase("MEPLAN_NEWS")) {
	        inflater.inflate(R.menu.menu_news, popup.getMenu());
		}
    	else if (kind.equalsIgnoreCase("MEPLAN_EVENT")) {
            inflater.inflate(R.menu.menu_events, popup.getMenu());
    	}
		else if (kind.equalsIgnoreCase("MEPLAN_POI")) {
		    if (showFavoriteMenuItems) {
		        inflater.inflate(R.menu.menu_pois, popup.getMenu());
		    }
		    else {
                inflater.inflate(R.menu.menu_pois_excl_fav, popup.getMenu());
		    }
		}
		else if (kind.equalsIgnoreCase("MEPLAN_EXHIBITOR")) {
			inflater.inflate(R.menu.menu_exhibitors, popup.getMenu());
		}
    	else {
	        inflater.inflate(R.menu.menu_actions, popup.getMenu());
    	}
		// Exactly one of add and remove stays, depending on whether the item is already a
		// favorite.
		if (!FavoriteTools.contains(geoItem)) {
		    popup.getMenu().removeItem(R.id.menuRemoveFromFav);
		}
		else {
		    popup.getMenu().removeItem(R.id.menuAddToFav);
		}
		
		translateMenu(popup.getMenu());
		
		
	    // The listener is attached right after the popup is shown; clicks go to handleClick, whose
	    // result is always false.
	    popup.show();
	    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
	    	@Override
	    	public boolean onMenuItemClick(MenuItem item) {
	    		return handleClick(item);
	    	}
	    });

        context = v.getContext();
	}

	/**
	 * Each branch matches one menu id, and ids not listed are ignored.
	 */
	public boolean handleClick(MenuItem item) {
		if (item.getItemId() == R.id.menuAddToFav) {
        	// Add, save, notify and hint run in this order, and the removal branch below follows
        	// the same sequence.
        	FavoriteTools.add(this.geoItem);
        	FavoriteTools.save();
        	FavoriteTools.fireFavoritesChanged(this.context);
        	FavoriteHints.giveHint(this.context, geoItem);
		}
    	else if (item.getItemId() == R.id.menuRemoveFromFav) {
    		FavoriteTools.remove(this.geoItem);
    		FavoriteTools.save();
    		FavoriteTools.fireFavoritesChanged(this.context);
    		FavoriteHints.giveHint(this.context, geoItem);
    	}
    	else if (item.getItemId() == R.id.menuNavigateFrom) {
    		// The three map actions first convert the item to a navigation position; when none is
    		// available, a not-available dialog is shown instead.
    		GeoPosItem navItem = GeoItemTools.toNavigationItem(this.geoItem);
    		if (navItem != null) {
    		    MapTools.startNavigationFrom(this.context, navItem);
    		}
    		else {
        		Dialogs.showNotAvailable(this.context);
    		}
    	}
    	else if (item.getItemId() == R.id.menuNavigateTo) {
    		GeoPosItem navItem = GeoItemTools.toNavigationItem(this.geoItem);
    		if (navItem != null) {
    		    MapTools.startNavigationTo(this.context, navItem);
    		}
    		else {
        		Dialogs.showNotAvailable(this.context);
    		}
    	}
    	else if (item.getItemId() == R.id.menuShowInMap) {
    		GeoPosItem navItem = GeoItemTools.toNavigationItem(this.geoItem);
    		if (navItem != null) {
    			MapTools.showOnMap(this.context, navItem);
    		}
    		else {
        		Dialogs.showNotAvailable(this.context);
    		}
    	}
    	else if (item.getItemId() == R.id.menuNote) {
    		NotesFragment.show(geoItem);
    	}
    	else if (item.getItemId() == R.id.menuAddToCal) {
    		onCalendar(this.geoItem, this.context);
    	}
    	else if (item.getItemId() == R.id.menuShare) {
    		onShare(this.geoItem, this.context);    	
    	}
	    
		
	    return false;
	}
	

	/**
	 * Opens the calendar insert screen prefilled with the event's start and end times, NAME as the
	 * title, and LOCATION when present. If either date fails to parse, a warning is logged and no
	 * activity is started.
	 */
	public static void onCalendar(final GeoItem geoItem, Context context) {
	    Intent intent = new Intent(Intent.ACTION_INSERT)
	        .setData(CalendarContract.Events.CONTENT_URI);
	    Date startDate;
	    Date endDate;
	    try {
	    	startDate = EventTools.getStartDate(geoItem);
	    	endDate = EventTools.getEndDate(geoItem);
	    }
	    catch (ParseException pe) {
	    	Log.w("ContextMenu", "onCalendar: ParseException in getStart/EndDate");
			return;
	    }
	    // Times are passed as milliseconds since the epoch, as Date.getTime returns them.
	    intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startDate.getTime())
	        .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endDate.getTime())
	        .putExtra(CalendarContract.Events.TITLE, geoItem.getProperty("NAME"));
	    if (geoItem.hasProperty("LOCATION"))
	    	intent.putExtra(CalendarContract.Events.EVENT_LOCATION, geoItem.getProperty("LOCATION"));
	    
	    context.startActivity(intent);
	}

    /**
     * Builds a plain-text recommendation in this order: the localized first line with the
     * event-name placeholder filled, NAME, "HALL, STAND" only when both exist, URL, a blank line,
     * and finally the sender line.
     */
    public static void onShare(final GeoItem geoItem, Context context) {
    	String evtName = "";
    	// The event name comes from the app configuration's NAME and stays empty when that is
    	// absent; the same string becomes the subject.
    	if (FairData.getInstance().appConfig.hasProperty("NAME")) {
    		evtName = FairData.getInstance().appConfig.getProperty("NAME");
    	}

    	String appURL = "";
    	if (FairData.getInstance().appConfig.hasProperty("APP-URL")) {
    		// Only the presence of APP-URL in the config is checked; the URL text itself comes
    		// from the localized string MENU.SHARE.APP-URL.
    		appURL = LCIDString.getString("MENU.SHARE.APP-URL");
    	}

    	String firstLine = LCIDString.getString("MENU.SHARE.RECOMMENDATION").replace("[Veranstaltungsname]", evtName);
    	// Example: with evtName X, a sender line containing both placeholders gets X and the app
    	// URL text, or an empty string when APP-URL is not configured.
    	String LastLine = LCIDString.getString("MENU.SHARE.SENDEDBY").replace("[Veranstaltungsname]", evtName).replace("[App-URL]", appURL);

    	String txt = firstLine + "\n\n";
    	if (geoItem.hasProperty("NAME")) {
    		txt = txt + geoItem.getProperty("NAME") + "\n";
    	}    	
    	if (geoItem.hasProperty("HALL") && geoItem.hasProperty("STAND")) {
    		txt = txt + geoItem.getProperty("HALL") + ", " + geoItem.getProperty("STAND") + "\n";
    	}
    	if (geoItem.hasProperty("URL")) {
    		txt = txt + geoItem.getProperty("URL") + "\n";
    	}
    	txt = txt + "\n" + LastLine;


    	Intent sharingIntent = new Intent(Intent.ACTION_SEND);
    	sharingIntent.setType("text/plain"); 
    	sharingIntent.putExtra(Intent.EXTRA_SUBJECT, evtName);
    	sharingIntent.putExtra(Intent.EXTRA_TEXT, txt);
    	// createChooser lets the user pick the target app and uses the localized share label as
    	// the chooser title.
    	context.startActivity(Intent.createChooser(sharingIntent, LCIDString.getString("MENU.SHARE")));
    }

    /**
     * Same layout as onShare, except that the first line depends on isEvt and the second detail
     * line is CATEGORY for events or SESSION otherwise. Date, time and LOCATION follow.
     */
    public static void onShareEventOrConf(boolean isEvt, final GeoItem geoItem, Context context) {
    	boolean isEvent = isEvt;

    	String evtName = "";
    	if (FairData.getInstance().appConfig.hasProperty("NAME")) {
    		evtName = FairData.getInstance().appConfig.getProperty("NAME");
    	}
    	String appURL = "";
    	if (FairData.getInstance().appConfig.hasProperty("APP-URL")) {
    		appURL = LCIDString.getString("MENU.SHARE.APP-URL");
    	}

    	String firstLine;
    	if(isEvent == true) {
    		firstLine = LCIDString.getString("MENU.SHARE.RECOMMENDATION.EVENT");
    	}else{
    		firstLine = LCIDString.getString("MENU.SHARE.RECOMMENDATION.CONFERENCE");
    	}
    	firstLine = firstLine.replace("[Veranstaltungsname]", evtName);
    	String LastLine = LCIDString.getString("MENU.SHARE.SENDEDBY").replace("[Veranstaltungsname]", evtName).replace("[App-URL]", appURL);

    	String txt = firstLine + "\n\n";
    	if (geoItem.hasProperty("NAME")) {
    		txt = txt + geoItem.getProperty("NAME") + "\n";
    	}    
    	if (isEvent == true) {
    		if (geoItem.hasProperty("CATEGORY")) {
    			txt = txt + geoItem.getProperty("CATEGORY") + "\n";
    		}    	
    	}else{
    		if (geoItem.hasProperty("SESSION")) {
    			txt = txt + geoItem.getProperty("SESSION") + "\n";
    		}    	
    	}
		// A date or time that fails to parse drops only the date line, and the rest of the text is
		// still shared.
		try {
			String dateStr = EventTools.getDateStringForGeoItem(geoItem);
			String timeStr = EventTools.getTimeStringForGeoItem(geoItem);
			txt = txt + dateStr + ", " + timeStr + "\n";
		}
		catch (ParseException pe) {
			Log.w("ContextMenu", "onShareEventOrConf: ParseException in getDate/TimeStringForGeoItem");
		}    	
    	if (geoItem.hasProperty("LOCATION")) {
    		txt = txt + geoItem.getProperty("LOCATION") + "\n";
    	}
    	txt = txt + "\n" + LastLine;


    	Intent sharingIntent = new Intent(Intent.ACTION_SEND);
    	sharingIntent.setType("text/plain"); 
    	sharingIntent.putExtra(Intent.EXTRA_SUBJECT, evtName);
    	sharingIntent.putExtra(Intent.EXTRA_TEXT, txt);
    	context.startActivity(Intent.createChooser(sharingIntent, LCIDString.getString("MENU.SHARE")));
    }


}
