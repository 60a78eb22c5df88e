/*
 * Shows the events of one conference as a list that can be grouped four ways from a tab bar: by
 * session, by first letter of the name, by day or by location. groupKind drives getComparators for
 * the sort, getSectionName for section headers and createCurrentItems for the rows. A tab change
 * or a favorites-changed broadcast rebuilds currentItems and hands it to the adapter. In Session
 * grouping each session becomes one row, and its events are stored in sessionEventsMap, which
 * onItemClicked uses to open the session details. The other groupings show one row per event and
 * open that event's details.
 */
package com.calterix.android.meplan.conferences;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.geoitems.GeoItemComparator;
import com.calterix.android.geoitems.GeoPosItem;
import com.calterix.android.meplan.MainActivity;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.LCIDString;
import com.calterix.android.meplan.events.EventTools;
import com.calterix.android.meplan.fragments.FairFragment;
import com.calterix.android.meplan.fragments.FragmentTools;
import com.calterix.android.meplan.general.ITabBarListener;
import com.calterix.android.meplan.general.TabBarCtrl;
import com.calterix.android.meplan.tableview.TableAdapter;
import com.calterix.android.meplan.tableview.TableItem;
import com.calterix.android.meplan.tableview.TableItemKind;
import com.calterix.android.meplan.tableview.TableItemProperty;
import com.calterix.android.meplan.tableview.TableItemTools;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("ValidFragment")
public class SessionCollectionFragment extends FairFragment implements ITabBarListener {
	
	private View rootView;
	private ListView listItems;
	private TableAdapter adapter;

	private BroadcastReceiver broadcastReceiver;

	/**
	 * Session is the starting grouping, so the first build goes through
	 * createCurrentItemsForSessionGroupKind.
	 */
	private SessionGroupKind groupKind = SessionGroupKind.Session;

    private final ArrayList<GeoItem> events;
	 
	public SessionCollectionFragment(ArrayList<GeoItem> events) {
		super();
		this.events = events;
	}

	@Override
	public String getTitle(Context context) {
		// events must not be empty, or get(0) throws IndexOutOfBoundsException. The first event's
		// CONFERENCE names the whole list.
		return events.get(0).getProperty("CONFERENCE");
	}
	
    /**
     * Filled only for the Session grouping. It maps each sub-conference and session name pair
     * to the events of that session.
     */
    private Map<String,ArrayList<GeoItem>> sessionEventsMap;

	/**
	 * Joins the pair with a newline, so one session name under two sub-conferences gives two keys.
	 * For example, X and S1 give X, newline, S1, while Y and S1 give a different key.
	 */
	private static String sessionKey(String subconference, String session) {
		return subconference + "\n" + session;
	}
	
	/**
	 * Must agree with the sort order from getComparators, because createCurrentItems starts a new
	 * section only when this value changes between neighbouring events. In Event grouping, NAME
	 * must not be empty, or substring throws StringIndexOutOfBoundsException.
	 */
	private String getSectionName(GeoItem geoItem) {
		String sectionName;
		if(groupKind == SessionGroupKind.Session)
			sectionName = geoItem.getProperty("SUBCONFERENCE");
		else if(groupKind == SessionGroupKind.Event)
			sectionName = geoItem.getProperty("NAME").substring(0, 1);
		else if(groupKind == SessionGroupKind.Day)
			try {
				sectionName =EventTools.getDateStringForGeoItem(geoItem);
			} catch (ParseException e) {
				Log.w("SessionCollectionFragment", "getSectionName: ParseException in getDateStringForGeoItem");
				sectionName = "TODO CMS EVENTDATE... f\u00fcllen";
			}
		else if(groupKind == SessionGroupKind.Location)
			sectionName = geoItem.getProperty("LOCATION");
		else
			sectionName =  "";
		
		return sectionName;		
	}
	
	/**
	 * Property names handed to GeoItemComparator as sort keys, first key first. DATE_SORT exists
	 * only after createCurrentItems has stored it on the events.
	 */
	public String[] getComparators() {
		String[] comparators;
		if(groupKind == SessionGroupKind.Session)
			comparators = new String[] { "SUBCONFERENCE", "SESSION" };
		else if(groupKind == SessionGroupKind.Event)
			comparators = new String[] { "NAME", "NAME" };
		else if(groupKind == SessionGroupKind.Day)
			comparators = new String[] { "DATE_SORT", "EVENT_TIME" };
		else if(groupKind == SessionGroupKind.Location)
			comparators = new String[] { "LOCATION", "NAME" };
		else
			comparators = new String[] { };
		return comparators;
	}
	
