/*
 * Shows the user's favorites of one POI kind as a sectioned list, grouped either by the first
 * letter of the name or by event date. createCurrentItems reads the shared FairData favorites and
 * poiByUID, filters and sorts them, and puts a section header or a separator before each item row.
 * The initial view build, a tab change and a favorites-changed broadcast all rebuild currentItems
 * and hand the new list to the adapter. Clicks index into currentItems, so that list must always
 * be the one the adapter shows. The receiver registered in onCreateView is unregistered in
 * onDestroyView.
 */
package com.calterix.android.meplan.favorites;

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
import com.calterix.android.meplan.data.FairData;
import com.calterix.android.meplan.data.GeoItemTools;
import com.calterix.android.meplan.data.LCIDString;
import com.calterix.android.meplan.events.EventTools;
import com.calterix.android.meplan.fragments.FairFragment;
import com.calterix.android.meplan.general.ITabBarListener;
import com.calterix.android.meplan.general.TabBarCtrl;
import com.calterix.android.meplan.tableview.TableAdapter;
import com.calterix.android.meplan.tableview.TableItem;
import com.calterix.android.meplan.tableview.TableItemKind;
import com.calterix.android.meplan.tableview.TableItemProperty;
import com.calterix.android.meplan.tableview.TableItemTools;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.TreeMap;
import java.util.UUID;

@SuppressLint("ValidFragment")
public class FavoriteEventsFragment extends FairFragment implements ITabBarListener{
	
	/**
	 * Returned unchanged as the tab title.
	 */
	private final String fragmentDisplayName; 	
    private View rootView;
    private ListView listItems;
    private TableAdapter adapter;
    /**
     * Must be non-null; an empty string keeps favorites of any kind, but only those whose UID is
     * in poiByUID.
     */
    private final String poiKind;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Starts as NameAZ, which is the first tab added in initTabs.
     */
    private FavoriteEventGroupKind groupKind = FavoriteEventGroupKind.NameAZ;
    /**
     * Rows currently in the adapter; onItemClicked looks rows up here by list position.
     */
    private ArrayList<TableItem> currentItems=null;
    
    public FavoriteEventsFragment(String fragmentDisplayName, String poiKind) {
	    super(R.id.fragmentFavoriteEvents, fragmentDisplayName);
	    this.poiKind = poiKind;
	    this.fragmentDisplayName = fragmentDisplayName;
    }
    
	@Override
	public String getTitle(Context context) {
		return fragmentDisplayName;
	}

	/**
	 * Date mode uses the item's event date text, upper-cased. Otherwise it uses the upper-cased
	 * first character of NAME, so "expo talk" gives "E" and an empty name is filed under "A".
	 */
	private String getSectionName(GeoItem item){
		String result;
		
		if(groupKind==FavoriteEventGroupKind.Date){
			try {
				result = EventTools.getDateStringForGeoItem(item).toUpperCase();
			} catch (ParseException e) {
				Log.w(FavoriteEventsFragment.class.getSimpleName(),"getSectionName: ParseException in getDateStringForGeoItem");
				result = "TODO CMS EventDate... missing";
			}
		}else{
			String name = item.getProperty("NAME").toUpperCase();
			if(name.length()==0){
				result="A";
			} else{
				result = name.substring(0,1);
			}
		}
		
		return result;
	}
	
	/**
	 * Items without a KIND are skipped. A non-empty poiKind keeps kinds that match it, ignoring
	 * case.
	 */
	protected  ArrayList<TableItem> createCurrentItems(){
		
		ArrayList<TableItem> result =  new ArrayList<TableItem>();
		
		TreeMap<UUID, GeoItem>poiByUID = FairData.getInstance().poiByUID; 
		
		ArrayList<GeoItem> geoItems = FairData.getInstance().favorites; 
		
		// Favoriten der passenden Art
		ArrayList<GeoItem> exhibitorItems = new ArrayList<GeoItem>();
		for(GeoItem geoItem : geoItems){					
			final String kind = geoItem.getProperty("KIND"); 
			if(kind!=null){		
				if(poiKind.length()==0 || kind.equalsIgnoreCase(poiKind)){							    
				    	if(poiKind.length()==0 && poiByUID.containsKey((geoItem.getUid()))==false){
				    		//nicht am meinem stand, dann eher auslassen 
				    	} else{
				    			exhibitorItems.add(geoItem);					    			
				    	}				    		
				    }							
				}		
		}

		// Because this starts empty, the first item opens a section unless its own section name is
		// empty.
		String lastSectionName="";
		
		// Only event and session kinds are sorted; other kinds keep favorites order, so a section
		// name can recur and get a second header.
		if("MEPLAN_EVENT".equals(poiKind) ||
				"MEPLAN_SESSIONS".equals(poiKind)){
			
			if(groupKind==FavoriteEventGroupKind.Date){
				// Sorting by SORTSTART and then NAME keeps items that fall on the same date next
				// to each other, under a single date header.
				GeoItemComparator poiComparator = new GeoItemComparator(new String[]{"SORTSTART", "NAME"});
				poiComparator.sort(exhibitorItems);
			} else{
				GeoItemComparator poiComparator = new GeoItemComparator(new String[]{"NAME"});
				poiComparator.sort(exhibitorItems);
			}			
		}
		
		for(GeoItem poi : exhibitorItems){
			String sectionName = getSectionName(poi); 
			// Case is ignored. For names "Alpha", "avocado", "Beta" the rows are header A, Alpha,
			// separator, avocado, header B, Beta.
			if(lastSectionName.equalsIgnoreCase(sectionName)==false){
				lastSectionName = sectionName;
				TableItem sectionItem = TableItemTools.createListSection(sectionName);
				
				result.add(sectionItem);
			}else{
				result.add(TableItemTools.createSeparator());
			}
			TableItem item = new TableItem(TableItemKind.POI,poi);
			// Each POI row also carries its section name.
			item.add(TableItemProperty.SectionIndicator, sectionName);
			
			result.add(item);
		}

		return result;
	}
	
