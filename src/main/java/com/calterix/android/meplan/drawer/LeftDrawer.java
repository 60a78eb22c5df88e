/*
 * Builds and drives the app's left navigation drawer from the shared FairData singleton.
 * createCurrentItems makes one row for each content area that has data, adds one row per web
 * container, and, when the CMS supplies menu items, reorders and filters the rows through
 * orderByCMS. init wires up the ListView, the adapter and a data-loaded broadcast receiver; the
 * receiver reruns the same build and refreshes the adapter. A click maps the row's DrawerItemKind
 * to a FairFragment through findOrCreateFragment. For conferences, that method picks a view by
 * counting distinct conferences, sub conferences and days with the static count helpers.
 */
package com.calterix.android.meplan.drawer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.geoitems.GeoItemComparator;
import com.calterix.android.meplan.MainActivity;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.categories.CategoryCollectionFragment;
import com.calterix.android.meplan.categories.CategorySource;
import com.calterix.android.meplan.conferences.ConferenceCollectionFragment;
import com.calterix.android.meplan.conferences.SubConferenceCollectionFragment;
import com.calterix.android.meplan.data.FairData;
import com.calterix.android.meplan.data.LCIDString;
import com.calterix.android.meplan.events.EventGroupCollectionFragment;
import com.calterix.android.meplan.exhibitors.ExhibitorCollectionFragment;
import com.calterix.android.meplan.exhibitors.ExhibitorTools;
import com.calterix.android.meplan.fragments.FairFragment;
import com.calterix.android.meplan.guidedtours.GuidedToursFragment;
import com.calterix.android.meplan.jobs.JobsFragment;
import com.calterix.android.meplan.live.LiveFragment;
import com.calterix.android.meplan.map.MapFragment;
import com.calterix.android.meplan.more.MoreFragment;
import com.calterix.android.meplan.news.NewsCollectionFragment;
import com.calterix.android.meplan.pois.POICategoryCollectionFragment;
import com.calterix.android.meplan.publictransport.PublicTransportCollectionFragment;
import com.calterix.android.meplan.socialmedia.SocialMediaCollectionFragment;
import com.calterix.android.meplan.tableview.TableAdapter;
import com.calterix.android.meplan.tableview.TableItem;
import com.calterix.android.meplan.tableview.TableItemKind;
import com.calterix.android.meplan.tableview.TableItemProperty;
import com.calterix.android.meplan.timetable.EventDayCollectionFragment;
import com.calterix.android.meplan.timetable.TimeTableFragment;
import com.calterix.android.meplan.timetable.TimeTableTools;
import com.calterix.android.meplan.web.WebFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Holds the drawer rows and the web fragments built for the current data load; create it with the
 * host activity, then call init once.
 */
public class LeftDrawer {
	
	/**
	 * Host activity used to find the list view, resolve string resources, register the receiver
	 * and set the action bar title.
	 */
	private final Activity activity;
	private ListView listDrawer;
	private TableAdapter adapter;

	/**
	 * Drawer rows in display order. onItemClicked indexes this list by the clicked position, so it
	 * must be the list the adapter was last given.
	 */
	private ArrayList<TableItem> currentItems;
    /**
     * Web fragments keyed by web container ID. createCurrentItems replaces the map on every call,
     * so fragments from an earlier data load are dropped on reload. getWebFragmentForId and the
     * WebContainer branch of findOrCreateFragment read from it.
     */
    public TreeMap<String, WebFragment> webFragmentsById = new TreeMap<String, WebFragment>();

	public LeftDrawer(Activity activity) {
		this.activity = activity;
	}
	
    /**
     * The social media row appears when either a YouTube channel or a Twitter name is configured.
     */
    protected boolean hasSocialMedia() {
    	return hasYouTube() || hasTwitter();
    }
    
    protected boolean hasYouTube() {
    	FairData fairData = FairData.getInstance();
    	String channel = fairData.socialMediaItem.getProperty("YOUTUBE-CHANNEL");
    	// A property counts as configured only when it is non-null and non-empty; hasTwitter and
    	// hasJobs use the same rule.
    	return (channel != null) && (channel.length() != 0);
    }
    
