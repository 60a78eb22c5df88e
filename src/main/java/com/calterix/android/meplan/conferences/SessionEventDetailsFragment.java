/*
 * Shows the details of one event as a list of rows. A header row comes first, then a calendar
 * section with the date, time and LOCATION. Description, speaker and subtitle sections follow,
 * each added only when its property is non-empty. onCreateView builds the rows once and gives the
 * same list to a TableAdapter, and clicks are looked up in that list by position.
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
import com.calterix.android.geoitems.GeoPosItem;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.LCIDString;
import com.calterix.android.meplan.events.EventTools;
import com.calterix.android.meplan.fragments.FairFragment;
import com.calterix.android.meplan.fragments.FragmentTools;
import com.calterix.android.meplan.tableview.TableAdapter;
import com.calterix.android.meplan.tableview.TableItem;
import com.calterix.android.meplan.tableview.TableItemKind;
import com.calterix.android.meplan.tableview.TableItemTools;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Lint's ValidFragment check is silenced because the only constructor takes an argument.
 */
@SuppressLint("ValidFragment")
public class SessionEventDetailsFragment extends FairFragment 
{
	private View rootView;
	private ListView listItems;
	private TableAdapter adapter;
	private ArrayList<TableItem> currentItems = null;
	private final GeoItem geoItem;
	
	public SessionEventDetailsFragment(GeoPosItem geoItem) 
	{
		this.geoItem = geoItem;
		// The event's NAME becomes the sub-page name only when the item reports that property.
		if(geoItem.hasProperty("NAME"))
			setSubPageName(geoItem.getProperty("NAME"));
	}
	
	@Override
	public String getTitle(Context context) 
	{
		return LCIDString.getString("CONFERENCE.EVENTDETAILS");
	}
	
	/**
	 * Decides whether each optional section below appears; an empty value counts as absent.
	 */
	protected boolean hasProperty(String key)
	{
		return geoItem.getProperty(key).length()!=0;
	}

	protected ArrayList<TableItem> createCurrentItems()
	{		
		ArrayList<TableItem> result = new ArrayList<TableItem>();
		
		result.add(createSessionEventHeaderItem());
		
		result.add(TableItemTools.createFullSeparator(true));
		result.add(TableItemTools.createListSectionNoColor(LCIDString.getString("EVENTDETAILS.CALENDAR")));

		Locale locale = getResources().getConfiguration().locale;;

		// If either the date or the time fails to parse, no calendar row is added, but the
		// calendar heading above it stays.
		try 
		{
			String dateStr = EventTools.getDateStringForGeoItem(geoItem);
			String timeStr = EventTools.getTimeStringForGeoItem(geoItem);
			result.add(TableItemTools.createCalendarItem(geoItem, dateStr,timeStr,  geoItem.getProperty("LOCATION")));
		} 
		catch (ParseException e) 
		{
			Log.w("SessionEventDetailsFragment", "createCurrentItems: ParseException in getDateStringForGeoItem");
		}

		if(hasProperty("DETAILS"))
		{
			result.add(TableItemTools.createListSectionNoColor(LCIDString.getString("EVENTDETAILS.DESCRIPTION")));
			result.add(TableItemTools.createDescriptionItem(geoItem.getProperty("DETAILS"), true));
		}

		if(hasProperty("SPEAKER"))
		{
			result.add(TableItemTools.createListSectionNoColor(LCIDString.getString("EVENTDETAILS.SPEAKER")));

			String speakerProp = geoItem.getProperty("SPEAKER");
			// Several speakers are stored in one value joined by '+'.
			if(speakerProp.contains("+"))
			{
				// Pattern.quote is needed because '+' is a regex metacharacter. "A+B+C" gives
				// three rows, and split drops trailing empty strings, so "A+" yields the single
				// row "A". Pieces are not trimmed, so "A + B" keeps the spaces.
				String[] speakers = speakerProp.split(Pattern.quote("+"));
				int cnt = 0;
				for(String speaker : speakers)
				{
					cnt++;
					result.add(TableItemTools.createDetailsItem(LCIDString.getString("EVENTDETAILS.SPEAKER"), speaker, true));
					
					// Puts a separator between speakers but none after the last one: for three
					// speakers cnt goes 1 and 2 (separator) and then 3 (none).
					if(cnt<speakers.length)
					{
						result.add(TableItemTools.createSeparator());
					}
				}
			}
			else
			{
				result.add(TableItemTools.createDetailsItem(LCIDString.getString("EVENTDETAILS.SPEAKER"), geoItem.getProperty("SPEAKER"), true));
			}
		}
		
		// One Details heading covers both subtitle rows and appears if either of them exists.
		if(hasProperty("SUBTITLE")||hasProperty("SUBTITLE2"))
		{
			result.add(TableItemTools.createListSectionNoColor(LCIDString.getString("EVENTDETAILS.DETAILS")));
		}
		
		if(hasProperty("SUBTITLE"))
		{
			result.add(TableItemTools.createDetailsItem(LCIDString.getString("CONFERENCE.EVENTDETAILS.SUBTITLE"), geoItem.getProperty("SUBTITLE"), true));
			// A separator is added only when a second subtitle row will follow.
			if(hasProperty("SUBTITLE2"))
			{
				result.add(TableItemTools.createSeparator());
			}
		}

		if(hasProperty("SUBTITLE2"))
		{
			result.add(TableItemTools.createDetailsItem(LCIDString.getString("CONFERENCE.EVENTDETAILS.SUBTITLE2"), geoItem.getProperty("SUBTITLE2"), true));
		}
		
		return result;
	}

	protected TableItem createSessionEventHeaderItem()
	{
		return new TableItem(TableItemKind.SessionEventHeader, geoItem);
	}

	protected void onItemClicked(int position)
	{
		// The position matches the index because the adapter was built from this same list.
		TableItem tableItem = currentItems.get(position);
		
		if (tableItem.itemKind == TableItemKind.Link)
		{
			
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
		currentItems = createCurrentItems();
		adapter = new TableAdapter(getActivity(), currentItems);
		listItems.setAdapter(adapter);
		return rootView;
	}

	public static void show(GeoPosItem poi) 
	{
		FragmentTools.pushChild(new SessionEventDetailsFragment(poi));
	}
}
