/*
 * Lists the user's favorites as a sorted table with a separator row after each entry, and rebuilds
 * the table when a favorites-changed broadcast arrives. createCurrentItems filters FairData's
 * favorites by the configured kind and builds the rows. onCreateView hands those rows to a
 * TableAdapter and registers the receiver, which onDestroyView unregisters. currentItems is shared
 * by the adapter and the click handler, so list positions index straight into it, separators
 * included.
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
import com.calterix.android.geoitems.GeoPosItem;
import com.calterix.android.meplan.MainActivity;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.FairData;
import com.calterix.android.meplan.data.GeoItemTools;
import com.calterix.android.meplan.fragments.FairFragment;
import com.calterix.android.meplan.tableview.TableAdapter;
import com.calterix.android.meplan.tableview.TableItem;
import com.calterix.android.meplan.tableview.TableItemComparator;
import com.calterix.android.meplan.tableview.TableItemKind;
import com.calterix.android.meplan.tableview.TableItemProperty;
import com.calterix.android.meplan.tableview.TableItemTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.TreeMap;
import java.util.UUID;

@SuppressLint("ValidFragment")
public class FavoritesFragment extends FairFragment {
	/**
	 * Kind filter: an empty string shows favorites of every kind, but only those whose UID is also
	 * in FairData.poiByUID.
	 */
	private final String poiKind;
	
    private View rootView;
	private ListView listItems;

    private ArrayList<TableItem> currentItems = null;
    private TableAdapter adapter;

    private final String fragmentDisplayName;
    
	public FavoritesFragment(String fragmentDisplayName, String kind) {
		super(R.id.fragmentFavorites, fragmentDisplayName);
        this.poiKind = kind;
        this.fragmentDisplayName = fragmentDisplayName;
	}
	
	@Override
	public String getTitle(Context context) {
	    return fragmentDisplayName;
	}
        
    /**
     * Builds rows from FairData.favorites, and a null favorites list yields an empty result.
     * Favorites without a KIND property are always skipped.
     */
    protected ArrayList<TableItem> createCurrentItems() {
        TreeMap<UUID, GeoItem> poiByUID = FairData.getInstance().poiByUID;

        ArrayList<TableItem> tempResult = new ArrayList<>();
        ArrayList<GeoItem> geoItems = FairData.getInstance().favorites;
        if (geoItems != null)
        	for (GeoItem geoItem : geoItems) {
        		String kind = geoItem.getProperty("KIND");
                
                // With poiKind empty, the second clause passes and the third requires the UID to
                // be in poiByUID. With poiKind set, the kind must match case-insensitively and
                // poiByUID is not consulted. Example: for poiKind "MEPLAN_STAND", a favorite of
                // kind "meplan_stand" passes even when its UID is absent from poiByUID.
                if (kind != null && 
                	((poiKind.length() == 0) || (kind.equalsIgnoreCase(poiKind))) && //ok, full list or this kind accepted
                	((poiKind.length() != 0) || (poiByUID.containsKey(geoItem.getUid())))) {//is poi, so active (if not kind)
    				
                	// Both category index kinds become Category rows and every other accepted kind
                	// becomes a POI row; either way the Sort property drives the ordering below.
                	if (kind.equalsIgnoreCase("MEPLAN_CATEGORYINDEX1") ||
                		kind.equalsIgnoreCase("MEPLAN_CATEGORYINDEX2")) {
                		
            			TableItem tableItem = new TableItem(TableItemKind.Category, geoItem);
            			tableItem.add(TableItemProperty.Sort, GeoItemTools.getSortName(geoItem));
            			tempResult.add(tableItem);
            			
                	}
                	else {
            		
    				
        				TableItem tableItem = new TableItem(TableItemKind.POI, geoItem);
        				tableItem.add(TableItemProperty.Sort, GeoItemTools.getSortName(geoItem));
        				tempResult.add(tableItem);
            		}
    			}
            }
        Collections.sort(tempResult, new TableItemComparator(new TableItemProperty[]{TableItemProperty.Sort}));
            	        
        // tempResult ergibt alphabetisch sortierte Liste
        // nun einfügen der Separatoren

        ArrayList<TableItem> result = new ArrayList<>();

        // Separators are inserted only after sorting, so they take no part in the comparison. n
        // entries give 2n rows, with entries at even positions and a separator after each one,
        // including the last.
        for (TableItem item : tempResult) {
            result.add(item);
            result.add(TableItemTools.createSeparator());
        }
        	        
        return result;
    }

	/**
	 * Rebuilds the rows and gives the new list to the existing adapter; onCreateView creates the
	 * adapter before it registers the receiver that calls this.
	 */
	protected void onFavoritesChanged() {
        currentItems = createCurrentItems();
        
        adapter.setItems(currentItems);
        adapter.notifyDataSetChanged();
	}
	
	private BroadcastReceiver broadcastReceiver;
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_favorites, container, false);
		
		MainActivity mainActivity = MainActivity.getInstance();

		this.listItems = (ListView)rootView.findViewById(R.id.listItems);
		this.listItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FavoritesFragment.this.onItemClicked(position);
			}
		});
		
        currentItems = createCurrentItems();
        
        adapter = new TableAdapter(mainActivity, currentItems);

        this.listItems.setAdapter(adapter);

	    IntentFilter intentFilter = new IntentFilter();
	    intentFilter.addAction("com.calterix.android.meplan.data.ACTION_FAVORITES_CHANGED");
		
	    broadcastReceiver = new BroadcastReceiver() {
			
            @Override
            public void onReceive(Context context, Intent intent) {
                FavoritesFragment.this.onFavoritesChanged();
            }
	    }; 
	    // Registered once per created view and released in onDestroyView.
	    getActivity().registerReceiver(broadcastReceiver, intentFilter);
	    
		return this.rootView;
	}
	
	/**
	 * position comes from the ListView and indexes currentItems with separators included; rows
	 * whose obj is not a GeoItem do nothing.
	 */
	protected void onItemClicked(int position) {
        TableItem tableItem = currentItems.get(position);
        
        if ((tableItem.obj != null) && (tableItem.obj instanceof GeoItem)) {
			
			GeoPosItem poi = (GeoPosItem)tableItem.obj;
			GeoItemTools.showDetails(poi);
		}		
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A failure while unregistering is logged and swallowed so view teardown continues.
		try {
			getActivity().unregisterReceiver(broadcastReceiver);
		}
		catch (Throwable t) {
		    Log.e("onDestroyView", "Exception with unregisterReceiver", t);
		}
	}

}