	/**
	 * Needs the adapter, which exists before the receiver that calls this is registered.
	 */
	protected void onFavoritesChanged(){
		currentItems= createCurrentItems();
		adapter.setItems(currentItems);
		adapter.notifyDataSetChanged();
	}
		
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_favorite_events, container, false);
        // The shared MainActivity instance is the context for the adapter.
        MainActivity activity = MainActivity.getInstance();
        
        // Tabs are set up before the adapter exists, and onTabSelected ignores calls until then.
        initTabs();
        
        listItems = (ListView) rootView.findViewById(R.id.listItems);
        listItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onItemClicked(position);
				
			}});
        
        currentItems= createCurrentItems();
        
       
		adapter = new TableAdapter(activity, currentItems);
        listItems.setAdapter(adapter);
        
        
        // This is the same action string that FavoriteTools.fireFavoritesChanged broadcasts.
        IntentFilter intentFilter = new IntentFilter();
        String favoritesChanged = "com.calterix.android.meplan.data.ACTION_FAVORITES_CHANGED";
        intentFilter.addAction(favoritesChanged);
        broadcastReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				onFavoritesChanged();				
			}
		};
		
		// Registered on the hosting activity; onDestroyView unregisters it from the same activity.
		getActivity().registerReceiver(broadcastReceiver, intentFilter);
        
        
        return rootView;
    }
	
	/**
	 * Header and separator rows have no GeoItem and are ignored. GeoItem rows are cast to
	 * GeoPosItem, which GeoItemTools.showDetails receives.
	 */
	protected void onItemClicked(int position) {
		
		TableItem tableItem = currentItems.get(position);
		if(tableItem.obj!=null){
			if(tableItem.obj instanceof GeoItem){
				GeoPosItem clickedItem = (GeoPosItem)tableItem.obj;
				
				// The tracking category is fixed text; action and label are both the item name
				// followed by the category in parentheses.
				final String category = "Gemerkter Austeller in den Favoriten";
				String exhibitorStr = clickedItem.getProperty("NAME");
				String actionStr = exhibitorStr + " (" + category + ")";
				String labelStr = actionStr;
				MainActivity.trackEvent(category, actionStr, labelStr);
				
				GeoItemTools.showDetails(clickedItem);
			}
		}
		
		
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		try{
			// Any failure while unregistering is only logged, so tearing down the view goes on.
			getActivity().unregisterReceiver(broadcastReceiver);
		} catch(Throwable t){
			Log.e("onDestroyView", "Exception with unregisterReceiver",t);
		}
	}

	/**
	 * The tag is the enum value given to tabBar.add in initTabs. The list is regrouped only once
	 * the adapter exists.
	 */
	@Override
	public void onTabSelected(Object tag) {
		
		if(adapter!=null){
			groupKind = (FavoriteEventGroupKind) tag;
			
			currentItems= createCurrentItems();
			adapter.setItems(currentItems);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Tabs are added in order NameAZ, then Date, with labels from LCIDString keys.
	 */
	public void initTabs(){
		// Tabs
		TabBarCtrl tabBar = (TabBarCtrl)rootView.findViewById(R.id.tabBarCtrl);
		tabBar.setListener(this);
		tabBar.add(LCIDString.getString("EXHIBITORS.SORT.A_Z"), FavoriteEventGroupKind.NameAZ);
		tabBar.add(LCIDString.getString("EVENTDETAILS.DATE"), FavoriteEventGroupKind.Date);
	}
}