	protected ArrayList<TableItem> createCurrentItems() {
		ArrayList<TableItem> result;
		if(groupKind == SessionGroupKind.Session) {
			result = createCurrentItemsForSessionGroupKind();
		} else {
			result = new ArrayList<TableItem>();
			
			// Stores each event's date string as DATE_SORT for the Day sort. An event whose date
			// can't be parsed gets no DATE_SORT from this loop but is still listed.
			for(GeoItem geoItem : events) {
				String date;
                try {
                    date = EventTools.getDateStringForGeoItem(geoItem);
                } catch (ParseException e) {
					Log.w("SessionCollectionFragment", "createCurrentItems: ParseException in getDateStringForGeoItem");
                    continue;
                }
				geoItem.addProperty("DATE_SORT", date);
			}
			
			GeoItemComparator geoItemComparator = new GeoItemComparator(this.getComparators());
			geoItemComparator.sort(events);
			
			// A header row starts each run of equal section names, compared ignoring case, and a
			// separator splits events inside a run. Sections A, A, B give header A, event,
			// separator, event, header B, event. An empty first section matches the empty start
			// value, so it gets a separator instead of a header.
			String lastSectionName = "";
			for(GeoItem geoItem : events) {
				
				String sectionName = getSectionName(geoItem);
				
				if(!lastSectionName.equalsIgnoreCase(sectionName)) {
					result.add(TableItemTools.createListSection(sectionName));
					
					lastSectionName = sectionName;
				} else {
					result.add(TableItemTools.createSeparator());
				}

				// Every event row carries its section name as SectionIndicator.
				TableItem tableItem = new TableItem(TableItemKind.SessionEventItem,geoItem);
				tableItem.add(TableItemProperty.SectionIndicator, sectionName);
				result.add(tableItem);
			}
		}
	

		return result;
	}


	protected ArrayList<TableItem> createCurrentItemsForSessionGroupKind() {
		ArrayList<TableItem> result = new ArrayList<TableItem>();
		
		// Sort them first.
		GeoItemComparator geoItemComparator = new GeoItemComparator(this.getComparators());
		geoItemComparator.sort(events);
		
		// Decided before the loop: headers when sub-conferences really split the list, otherwise
		// plain separators between sub-conferences.
		boolean hasSectionHeaders = checkHasSubconferenceHeaders();

		String lastSubconference = "";
		String lastSession = "";
		String lastKey = "";
		sessionEventsMap = new HashMap<String,ArrayList<GeoItem>>();
		ArrayList<GeoItem> evts = new ArrayList<GeoItem>();
		for(GeoItem geoItem : events) {
			String subconference = geoItem.getProperty("SUBCONFERENCE");
			String session = geoItem.getProperty("SESSION");
			
			// Rows are built in one pass over the events, sorted by SUBCONFERENCE then SESSION.
			boolean newSubConf = !lastSubconference.equalsIgnoreCase(subconference);
			
			if(newSubConf) {
				if(hasSectionHeaders) {
					result.add(TableItemTools.createListSection(subconference));
				} else {
					result.add(TableItemTools.createSeparator());
				}
				lastSubconference = subconference;
			}
			
			// A new session row starts when the session name changes, or when the sub-conference
			// changes while a session is open, so one session name under two sub-conferences still
			// gives two rows. First, the finished session's events are stored under its key.
			// Example: (X,S1), (X,S1), (X,S2), (Y,S2) give header X, S1 row, separator, S2 row,
			// header Y, S2 row. The map then gets X/S1 with two events, and X/S2 and Y/S2 with one
			// each.
			if(!lastSession.equalsIgnoreCase(session) || (newSubConf && lastSession.length() > 0)) {
				if(lastSession.length() > 0) {
					sessionEventsMap.put(lastKey,evts);
				}

				// After a new sub-conference, the header or separator above already splits the
				// rows, so no second separator is added.
				if(!newSubConf) {
					result.add(TableItemTools.createSeparator());
				}
				lastSession = session;
				lastKey = sessionKey(subconference, session);
				evts = new ArrayList<GeoItem>();
				
				// The row holds the session's first event, which onItemClicked uses to rebuild the
				// key.
				TableItem tableItem = new TableItem(TableItemKind.SessionItem,geoItem);
				tableItem.add(TableItemProperty.SectionIndicator, subconference);
				result.add(tableItem);
			}
			// Every event, including the one shown in the row, goes into its session's list.
			evts.add(geoItem);
		}
		// Stores the last open session. With no events, this stores an empty list under the empty
		// key.
		sessionEventsMap.put(lastKey, evts);
		
		return result;
	}

