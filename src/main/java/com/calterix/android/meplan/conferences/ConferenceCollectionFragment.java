/*
 * Lists the fair's conferences as one row per distinct CONFERENCE value, sorted by that name, and
 * on a tap opens the next screen for that conference's events. createCurrentItems builds the rows
 * from FairData.conferences. onCreateView keeps that same list in currentItems and in the adapter,
 * so a tapped position indexes the row shown. onItemClicked then picks the sessions list,
 * sub-conference list, day list or timetable, depending on the timetable switch and on how many
 * sub-conferences and days the events span.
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
import com.calterix.android.meplan.timetable.TimeTableTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.TreeMap;

@SuppressLint("ValidFragment")
public class ConferenceCollectionFragment extends FairFragment {

	private View rootView;
	private ListView listItems;
	private TableAdapter adapter;
	 
	/**
	 * The title passed here goes to FairFragment together with this fragment's id. getTitle
	 * ignores it and returns the localized drawer label.
	 */
	public ConferenceCollectionFragment(String title) {
		super(R.id.fragmentConferences,title);
	}

	@Override
	public String getTitle(Context context) {
		return LCIDString.getString("DRAWER.CONFERENCES");
	}
	
	protected ArrayList<TableItem> createCurrentItems() {
		ArrayList<TableItem> tempResult = new ArrayList<TableItem>();
		
		FairData fairData = FairData.getInstance();
		
		// Find groups in data
		TreeMap<String,ArrayList<GeoItem>> foundGroups = new TreeMap<String,ArrayList<GeoItem>>();
		// Conferences with an empty CONFERENCE value are left out. The TreeMap only serves to find
		// a group's list by name; rows are made in order of first appearance and sorted
		// afterwards.
		for(GeoItem geoItem : fairData.conferences) {
			String group = geoItem.getProperty("CONFERENCE");
			if(group.length() != 0) {
				if(foundGroups.containsKey(group)) {
					foundGroups.get(group).add(geoItem);
				} else {
					// items is handed to the TableItem when the group is first seen, and later
					// conferences of the same group are added to this same list object.
					ArrayList<GeoItem> items = new ArrayList<GeoItem>();
					foundGroups.put(group, items);
					items.add(geoItem);
					TableItem tableItem = new TableItem(TableItemKind.EventGroup,items);
					tableItem.add(TableItemProperty.EventGroup_Headline, group);
					tableItem.add(TableItemProperty.Section_Headline, geoItem.getProperty("CONFERENCE"));
					tempResult.add(tableItem);
				}
			}
		}
		
		// Sort by "EventGroup_Headline"
		Collections.sort(tempResult, new TableItemComparator(new TableItemProperty[] { TableItemProperty.EventGroup_Headline }));
		
		// Generate separators
		ArrayList<TableItem> result = new ArrayList<TableItem>();
		// Each row is followed by a separator, so group rows sit at even positions and separators
		// at odd ones. For example, groups A and B give A, separator, B, separator.
		for(TableItem item : tempResult) {
			result.add(item);
			result.add(TableItemTools.createSeparator());
		}

		return result;
	}

	private ArrayList<TableItem> currentItems = null;
	
	protected void onItemClicked(int position) {
		TableItem tableItem = currentItems.get(position);
		// Rows whose obj is not an ArrayList are ignored.
		if(tableItem.obj != null && tableItem.obj instanceof ArrayList) {
			ArrayList<GeoItem> items = (ArrayList)tableItem.obj;
			// Without the timetable the sessions list opens. Otherwise more than one sub-conference
			// opens the sub-conference list, else more than one day opens the day list, else the
			// timetable opens directly.
			if(!TimeTableTools.isTimeTableEnabled()) {
				SessionCollectionFragment.show(items);
			}
			else if(LeftDrawer.countOfSubConferences(items) > 1) {
				FragmentTools.pushChild(new SubConferenceCollectionFragment(LCIDString.getString("DRAWER.CONFERENCES"),tableItem.getString(TableItemProperty.Section_Headline)));
			} 
			else if(LeftDrawer.countOfConferenceDays(items) > 1) {
				FragmentTools.pushChild(new EventDayCollectionFragment(LCIDString.getString("DRAWER.CONFERENCES"),"MEPLAN_SESSIONS",items));
			}
			else if(items.size()>0) {
				GeoItem firstItem = items.get(0);
				String dateStr = "";
				// Without TS_START_EVENT_TIME the timetable gets an empty date. With it, the value
				// must have at least 8 characters, or substring throws
				// StringIndexOutOfBoundsException.
				if(firstItem.hasProperty("TS_START_EVENT_TIME")) {
					dateStr = firstItem.getProperty("TS_START_EVENT_TIME");
					// yyyyMMdd... -> dd,MM,yyyy
					dateStr = dateStr.substring(6,8)+","+dateStr.substring(4,6)+","+dateStr.substring(0,4);
				}
				FragmentTools.pushChild(new TimeTableFragment(dateStr,items));
			}
		}
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_conference_collection, container, false);
		
		final MainActivity mainActivity = MainActivity.getInstance();
		
		// Create list items.
		listItems = (ListView)rootView.findViewById(R.id.listItems);
		listItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onItemClicked(position);
			}
		});
		
		// currentItems must be set before any tap. The adapter shares this list, so click
		// positions match the rows shown.
		currentItems = createCurrentItems();
		adapter = new TableAdapter(mainActivity,currentItems);
		listItems.setAdapter(adapter);

		return rootView;
	}

}
