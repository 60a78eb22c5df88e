/*
 * Lists the subconferences of one conference. It scans FairData's conferences and keeps the items
 * whose CONFERENCE matches or is missing and that have a non-empty SUBCONFERENCE. It groups them
 * by that name into EventGroup rows, sorts the rows by headline and puts a separator after each
 * row. A tap on a group opens a per-day collection when its events span more than one day.
 * Otherwise it opens a timetable for the first event's date.
 */
package com.calterix.android.meplan.conferences;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.meplan.MainActivity;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.FairData;
import com.calterix.android.meplan.data.LCIDString;
import com.calterix.android.meplan.drawer.LeftDrawer;
import com.calterix.android.meplan.fragments.FairFragment;
import com.calterix.android.meplan.fragments.FragmentTools;
import com.calterix.android.meplan.tableview.TableAdapter;
import com.calterix.android.meplan.tableview.TableItem;
import com.calterix.android.meplan.tableview.TableItemComparator;
import com.calterix.android.meplan.tableview.TableItemKind;
import com.calterix.android.meplan.tableview.TableItemProperty;
import com.calterix.android.meplan.tableview.TableItemTools;
import com.calterix.android.meplan.timetable.EventDayCollectionFragment;
import com.calterix.android.meplan.timetable.TimeTableFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.TreeMap;

/**
 * Lint's ValidFragment check is silenced because the only constructor takes arguments.
 */
@SuppressLint("ValidFragment")
public class SubConferenceCollectionFragment extends FairFragment 
{
	private View rootView;
	private ListView listItems;
	private TableAdapter adapter;
	private ArrayList<TableItem> currentItems = null;
	/**
	 * Serves both as the title and as the filter matched against each item's CONFERENCE property.
	 */
	private String conferenceName;

	public SubConferenceCollectionFragment(String title, String conferenceName) 
	{
		super(R.id.fragmentSubconferences, title);
		this.conferenceName = conferenceName;
	}

	@Override
	public String getTitle(Context context) 
	{
		return conferenceName;
	}
	
	protected ArrayList<TableItem> createCurrentItems()
	{
		ArrayList<TableItem> tempResult = new ArrayList<TableItem>();
		FairData fairData = FairData.getInstance();
		
		// Keys are exact strings, so "Track" and "track" form separate groups. Row order comes
		// from the later sort, not from the map.
		TreeMap<String, ArrayList<GeoItem>> foundGroups = new TreeMap<String, ArrayList<GeoItem>>();
		
		for(GeoItem geoItem: fairData.conferences)
		{
			// Only items that have a CONFERENCE and name a different one are skipped, so an item
			// without CONFERENCE lands in every conference's list.
			if(geoItem.hasProperty("CONFERENCE")&&!geoItem.getProperty("CONFERENCE").equalsIgnoreCase(conferenceName))
				continue;
			
			String group = geoItem.getProperty("SUBCONFERENCE");
			
			// Items with no subconference name do not appear at all.
			if(group.length()==0)
				continue;
			
			if(foundGroups.containsKey(group))
			{
				// The group's TableItem already holds this same list object, so adding here also
				// grows the list that the row carries.
				foundGroups.get(group).add(geoItem);
			}
			else
			{
				ArrayList<GeoItem> items = new ArrayList<GeoItem>();
				foundGroups.put(group, items);
				
				items.add(geoItem);
				
				TableItem tableItem = new TableItem(TableItemKind.EventGroup, items);
				tableItem.add(TableItemProperty.EventGroup_Headline, group);
				tempResult.add(tableItem);
			}
		}
		
		// Sorts the group rows by their headline, which is the subconference name.
		Collections.sort(tempResult, new TableItemComparator(new TableItemProperty[] {TableItemProperty.EventGroup_Headline}));
		
		ArrayList<TableItem> result = new ArrayList<TableItem>();
		
		for(TableItem item: tempResult)
		{
			result.add(item);
			// A separator follows every group row, including the last one, so group rows sit at
			// even positions.
			result.add(TableItemTools.createSeparator());
		}
		
		return result;		
	}

	protected void onItemClicked(int position)
	{
		TableItem tableItem = currentItems.get(position);
		
		// Group rows carry their GeoItem list as obj; a row without a list does nothing.
		if(tableItem.obj == null || !(tableItem.obj instanceof ArrayList<?>))
			return;
		
		@SuppressWarnings("unchecked")
		ArrayList<GeoItem> items = (ArrayList<GeoItem>) tableItem.obj;
		
		//check, how many days
		if(LeftDrawer.countOfConferenceDays(items)>1)
		{
			// Opens a per-day collection over the same list, under the conferences drawer title.
			FragmentTools.pushChild(new EventDayCollectionFragment(LCIDString.getString("DRAWER.CONFERENCES"), "MEPLAN_SESSIONS", (ArrayList<GeoItem>)tableItem.obj));
		}
		else if(items.size()>0)
		{
			GeoItem firstItem = items.get(0);
			
			// Stays "" when the first event has no start time, and the timetable then receives an
			// empty date.
			String dateStr = "";
			if(firstItem.hasProperty("TS_START_EVENT_TIME"))
			{
				dateStr = firstItem.getProperty("TS_START_EVENT_TIME");
				//timestamp starts with YYYYMMDD, turned into "dd,MM,yyyy"
				
				dateStr = dateStr.substring(6, 8)+","+dateStr.substring(4, 6)+","+dateStr.substring(0, 4);
			}

			//create timetable at the specific date
			FragmentTools.pushChild(new TimeTableFragment(dateStr, items));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState) 
	{
		rootView = inflater.inflate(R.layout.fragment_conference_collection, container, false);
		MainActivity mainActivity = MainActivity.getInstance();
		listItems = (ListView)rootView.findViewById(R.id.listItems);
		listItems.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				onItemClicked(position);
			}
		});
		// Rows are rebuilt from the current FairData each time the view is created.
		currentItems = createCurrentItems();
		// The adapter gets MainActivity's shared instance as its context rather than
		// getActivity().
		adapter = new TableAdapter(mainActivity, currentItems);
		listItems.setAdapter(adapter);
		return rootView;
	}
}