    protected boolean hasTwitter() {
    	FairData fairData = FairData.getInstance();
    	String channel = fairData.socialMediaItem.getProperty("TWITTER-NAME");
    	return (channel != null) && (channel.length() != 0);
    }

    
    private boolean hasJobs() {
		// Unlike the other optional rows, Jobs depends on an app config URL rather than on a list
		// of loaded items.
		String channel = FairData.getInstance().appConfig.getProperty("JOBS-URL");
		return (channel != null) && (channel.length() != 0);
    }

	/**
	 * Rebuilds the rows from FairData. Home, titled with the app NAME, is always first and Maps is
	 * always present. Every other built-in row appears only when its list or setting is non-empty,
	 * and web container rows come last.
	 */
	protected void createCurrentItems() {
		ArrayList<TableItem> result = new ArrayList<TableItem>();
		
		FairData fairData = FairData.getInstance();

		result.add(createItem(fairData.appConfig.getProperty("NAME"), R.drawable.drawer_home, DrawerItemKind.Home));
		if (fairData.exhibitors.size() != 0)
			result.add(createItem(LCIDString.getString("DRAWER.EXHIBITORS"), R.drawable.drawer_exhibitor, DrawerItemKind.Exhibitors));
		result.add(createItem(LCIDString.getString("DRAWER.MAPS"), R.drawable.drawer_map, DrawerItemKind.Maps));
		if (fairData.events.size() != 0)
			result.add(createItem(LCIDString.getString("DRAWER.EVENTS"), R.drawable.drawer_event, DrawerItemKind.Events));
		if (fairData.conferences.size() != 0)
			result.add(createItem(LCIDString.getString("DRAWER.CONFERENCES"), R.drawable.drawer_conference, DrawerItemKind.Conferences));
		if (fairData.categories1.size() != 0)
			result.add(createItem(LCIDString.getString("CATEGORIES1.TITLE"), R.drawable.drawer_categories1, DrawerItemKind.Categories1));
		if (fairData.categories2.size() != 0)
			result.add(createItem(LCIDString.getString("CATEGORIES2.TITLE"), R.drawable.drawer_categories2, DrawerItemKind.Categories2));
		if (fairData.guidedTours.size() != 0)
		    result.add(createItem(LCIDString.getString("DRAWER.GUIDEDTOURS"), R.drawable.drawer_guidedtours, DrawerItemKind.GuidedTours));
        if (fairData.meplanPOIs.size() != 0)
		    result.add(createItem(LCIDString.getString("DRAWER.POIS"), R.drawable.drawer_poi, DrawerItemKind.POIs));
        if (fairData.railwayStations.size() != 0)
		    result.add(createItem(LCIDString.getString("DRAWER.PUBLICTRANSPORT"), R.drawable.drawer_publictransport, DrawerItemKind.PublicTransport));
		if (fairData.visitorInfos.size() != 0)
			result.add(createItem(LCIDString.getString("DRAWER.VISITORINFO"), R.drawable.drawer_visitorinfo, DrawerItemKind.VisitorInfo));
		if (fairData.news.size() != 0)
		    result.add(createItem(LCIDString.getString("DRAWER.NEWS"), R.drawable.drawer_news, DrawerItemKind.News));
	    if (hasJobs())
	        result.add(createItem(LCIDString.getString("DRAWER.JOBS"), R.drawable.drawer_jobs, DrawerItemKind.Jobs));
	    if (hasSocialMedia())
	        result.add(createItem(LCIDString.getString("DRAWER.SOCIALMEDIA"), R.drawable.socialmedia, DrawerItemKind.SocialMedia));
		
		// Web container rows go after all built-in rows, in ascending container ID order.
		addWebFragmentsToResult(result);

		// Must be assigned before orderByCMS, which reads currentItems and then replaces it.
		currentItems = result;
		
        // Without CMS menu items, the fixed order above is kept and no row is dropped.
        if (FairData.getInstance().menuItems.size() > 0) {
            orderByCMS();
        }

    }
	
