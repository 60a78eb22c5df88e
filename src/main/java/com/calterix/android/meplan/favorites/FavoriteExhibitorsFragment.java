/*
 * Shows the user's favorite exhibitors of one POI kind as a sectioned list, grouped by the first
 * letter of the sort name or by hall. createCurrentItems reads the shared FairData favorites and
 * poiByUID, filters them by kind and writes a SORTNAMEORNAME property onto every kept item. It
 * then sorts the items and puts a section header or a separator before each exhibitor row. The
 * view build, a tab change and a favorites-changed broadcast each rebuild currentItems and push it
 * to the adapter; clicks index that same list. The receiver registered in onCreateView is
 * unregistered in onDestroyView.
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
import com.calterix.android.meplan.exhibitors.ExhibitorGroupKind;
import com.calterix.android.meplan.fragments.FairFragment;
import com.calterix.android.meplan.general.ITabBarListener;
import com.calterix.android.meplan.general.TabBarCtrl;
import com.calterix.android.meplan.tableview.TableAdapter;
import com.calterix.android.meplan.tableview.TableItem;
import com.calterix.android.meplan.tableview.TableItemKind;
import com.calterix.android.meplan.tableview.TableItemProperty;
import com.calterix.android.meplan.tableview.TableItemTools;

import java.util.ArrayList;
import java.util.TreeMap;
import java.util.UUID;

@SuppressLint("ValidFragment")
public class FavoriteExhibitorsFragment extends FairFragment implements ITabBarListener{
	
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
    
    private  BroadcastReceiver broadcastReceiver;
   
    
    /**
     * Starts as AZ, which is the first tab added in initTabs.
     */
    private ExhibitorGroupKind groupKind = ExhibitorGroupKind.AZ;
    
    /**
     * Rows currently in the adapter; onItemClicked looks rows up here by list position.
     */
    private ArrayList<TableItem>currentItems=null;
    
    public FavoriteExhibitorsFragment(String fragmentDisplayName, String poiKind) {
	    super(R.id.fragmentFavoriteExhibitors, fragmentDisplayName);
	    this.poiKind = poiKind;
	    	    
	    this.fragmentDisplayName = fragmentDisplayName;
    }
	
	@Override
	public String getTitle(Context context) {
		return fragmentDisplayName;
	}

	/**
	 * Hall mode uses the upper-cased HALL value as the whole section name. Otherwise it uses the
	 * first upper-cased character of SORTNAMEORNAME, so it relies on addPropertySortnameOrName
	 * having run; an empty name goes under "A".
	 */
	private String getSectionName(GeoItem item){
		String result;
		
		if(groupKind==ExhibitorGroupKind.Hall){
			result = item.getProperty("HALL").toUpperCase();
		}else{
			String name = item.getProperty("SORTNAMEORNAME").toUpperCase();
			if(name.length()==0){
				result="A";
			} else{
				result = name.substring(0,1);
			}			
		}
		
		return result;
	}
	
	/**
	 * Keeps only exhibitors that have FEATURED set to "true" in any case. Items without the
	 * property are left out, and the order is kept.
	 */
	protected  ArrayList<GeoItem> getFeatured(final ArrayList<GeoItem> _exhibitorItems){
		ArrayList<GeoItem> result = new ArrayList<GeoItem>();		
		for(GeoItem exhibitor:_exhibitorItems){
			if(exhibitor.hasProperty("FEATURED")){
				final String featured = exhibitor.getProperty("FEATURED");
				if(featured.equalsIgnoreCase("TRUE")){
					result.add(exhibitor);
				}			
			} 
		}		
		return result;
	}
	
	/**
	 * This changes the shared favorite items themselves. A non-empty SORTNAME wins over NAME; for
	 * example SORTNAME "Meyer" with NAME "Dr. Meyer GmbH" stores "Meyer", while an empty SORTNAME
	 * falls back to NAME.
	 */
	protected void addPropertySortnameOrName(final ArrayList<GeoItem> _exhibitorItems){
		for(GeoItem poiItem: _exhibitorItems){		
			String sortnameOrName=poiItem.getProperty("NAME");
			if(poiItem.hasProperty("SORTNAME")){
				String sortName = poiItem.getProperty("SORTNAME");
				if(sortName.length()>0){
					sortnameOrName = sortName;
				}
			}
			poiItem.addProperty("SORTNAMEORNAME", sortnameOrName);
		}
	}
	
	protected  ArrayList<TableItem> createCurrentItems(){
		
		ArrayList<TableItem> result =  new ArrayList<TableItem>();
		
		TreeMap<UUID, GeoItem>poiByUID = FairData.getInstance().poiByUID; 
		
		ArrayList<GeoItem> geoItems = FairData.getInstance().favorites; 
		
		// Favoriten der passenden Art
		ArrayList<GeoItem> exhibitorItems = new ArrayList<GeoItem>();
		// Items without a KIND are skipped. A non-empty poiKind keeps kinds that match it,
		// ignoring case.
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

		// wenn ein custom SORTNAME dann bevorzugen
		addPropertySortnameOrName(exhibitorItems); 
				
		// Because this starts empty, the first item always opens a section unless its section name
		// is empty.
		String lastSectionName="";
		
		// Exhibitors are sorted in both modes, so each section is one contiguous block. Hall mode
		// sorts by HALL and then by sort name within the hall.
		if(groupKind==ExhibitorGroupKind.Hall){
			GeoItemComparator poiComparator = new GeoItemComparator(new String[]{"HALL", "SORTNAMEORNAME"});
			poiComparator.sort(exhibitorItems);
		} else{
			GeoItemComparator poiComparator = new GeoItemComparator(new String[]{"SORTNAMEORNAME"});
			poiComparator.sort(exhibitorItems);
		}
		
		for(GeoItem poi : exhibitorItems){
			String sectionName = getSectionName(poi); 
			// Case is ignored. Halls "3", "3", "4" give header 3, item, separator, item, header 4,
			// item.
			if(lastSectionName.equalsIgnoreCase(sectionName)==false){
				lastSectionName = sectionName;
				TableItem sectionItem = TableItemTools.createListSection(sectionName);
				
				result.add(sectionItem);
			}else{
				result.add(TableItemTools.createSeparator());
			}
			// These rows use the Exhibitor kind and carry their section name.
			TableItem item = new TableItem(TableItemKind.Exhibitor,poi);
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
        rootView = inflater.inflate(R.layout.fragment_favorite_exhibitors, container, false);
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
					onFavoritesChanged();				}
			};
			
			// Registered on the hosting activity; onDestroyView unregisters it from the same
			// activity.
			getActivity().registerReceiver(broadcastReceiver, intentFilter);
        
	        
	        
        
        return rootView;
    }
	
	/**
	 * Header and separator rows have no GeoItem and are ignored. GeoItem rows are cast to
	 * GeoPosItem for tracking and for showing details.
	 */
	protected void onItemClicked(int position) {
		
		TableItem tableItem = currentItems.get(position);
		if(tableItem.obj!=null){
			if(tableItem.obj instanceof GeoItem){
				GeoPosItem clickedItem = (GeoPosItem)tableItem.obj;
				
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

	@Override
	public void onTabSelected(Object tag) {
		if(adapter!=null){
			groupKind = (ExhibitorGroupKind) tag;
			
			currentItems= createCurrentItems();
			adapter.setItems(currentItems);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Tabs are added in order AZ, then Hall, with labels from LCIDString keys.
	 */
	public void initTabs(){
		// Tabs
		TabBarCtrl tabBar = (TabBarCtrl)rootView.findViewById(R.id.tabBarCtrl);
		tabBar.setListener(this);
		tabBar.add(LCIDString.getString("EXHIBITORS.SORT.A_Z"), ExhibitorGroupKind.AZ);
		tabBar.add(LCIDString.getString("EXHIBITORS.SORT.HALLS"), ExhibitorGroupKind.Hall);
	}
}
