/*
 * Shows one session as a list: a header row for the session, then its events under date section
 * rows. onCreateView builds the rows once through createCurrentItems and gives that same list to a
 * TableAdapter. List clicks go to onItemClicked, which indexes currentItems by position, so rows
 * and positions match one to one. Tapping an event row pushes SessionEventDetailsFragment, and
 * show pushes this fragment as a child.
 */
package com.calterix.android.meplan.conferences;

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
import com.calterix.android.geoitems.GeoPosItem;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.LCIDString;
import com.calterix.android.meplan.events.EventTools;
import com.calterix.android.meplan.fragments.FairFragment;
import com.calterix.android.meplan.fragments.FragmentTools;
import com.calterix.android.meplan.tableview.TableAdapter;
import com.calterix.android.meplan.tableview.TableItem;
import com.calterix.android.meplan.tableview.TableItemKind;
import com.calterix.android.meplan.tableview.TableItemProperty;
import com.calterix.android.meplan.tableview.TableItemTools;

import java.text.ParseException;
import java.util.ArrayList;

/**
 * Lint's ValidFragment check is silenced because the only constructor takes arguments; geoItem and
 * events are set only when the fragment is built through that constructor.
 */
@SuppressLint("ValidFragment")
public class SessionDetailsFragment extends FairFragment 
{
	private View rootView;
	private ListView listItems;
	private TableAdapter adapter;
	/**
	 * Filled in onCreateView; onItemClicked reads it by list position, so it must stay the exact
	 * list handed to the adapter.
	 */
	private ArrayList<TableItem> currentItems = null;
	private final GeoItem geoItem;
	private ArrayList<GeoItem> events;
	
	public SessionDetailsFragment(GeoPosItem geoItem, ArrayList<GeoItem> evts) 
	{
		this.geoItem = geoItem;
		this.events = evts;
	}
	
	@Override
	public String getTitle(Context context) 
	{
		return LCIDString.getString("CONFERENCE.SESSIONDETAILS");
	}
	
	/**
	 * True only for a non-empty value; getProperty's result is used directly, so a null would
	 * throw.
	 */
	protected boolean hasProperty(String key)
	{
		return geoItem.getProperty(key).length()!=0;
	}

	protected ArrayList<TableItem> createCurrentItems()
	{		
		ArrayList<TableItem> result = new ArrayList<TableItem>();
		
		result.add(createSessionHeaderItem());
		
		// Starting from "" rather than null makes the first event open a section even when its
		// date could not be parsed: "".equalsIgnoreCase(null) is false, so a section named null is
		// added and lastSectionName becomes null.
		String lastSectionName = "";
		// Orders the events by start timestamp, with NAME breaking ties, so events of the same
		// date come next to each other and each date opens one section.
		GeoItemComparator geoItemComparator = new GeoItemComparator(new String[] {"TS_START_EVENT_TIME", "NAME"});
		geoItemComparator.sort(events);
		
		for(GeoItem geoItem: events)
		{
			// Stays null when the date string cannot be parsed, and such events still get a row.
			String sectionName = null;
			try 
			{
				sectionName = EventTools.getDateStringForGeoItem(geoItem);
	
			} 
			catch (ParseException e) 
			{
				Log.w("SessionDetailsFragment", "createCurrentItems: ParseException in getDateStringForGeoItem");
			}

			// Handles a null on either side: two null dates in a row count as the same section,
			// and a null after a real date starts a new one.
			if(lastSectionName == null ? sectionName != null : !lastSectionName.equalsIgnoreCase(sectionName))
			{
				result.add(TableItemTools.createListSection(sectionName));
				lastSectionName = sectionName;
			}
			else
			{
				// Events that share the previous event's date get a thin separator instead of a
				// new heading.
				result.add(TableItemTools.createSeparator());
			}
			
			TableItem tableItem = new TableItem(TableItemKind.SessionEventItem, geoItem);
			// Each event row also carries its date string, which may be null.
			tableItem.add(TableItemProperty.SectionIndicator, sectionName);
			result.add(tableItem);
			
		}
		
		return result;
	}

	protected TableItem createSessionHeaderItem()
	{
		return new TableItem(TableItemKind.SessionHeader, geoItem);
	}

	protected void onItemClicked(int position)
	{
		TableItem tableItem = currentItems.get(position);
		
		// The header row also wraps a GeoItem (the session itself), so it is excluded here.
		if(tableItem.obj instanceof GeoItem && tableItem.itemKind != TableItemKind.SessionHeader)
		{
			// The cast assumes every event row wraps a GeoPosItem; a plain GeoItem would throw
			// ClassCastException.
			GeoPosItem geoItem = (GeoPosItem) tableItem.obj;
			SessionEventDetailsFragment.show(geoItem);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState) 
	{
		rootView = inflater.inflate(R.layout.fragment_session, container, false);
		getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
		listItems = (ListView)rootView.findViewById(R.id.listItems);
		listItems.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				onItemClicked(position);
			}
		});
		// Rows are rebuilt, and the events re-sorted, each time the view is created.
		currentItems = createCurrentItems();
		adapter = new TableAdapter(getActivity(), currentItems);
		listItems.setAdapter(adapter);
		return rootView;
	}

	public static void show(GeoPosItem poi, ArrayList<GeoItem> evts) 
	{
		FragmentTools.pushChild(new SessionDetailsFragment(poi, evts));
	}
}