	private void addWebFragmentsToResult(final ArrayList<TableItem> result) {
		// A fresh map is made here, so after a rebuild, lookups by ID return the fragments created
		// for the current data only.
		webFragmentsById = new TreeMap<String, WebFragment>();

		ArrayList<String> webContainerIds = new ArrayList<String>(FairData.getInstance().webContainersById.keySet());
		// Sorting the IDs gives the web rows a stable order that does not depend on how the
		// container map iterates.
		Collections.sort(webContainerIds);
		for (String key : webContainerIds) {
			GeoItem item = FairData.getInstance().webContainersById.get(key);
			String content = item.getProperty("CONTENT");
			String urlString = item.getProperty("URL");
			String name = item.getProperty("NAME");
			String logo = item.getProperty("OVERVIEWLOGO");

			// create web fragment
			WebFragment wf = new WebFragment(name, urlString, content);
			// Each fragment is built once per rebuild and reused on every click of its row,
			// through findOrCreateFragment.
			webFragmentsById.put(key, wf);
			
			// add table entry
			TableItem tableItem = new TableItem(TableItemKind.DrawerItem, DrawerItemKind.WebContainer);
			tableItem.add(TableItemProperty.DrawerItem_Headline, name);
			// Web rows carry a logo URL, while built-in rows from createItem carry a drawable
			// resource ID.
			tableItem.add(TableItemProperty.DrawerItem_ImageURL, logo);
			// The container ID stored on the row is what onItemClicked and orderByCMS use to tie
			// the row back to its fragment and to a CMS menu ID.
			tableItem.add(TableItemProperty.DrawerItem_WebContainerId, key);
			
			result.add(tableItem);
		}
	}

	protected TableItem createItem(String headline, int imageID, DrawerItemKind kind) {
		// The kind is stored as the row's object; onItemClicked and orderByCMS cast it back to
		// DrawerItemKind.
		TableItem result = new TableItem(TableItemKind.DrawerItem, kind);
		result.add(TableItemProperty.DrawerItem_Headline, headline);
		result.add(TableItemProperty.DrawerItem_ImageID, imageID);
		return result;
	}

	protected TableItem createItem(int resId, int imageID, DrawerItemKind kind) {
		// Same as the headline overload, but the headline comes from an Android string resource.
		return createItem(activity.getString(resId), imageID, kind);
	}
	