	private boolean checkHasSubconferenceHeaders() {
		// Only Session grouping can drop headers; the other groupings always get them.
		if(this.groupKind != SessionGroupKind.Session) return true;
		
		// Count changes of the subconference along the sorted events.
        String lastSubconference = "";
		// Only events with SUBCONFERENCE are counted, and a value equal to the previous one
		// (ignoring case) adds nothing. So if every value is empty, the count stays zero.
		int cntSubconf = 0;
		for(GeoItem geoItem : events) {
			if(geoItem.hasProperty("SUBCONFERENCE")) {
				String subconf = geoItem.getProperty("SUBCONFERENCE");
				if(!lastSubconference.equalsIgnoreCase(subconf)){
					lastSubconference = subconf;
					cntSubconf++;
				}
			}
		}
		
		// Stays true only when every event has both properties and they match ignoring case, in
		// which case a sub-conference header would just repeat the session row.
		boolean sessionAndSubconfAlwaysEqual = true;
		for(GeoItem geoItem : events) {
			if(!geoItem.hasProperty("SUBCONFERENCE") || !geoItem.hasProperty("SESSION")) {
				sessionAndSubconfAlwaysEqual = false;
				break;
			}
			if(!geoItem.getProperty("SUBCONFERENCE").equalsIgnoreCase(geoItem.getProperty("SESSION"))) {
				sessionAndSubconfAlwaysEqual = false;
				break;
			}
		}
		
		// Quick exit.
		if(cntSubconf == 0) return false;
		
		if(sessionAndSubconfAlwaysEqual)
			return false;

		return true;
	}


	/**
	 * Needs rootView, so it can run only after inflation in onCreateView. Each tab's tag is the
	 * SessionGroupKind that onTabSelected casts back.
	 */
	public void initTabs() {
		TabBarCtrl tabBarCtrl = (TabBarCtrl)rootView.findViewById(R.id.tabBarCtrl);
		tabBarCtrl.setListener(this);
		
		tabBarCtrl.add(LCIDString.getString("CONFERENCE.SESSION"),SessionGroupKind.Session);
		tabBarCtrl.add(LCIDString.getString("CONFERENCE.EVENT"),SessionGroupKind.Event);
		tabBarCtrl.add(LCIDString.getString("CONFERENCE.DAY"),SessionGroupKind.Day);
		tabBarCtrl.add(LCIDString.getString("CONFERENCE.LOCATION"),SessionGroupKind.Location);
	}
	
	protected void onItemClicked(int position) {
		TableItem tableItem = currentItems.get(position);
		if(tableItem.obj != null && tableItem.obj instanceof GeoItem) {
			// The row object must be a GeoPosItem at runtime, or the cast throws
			// ClassCastException.
			GeoPosItem geoItem = (GeoPosItem)tableItem.obj;
			
			if(groupKind == SessionGroupKind.Session) {
				// Lookup events,
				String sessionName = geoItem.getProperty("SESSION");
				// The clicked row holds its session's first event, so its SUBCONFERENCE and SESSION
				// form the exact key stored in sessionEventsMap.
				SessionDetailsFragment.show(geoItem,sessionEventsMap.get(sessionKey(geoItem.getProperty("SUBCONFERENCE"), sessionName))); 
			} else {
				SessionEventDetailsFragment.show(geoItem);
			}
		}
	}

	/**
	 * Rebuilds all rows in the current grouping and makes the adapter redraw.
	 */
	protected void onFavoritesChanged() {
		currentItems = this.createCurrentItems();
		adapter.setItems(currentItems);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Rows as last built. Tap positions from the ListView index this list, which is also the
	 * adapter's list.
	 */
	private ArrayList<TableItem> currentItems = null;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_session_collection, container, false);
		
		final MainActivity mainActivity = MainActivity.getInstance();
		
		// Tabs are set up after rootView is inflated and before the adapter exists.
		initTabs();
		
		// Create list items.
		listItems = (ListView)rootView.findViewById(R.id.listItems);
		listItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onItemClicked(position);
			}
		});
		
		currentItems = this.createCurrentItems();
		adapter = new TableAdapter(mainActivity,currentItems);
		listItems.setAdapter(adapter);

		// Register for favorites changed.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.calterix.android.meplan.data.ACTION_FAVORITES_CHANGED");
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				onFavoritesChanged();
			}
		};
		// Registered on the activity each time the view is made and unregistered in onDestroyView,
		// so the receiver lives as long as the view.
		getActivity().registerReceiver(broadcastReceiver, intentFilter);


		return rootView;
	}
	

	@Override
	public void onTabSelected(Object tag) {
		// The tag is the SessionGroupKind set in initTabs; the rows are rebuilt in the new
		// grouping.
		groupKind = (SessionGroupKind)tag;
		currentItems = this.createCurrentItems();
		adapter.setItems(currentItems);
		adapter.notifyDataSetChanged();
	}

	public static void show(ArrayList<GeoItem> sessions) {
		FragmentTools.pushChild(new SessionCollectionFragment(sessions));
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// unregisterReceiver throws IllegalArgumentException when the receiver isn't registered.
		// Any error here is logged rather than stopping view teardown.
		try {
			getActivity().unregisterReceiver(broadcastReceiver);
		} catch (Throwable th) {
			Log.e("onDestroyView", "Exception with unregisterReceiver", th);
		}
	}

}
