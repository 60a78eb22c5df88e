/*
 * Shows the fair's events as a list of group rows, one per category, start day or location, each
 * followed by a separator row. createCurrentItems buckets the events by the key getGroup gives for
 * the current groupKind. onCreateView builds the first list, and onTabSelected switches groupKind
 * and rebuilds the rows into the same adapter. currentItems holds exactly the rows the adapter
 * shows, so a click position indexes it directly and opens EventCollectionFragment with that
 * group's events.
 */
package com.calterix.android.meplan.events;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.geoitems.GeoItemComparator;
import com.calterix.android.meplan.MainActivity;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.FairData;
import com.calterix.android.meplan.data.LCIDString;
import com.calterix.android.meplan.fragments.FairFragment;
import com.calterix.android.meplan.general.ITabBarListener;
import com.calterix.android.meplan.general.TabBarCtrl;
import com.calterix.android.meplan.tableview.TableAdapter;
import com.calterix.android.meplan.tableview.TableItem;
import com.calterix.android.meplan.tableview.TableItemComparator;
import com.calterix.android.meplan.tableview.TableItemKind;
import com.calterix.android.meplan.tableview.TableItemProperty;
import com.calterix.android.meplan.tableview.TableItemTools;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.TreeMap;

@SuppressLint({ "ValidFragment", "ValidFragment" })
public class EventGroupCollectionFragment extends FairFragment implements ITabBarListener {
	private View rootView;
	private ListView listItems;	
	private TableAdapter adapter;
	// Starts at Category, the first tab initTabs adds; onTabSelected replaces it with the selected
	// tab's tag.
	private EventGroupKind groupKind = EventGroupKind.Category;
		
	public EventGroupCollectionFragment(String fragmentDisplayName)
	{
		super(R.id.fragmentEvents, fragmentDisplayName);				
	}
	
	public String getTitle(Context context)
	{		
		return LCIDString.getString("EVENTS.TITLE");
	}
	
	// Rows currently given to the adapter; onItemClicked indexes it by list position, so it must
	// be replaced whenever the adapter's items are.
	private ArrayList<TableItem> currentItems = null; 
	
	// Returns the grouping key for an event under the current groupKind; an empty string puts the
	// event in no group. For Day the key is the short date text, so all events on one calendar day
	// share a key, and an unparsable date logs a warning and drops only that event.
	private String getGroup(GeoItem geoItem)
	{			
		String property;
		if (groupKind == EventGroupKind.Category)
		{		
			property = geoItem.getProperty("CATEGORY");
		}
		else if (groupKind == EventGroupKind.Day) 
		{			
				try {
					property = EventTools.getDateStringForGeoItem(geoItem);
				} catch (ParseException e) {
					Log.w("EventGroupCollectionFragement","getGroup: ParseException in getGroup");  
					property = ""; 
				}			
		}
		else if (groupKind == EventGroupKind.Location)
		{
			property = geoItem.getProperty("LOCATION");
		}
		
		else
		{
			property = "";
		}
		return property;
	}	
	
	protected ArrayList<TableItem> createCurrentItems() {				
		
		ArrayList<TableItem> tempResult = new ArrayList<TableItem>();
		
		FairData fairData = FairData.getInstance();				
						
		// Sorts the shared FairData.events list in place by SORTSTART, so the loop below meets
		// events in start order and each group's list is filled in that order.
		GeoItemComparator geoItemComparator = new GeoItemComparator(new String[] {"SORTSTART"});
		geoItemComparator.sort(fairData.events);						
												
		// Only used to find an existing bucket by key; the output order comes from tempResult,
		// which receives groups in order of first appearance.
		TreeMap<String, ArrayList<GeoItem>> foundGroups = new TreeMap<String, ArrayList<GeoItem>>();
		
		// get list of groups. 
		for(GeoItem geoItem : fairData.events)
		{	
			String group = getGroup(geoItem);
			if (group.length() == 0)
				continue;
			
			if (foundGroups.containsKey(group))
			{	
				foundGroups.get(group).add(geoItem);				
			}
			else
			{
				// The same list object goes into the map and into the row, so events added to this
				// bucket later still reach this row.
				ArrayList<GeoItem> items = new ArrayList<GeoItem>();
				foundGroups.put(group, items);				
				items.add(geoItem);
				
				TableItem tableItem = new TableItem(TableItemKind.EventGroup, items);
				tableItem.add(TableItemProperty.EventGroup_Headline, group);
				tempResult.add(tableItem);
			}
		}		
		
		// Day groups keep first-appearance order, which after the SORTSTART sort is start order;
		// the other kinds are ordered by headline text.
		if (groupKind != EventGroupKind.Day)
		{
			Collections.sort(tempResult, new TableItemComparator( new TableItemProperty[] { TableItemProperty.EventGroup_Headline } ));		
		}
		ArrayList<TableItem> result = new ArrayList<TableItem>();
		
		// Each group row is followed by a separator, so n groups give 2n rows, the last one a
		// separator.
		for (TableItem item : tempResult) {
			result.add(item);
			result.add(TableItemTools.createSeparator());
		}
		
		return result;
	}

	public void initTabs() {
		
		TabBarCtrl tabBarCtrl = (TabBarCtrl)rootView.findViewById(R.id.tabBarCtrl);
		tabBarCtrl.setListener(this);
		tabBarCtrl.add(LCIDString.getString("EVENTS.SORT.CATEGORY"), EventGroupKind.Category );
		tabBarCtrl.add(LCIDString.getString("EVENTS.SORT.DAY"), EventGroupKind.Day );
		tabBarCtrl.add(LCIDString.getString("EVENTS.SORT.LOCATION"), EventGroupKind.Location );
	}

	// Only rows carrying an object open a detail list; for group rows that object is the bucket
	// list built in createCurrentItems, passed along with the current groupKind.
	protected void onItemClicked(int position) {
		TableItem tableItem = currentItems.get(position);
		if (tableItem.obj != null)
		{
			EventCollectionFragment.show(groupKind,(ArrayList<GeoItem>)tableItem.obj);
		}
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_eventgroups, container, false);		
		
		MainActivity mainActivity = MainActivity.getInstance();
		
		// initTabs looks up its control in rootView, so it has to run after the inflate.
		initTabs();

		
		listItems = (ListView)rootView.findViewById(R.id.listItems);
		listItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {				
				onItemClicked(position);
			}
			
		});	
		
		currentItems = createCurrentItems();
		
		adapter = new TableAdapter( mainActivity,currentItems );
		listItems.setAdapter(adapter);
								
		return rootView;
	}
	
	@Override
	public void onTabSelected(Object tag) {
		groupKind = (EventGroupKind)tag;		
		// Rebuilds for the newly selected kind and hands the rows to the existing adapter instead
		// of creating a new one.
		currentItems = createCurrentItems();
		adapter.setItems(currentItems);
		adapter.notifyDataSetChanged();
		
	}



	

}