	/**
	 * Runs from the data-loaded receiver. It rebuilds the rows and hands the new list to the
	 * adapter, so the adapter and currentItems keep matching positions for clicks.
	 */
	protected void onDataLoaded() {
		// fill listDrawerLeft
		createCurrentItems();
		adapter.setItems(currentItems);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Reorders and filters the rows by CMS menu priorities. The first row (Home) stays at the
	 * front; then, for each priority in ascending order, the first row matching that menu item's
	 * ID is appended. Rows that no menu item names are dropped, and an ID that matches no row adds
	 * nothing. Example: rows Home, Exhibitors, Maps, News with menu items MEPLAN_MAP at priority 3
	 * and MEPLAN_NEWS at priority 1 give Home, News, Maps.
	 */
	protected void orderByCMS() {
		ArrayList<TableItem> currentItemsTmp = new ArrayList<TableItem>();
		
		if (currentItems.size() > 0)
			currentItemsTmp.add(currentItems.get(0)); // adding first item for live fragment
		
		// Keyed by priority: when two menu items share a priority, only the later item's ID is
		// kept. Items with a missing or empty PRIORITY are skipped, and a non-numeric one makes
		// Integer.parseInt throw NumberFormatException.
		Map<Integer, String> dict = new TreeMap<Integer, String>();
		Integer prio;
		for(GeoItem item : FairData.getInstance().menuItems) {
			if (item.hasProperty("PRIORITY") && item.getProperty("PRIORITY").length() > 0) {
				prio = Integer.parseInt(item.getProperty("PRIORITY"));
				dict.put(prio, item.getProperty("ID"));
			}
		}
		Integer[] keyArr = dict.keySet().toArray(new Integer[0]);

		List<Integer> keyList = Arrays.asList(keyArr);
		Collections.sort(keyList);
		
		for(Integer prioKey : keyList) {
			String id = dict.get(prioKey);

			// Each ID adds at most one row: the loop stops at the first match.
			for(TableItem tableItem : currentItems) {
				DrawerItemKind drawerItemKind = (DrawerItemKind) tableItem.obj;
				
				// IDs are compared ignoring case. The fixed MEPLAN_ IDs map to built-in kinds, and
				// any other ID can match a web container row whose container ID equals it. No ID
				// maps to Home, so Home appears only through the first row kept above.
				boolean canSet = ((id.equalsIgnoreCase("MEPLAN_EXHIBITOR")
								&& (drawerItemKind == DrawerItemKind.Exhibitors))
							|| (id.equalsIgnoreCase("MEPLAN_MAP")
									&& (drawerItemKind == DrawerItemKind.Maps))
							|| (id.equalsIgnoreCase("MEPLAN_EVENT")
									&& (drawerItemKind == DrawerItemKind.Events))
							|| (id.equalsIgnoreCase("MEPLAN_SESSIONS")
									&& (drawerItemKind == DrawerItemKind.Conferences))
							|| (id.equalsIgnoreCase("MEPLAN_CATEGORYINDEX1")
									&& (drawerItemKind == DrawerItemKind.Categories1))
							|| (id.equalsIgnoreCase("MEPLAN_CATEGORYINDEX2")
									&& (drawerItemKind == DrawerItemKind.Categories2))
							|| (id.equalsIgnoreCase("MEPLAN_GUIDEDTOUR")
						            && (drawerItemKind == DrawerItemKind.GuidedTours))
							|| (id.equalsIgnoreCase("MEPLAN_POI")
							        && (drawerItemKind == DrawerItemKind.POIs))
							|| (id.equalsIgnoreCase("MEPLAN_PUBLICTRANSPORT")
	                                && (drawerItemKind == DrawerItemKind.PublicTransport))
							|| (id.equalsIgnoreCase("MEPLAN_VISITORINFO")
									&& (drawerItemKind == DrawerItemKind.VisitorInfo))
							|| (id.equalsIgnoreCase("MEPLAN_NEWS")
	                                && (drawerItemKind == DrawerItemKind.News))
							|| (id.equalsIgnoreCase("MEPLAN_JOBS")
		                            && (drawerItemKind == DrawerItemKind.Jobs))
							|| (id.equalsIgnoreCase("MEPLAN_SOCIALMEDIA")
								    && (drawerItemKind == DrawerItemKind.SocialMedia))
							|| (id.equalsIgnoreCase("MEPLAN_JOBS")
				                    && (drawerItemKind == DrawerItemKind.Jobs))
				                    
							|| ((drawerItemKind == DrawerItemKind.WebContainer)
										&& (id.equalsIgnoreCase(tableItem.getString(TableItemProperty.DrawerItem_WebContainerId))))
							);
				
				if (canSet) {
					currentItemsTmp.add(tableItem);
					break;
				}
			}
			
		}

		// Rows not placed by a menu priority are gone from the drawer until the next rebuild.
		currentItems = currentItemsTmp;
	}

    public void init() {
		// Must run after the activity's content view holding listDrawerLeft is set; otherwise
		// findViewById finds no list.
		listDrawer = (ListView) activity.findViewById(R.id.listDrawerLeft);		
		listDrawer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				onItemClicked(position);
			}
		});

		// create items
		createCurrentItems();
		// The adapter is given the same list object that currentItems refers to, so click
		// positions match the rows shown.
		adapter = new TableAdapter(activity, currentItems);
		listDrawer.setAdapter(adapter);

		// register broadcast receiver	
		IntentFilter intentFilter = new IntentFilter();
		// The receiver is registered only after the adapter exists, because onDataLoaded calls
		// methods on the adapter.
		intentFilter.addAction("com.calterix.android.meplan.data.ACTION_DATA_LOADED");
		BroadcastReceiver receiver = new BroadcastReceiver() {
		    public void onReceive(Context context, Intent intent) {
		    	onDataLoaded();
		    }
		};
		activity.registerReceiver(receiver, intentFilter);
    }
    
    
    /**
     * Gets the number of conferences for the currently loaded data
     * @return number of conferences of all loaded data
     */
    private int countConferences() {
        int cnt = 0;
        FairData fairData = FairData.getInstance();
        
        if (fairData.conferences.size() == 0) {
            cnt = 0;
        }
        else {
            String lastConf = "";
            String conf;
            // Works on a copy so that sorting does not reorder the shared FairData conferences
            // list.
            ArrayList<GeoItem> conferences = new ArrayList<GeoItem>(fairData.conferences);
            String firstConf = conferences.get(0).getProperty("CONFERENCE");
            // The copy is sorted only when the first item has a CONFERENCE value; otherwise it is
            // counted in its stored order.
            if ((firstConf != null) && (firstConf.length() > 0)) {
                String[] sortKeys = {"CONFERENCE"};
                GeoItemComparator geoItemComparator = new GeoItemComparator(sortKeys);
                geoItemComparator.sort(conferences);
            }
            Iterator<GeoItem> iterator = conferences.iterator();
            while (iterator.hasNext()) {
                GeoItem item = iterator.next();
                conf = item.getProperty("CONFERENCE");
                // Counts changes of value between consecutive items, ignoring case. Null or empty
                // values are skipped and do not reset lastConf.
                if ((conf != null) && (conf.length() != 0) && !conf.equalsIgnoreCase(lastConf)) {
                    cnt++;
                    lastConf = conf;
                }
            }
        }

        return cnt;
    }
    
    /**
     * Gets the number of conferences for given event items
     * @param items list of event items
     * @return number of conferences for given event items
     */
    public static int countOfConferences(List<GeoItem> items) {
        int cnt;
        if (items.size() == 0) {
            cnt = 0;
        }
        else {
            cnt = 0;
            String lastConf = "";
            String conf;
            ArrayList<GeoItem> conferences = new ArrayList<GeoItem>();
            // The sort works on a copy, so the caller's list keeps its order.
            conferences.addAll(items);

            String[] sortKeys;
            sortKeys = new String[] {"CONFERENCE"};
            GeoItemComparator geoItemComparator = new GeoItemComparator(sortKeys);
            geoItemComparator.sort(conferences);
            
            Iterator<GeoItem> iterator = conferences.iterator();
            while (iterator.hasNext()) {
                GeoItem item = iterator.next();
                conf = item.getProperty("CONFERENCE");
                // Counts distinct CONFERENCE values, relying on the sort to place equal values
                // next to each other. Example: A, B, A sorts to A, A, B; the count rises at the
                // first A and at B, giving 2. Null or empty values are skipped, and an empty list
                // returns 0.
                if ((conf != null) && (conf.length() != 0) && !conf.equalsIgnoreCase(lastConf)) {
                    cnt++;
                    lastConf = conf;
                }
            }
        }

        return cnt;
    }

    /**
     * Gets the number of sub conferences for given event items
     * @param items list of event items
     * @return number of sub conferences for given event items
     */
    public static int countOfSubConferences(List<GeoItem> items) {
        int cnt;
        if (items.size() == 0) {
            cnt = 0;
        }
        else {
            cnt = 0;
            String lastConf = "";
            String conf;
            ArrayList<GeoItem> conferences = new ArrayList<GeoItem>();
            conferences.addAll(items);

            String[] sortKeys;
            sortKeys = new String[] {"SUBCONFERENCE"};
            GeoItemComparator geoItemComparator = new GeoItemComparator(sortKeys);
            geoItemComparator.sort(conferences);
            
            Iterator<GeoItem> iterator = conferences.iterator();
            while (iterator.hasNext()) {
                GeoItem item = iterator.next();
                // Same change-counting rule as countOfConferences, applied to SUBCONFERENCE after
                // sorting by that key.
                conf = item.getProperty("SUBCONFERENCE");
                if ((conf != null) && (conf.length() != 0) && !conf.equalsIgnoreCase(lastConf)) {
                    cnt++;
                    lastConf = conf;
                }
            }
        }

        return cnt;
    }
    
    /**
     * Gets the number of conference days for given event items
     * @param items list of event items
     * @return number of conference days for given event items
     */
    public static int countOfConferenceDays(List<GeoItem> items) {
        int cnt;
        if (items.size() == 0) {
            cnt = 0;
        }
        else {
            cnt = 0;
            String lastDate = "";
            String startTime;
            ArrayList<GeoItem> conferences = new ArrayList<GeoItem>();
            conferences.addAll(items);

            String[] sortKeys;
            sortKeys = new String[] {"TS_START_EVENT_TIME"};
            GeoItemComparator geoItemComparator = new GeoItemComparator(sortKeys);
            geoItemComparator.sort(conferences);
            
            Iterator<GeoItem> iterator = conferences.iterator();
            while (iterator.hasNext()) {
                GeoItem item = iterator.next();
                startTime = item.getProperty("TS_START_EVENT_TIME");
                // The day key is the first eight characters of TS_START_EVENT_TIME, so sessions
                // sharing that prefix count as one day. A non-empty value shorter than eight
                // characters makes substring throw StringIndexOutOfBoundsException.
                if ((startTime != null) && (startTime.length() != 0) && !startTime.substring(0, 8).equalsIgnoreCase(lastDate)) {
                    cnt++;
                    lastDate = startTime.substring(0, 8);
                }
            }
        }

        return cnt;
    }
    
    /**
     * Finds a fragment for given drawerItemKind that is already known to the
     * fragment manager or creates a new Fragment. If no fragment found or created, returns null
     * @param drawerItemKind
     * @param webContainerId
     * @return FairFragment or null if not created
     */
    protected FairFragment findOrCreateFragment(DrawerItemKind drawerItemKind, String webContainerId) {
        FairFragment result = null;
        
        FairData fairData = FairData.getInstance();
        
        // The fragment manager is used only to look up an existing LiveFragment.
        FragmentManager fm = MainActivity.getInstance().getMyFragmentManager();
        
        if (drawerItemKind == DrawerItemKind.Home) {
            final String tag = "com.calterix.android.meplan.live.LiveFragment";
            // Home reuses the LiveFragment already registered under its class-name tag. Every
            // other kind except web containers gets a new fragment on each call.
            result = (FairFragment) fm.findFragmentByTag(tag);
            if (result == null)
            	result = new LiveFragment();
        } else if (drawerItemKind == DrawerItemKind.Exhibitors) {
            result = new ExhibitorCollectionFragment(LCIDString.getString("EXHIBITORS.TITLE"));
        } else if (drawerItemKind == DrawerItemKind.Maps) {
        	result = new MapFragment(LCIDString.getString("MAP.TITLE"));
        } else if (drawerItemKind == DrawerItemKind.Events) {
        	// Events show as a day-based timetable when the timetable is enabled, otherwise as
        	// grouped events.
        	if (TimeTableTools.isTimeTableEnabled())
        		result = new EventDayCollectionFragment(LCIDString.getString("EVENTS.TITLE"), "MEPLAN_EVENT", FairData.getInstance().events);
        	else
        		result = new EventGroupCollectionFragment(LCIDString.getString("EVENTS.TITLE"));
        } else if (drawerItemKind == DrawerItemKind.Conferences) {
            // The conference view is chosen by the first count above one. Several conferences give
            // a conference list; one conference with several sub conferences gives a
            // sub-conference list; several days give a day list; otherwise a single timetable is
            // shown. Example: all items have CONFERENCE X and SUBCONFERENCE a or b, so the counts
            // are 1 and 2, giving SubConferenceCollectionFragment titled with X.
            if (countOfConferences(fairData.conferences) > 1) {
                result = new ConferenceCollectionFragment(LCIDString.getString("DRAWER.CONFERENCES"));
            }
            else if (countOfSubConferences(fairData.conferences) > 1) {
                String conferenceName = "";
                if (fairData.conferences.size() > 0) {
                    GeoItem firstItem = fairData.conferences.get(0);
                    if (firstItem.hasProperty("CONFERENCE")) {
                        conferenceName = firstItem.getProperty("CONFERENCE");
                    }
                }
                result = new SubConferenceCollectionFragment(LCIDString.getString("DRAWER.CONFERENCES"), conferenceName);
            }
            else if (countOfConferenceDays(fairData.conferences) > 1) {
                result = new EventDayCollectionFragment(LCIDString.getString("DRAWER.CONFERENCES"), "MEPLAN_SESSIONS", fairData.conferences);
            }
            else {
                // get(0) needs a non-empty list; the Conferences row is only built when
                // conferences is non-empty.
                GeoItem firstItem = fairData.conferences.get(0);
                String dateStr = "";
                if (firstItem.hasProperty("TS_START_EVENT_TIME")) {
                    dateStr = firstItem.getProperty("TS_START_EVENT_TIME");
                    // Reads the first eight characters as four year, two month and two day digits
                    // and emits them as day,month,year joined by commas. dateStr stays empty when
                    // the first item has no start time.
                    dateStr = dateStr.substring(6,8) + "," + dateStr.substring(4, 6) + "," + dateStr.substring(0, 4);
                }
                
                result = new TimeTableFragment(dateStr, fairData.conferences);
            }
        } else if (drawerItemKind == DrawerItemKind.Categories1) {
        	CategoryCollectionFragment cf = new CategoryCollectionFragment(LCIDString.getString("CATEGORIES1.TITLE"), CategorySource.Categories1);
        	// Both category views are set to their root categories before being returned.
        	cf.setRootCategories();
        	result = cf;
        } else if (drawerItemKind == DrawerItemKind.Categories2) {
        	CategoryCollectionFragment cf = new CategoryCollectionFragment(LCIDString.getString("CATEGORIES2.TITLE"), CategorySource.Categories2);
        	cf.setRootCategories();
        	result = cf;
        } else if (drawerItemKind == DrawerItemKind.GuidedTours) {
            result = new GuidedToursFragment();
        } else if (drawerItemKind == DrawerItemKind.POIs) {
            result = new POICategoryCollectionFragment(LCIDString.getString("POIS.TITLE"));
        } else if (drawerItemKind == DrawerItemKind.PublicTransport) {
            result = new PublicTransportCollectionFragment(LCIDString.getString("DRAWER.PUBLICTRANSPORT"));
        } else if (drawerItemKind == DrawerItemKind.VisitorInfo) {
            result = new MoreFragment();
        } else if (drawerItemKind == DrawerItemKind.News) {
            result = new NewsCollectionFragment(LCIDString.getString("NEWS.TITLE"));
        } else if (drawerItemKind == DrawerItemKind.Jobs) {
            result = new JobsFragment(LCIDString.getString("DRAWER.JOBS"));
        } else if (drawerItemKind == DrawerItemKind.SocialMedia) {
            result = new SocialMediaCollectionFragment();
        } else if ((drawerItemKind == DrawerItemKind.WebContainer) && (webContainerId != null)) {
            // Returns the cached fragment from the last createCurrentItems. A null or unknown
            // container ID leaves the result null.
            if (webFragmentsById.containsKey(webContainerId)) {
				result = webFragmentsById.get(webContainerId);
            }
        }
        
        // Null for ShareApp and any kind without a branch; the caller then leaves the current
        // fragment in place.
        return result;
    }
	
	protected void onItemClicked(int position) {
		
        // The rating popup check and the exhibitor index flag reset happen on every click, before
        // the row kind is examined.
        MainActivity.showRatingPopupIfNeeded();
        ExhibitorTools.isIndexMenuDisabled = false;

        // position indexes currentItems, which is valid because the adapter holds the same list.
        TableItem tableItem = currentItems.get(position);
		if (tableItem.itemKind == TableItemKind.DrawerItem) {
			DrawerItemKind drawerItemKind = (DrawerItemKind) tableItem.obj;
			
            // Share opens the system chooser. findOrCreateFragment has no ShareApp branch and
            // returns null, so no fragment switch follows.
            if (drawerItemKind == DrawerItemKind.ShareApp)
            {
            	shareApp();
            }

            String webContainerId = null;
            if (drawerItemKind == DrawerItemKind.WebContainer) {
                webContainerId = tableItem.getString(TableItemProperty.DrawerItem_WebContainerId);
            }
		    
		    FairFragment fragment = findOrCreateFragment(drawerItemKind, webContainerId);

		    // Only a non-null fragment is switched to; the action bar title then follows that
		    // fragment's title.
		    if (fragment != null) {
		        DrawerTools.switchToFragment(listDrawer, listDrawer, position, fragment);

		        activity.getActionBar().setTitle(fragment.getTitle());
		    }

		}
		
	}
	
    /**
     * Share application via installed sharing handler
     */
    private void shareApp() {
    	// The shared message is the localized share text, a space, and a store link; the subject
    	// and chooser title are localized too.
    	String txt = LCIDString.getString("APP.SHARE.TEXT") + " "
    			+ "https://store.example/apps/developer?id=EXAMPLE_DEVELOPER&hl=de";

        // ACTION_SEND with type text/plain lets any installed app that accepts plain text appear
        // in the chooser. The chooser is started from the MainActivity singleton rather than from
        // the host activity.
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, LCIDString.getString("APP.SHARE.SUBJECT"));
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, txt);
        MainActivity.getInstance().startActivity(Intent.createChooser(sharingIntent, LCIDString.getString("APP.SHARE.MENUITEM")));         
    }


    /**
     * Returns the WebFragment for given id or null if no 
     * WebFragment found for given id.
     * 
     * @param id Id of WebContainer
     * @return WebFragment for given id or null
     */
    public WebFragment getWebFragmentForId(String id) {
        // Returns null for unknown IDs. The map is replaced on each rebuild, so only fragments
        // from the current data load are returned.
        WebFragment result = null;
        if (webFragmentsById.containsKey(id))
            result = webFragmentsById.get(id);
        
        return result;
    }

}
