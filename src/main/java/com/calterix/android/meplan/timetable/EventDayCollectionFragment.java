package com.calterix.android.meplan.timetable;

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
import com.calterix.android.meplan.data.LCIDString;
import com.calterix.android.meplan.events.EventTools;
import com.calterix.android.meplan.fragments.FairFragment;
import com.calterix.android.meplan.fragments.FragmentTools;
import com.calterix.android.meplan.tableview.TableAdapter;
import com.calterix.android.meplan.tableview.TableItem;
import com.calterix.android.meplan.tableview.TableItemComparator;
import com.calterix.android.meplan.tableview.TableItemKind;
import com.calterix.android.meplan.tableview.TableItemProperty;
import com.calterix.android.meplan.tableview.TableItemTools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Fragments that shows all event days.
 */
@SuppressLint("ValidFragment")
public class EventDayCollectionFragment extends FairFragment {

	private String kind; // MEPLAN_EVENT or MEPLAN_SESSIONS
	
	private Map<Date,ArrayList<GeoItem>> eventsPerDate; // mapping date to list of events
	private ArrayList<Date> dates; // list of all dates in this datepicker
	private ArrayList<GeoItem> events; // list of all event located in this datepicker
	
	private TableAdapter adapter;
	private ListView listItems;
	private View rootView;
	private ArrayList<TableItem> currentItems = null;

	
	/**
	 * Constructor.
	 * @param title title of this fragment
	 * @param kind event or sessions, used to determine how to show activity
	 * @param items items to show in this day list
	 */
	public EventDayCollectionFragment(String title, String kind, ArrayList<GeoItem> items) {
		super(R.id.fragmentEventDay, title);
		this.kind = kind;
		this.events = items;
	}

	/**
	 * Builds the list rows: a "Now" row, then one row per calendar day, each followed by a
	 * separator.
	 */
	protected ArrayList<TableItem> createCurrentItems() {
		ArrayList<TableItem> result = new ArrayList<TableItem>();
		
		// sort events by date
		new GeoItemComparator(new String[]{"SORTSTART"}).sort(events);

		// split events per date (take into account that multiple conferences can be overlapped...)
		dates = new ArrayList<Date>();
		// Keyed by the Date of the first item of each day, and that same Date is stored in dates.
		eventsPerDate = new HashMap<Date, ArrayList<GeoItem>>();
		Date dateTmp = null;
		// Digit-only day key with a fixed locale, so two dates on the same calendar day always
		// yield equal strings.
		SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd",Locale.GERMAN);
		Locale currentLocale = getResources().getConfiguration().locale;
		
		for (GeoItem item : events) {
			Date date = null;
			try {
				date = EventTools.getStartDate(item);
			} catch (ParseException e) {
				Log.w("EventDayCollectionFragement","createCurrentItems: ParseException in getStartDate");
				// Items whose start date can't be parsed appear in no group.
				continue;
			}
			if (dateTmp != null) {
				String dayString = dayFormat.format(date);
				String dayStringFromTmp = dayFormat.format(dateTmp);
				// Same day as the current group: add to it instead of opening a new group.
				if (dayString.equals(dayStringFromTmp)) {
					// new item per current day
					ArrayList<GeoItem> currentEvents = eventsPerDate.get(dateTmp);
					currentEvents.add(item);
					continue;
				}
			}
			// First item or a new day: open a group keyed by this item's date.
			dates.add(date);
			dateTmp = date;
			ArrayList<GeoItem> items = new ArrayList<GeoItem>();
			items.add(item);
			eventsPerDate.put(date, items);
		}

		ArrayList<TableItem> resultTmp = new ArrayList<TableItem>();
		// create all event date groups
		for (Date date : dates) {
			ArrayList<GeoItem> items = eventsPerDate.get(date);
			// The row's content is the day's event list; onItemClicked hands it on to the
			// timetable.
			TableItem tableItem = new TableItem(TableItemKind.EventGroup, items); // tag is list of content geo items
			String dateStr = null;
			if (items.size() >0) {
				GeoItem item = items.get(0); // take first item of group
				try {
					dateStr = EventTools.getDateStringForGeoItem(item);
				} catch (ParseException e) {
					Log.w("EventDayCollectionFragement","createCurrentItems: ParseException in getDateStringForGeoItem");
					// A failed parse leaves the day in the list with the date-based headline below.
					dateStr = null;
				}
			}
			
			if (dateStr == null || dateStr.length() == 0) {
				// Fallback headline when the first item gives no date string.
				dateStr = (new SimpleDateFormat("dd.MM.yyyy",currentLocale)).format(date);
			}
			tableItem.add(TableItemProperty.EventGroup_Headline, dateStr);
			// yyyyMMdd strings sort in date order, for example 20240102 before 20240110.
			String sortStr = (new SimpleDateFormat("yyyyMMdd",currentLocale)).format(date);
			tableItem.add(TableItemProperty.Sort, sortStr);
			resultTmp.add(tableItem);
		}

		// sort these groups
		TableItemComparator eventSorter = new TableItemComparator(new TableItemProperty[]{TableItemProperty.Sort});
		Collections.sort(resultTmp,eventSorter);
		
		// add item for now
		TableItem tableItem = new TableItem(TableItemKind.EventGroup, null);
		tableItem.add(TableItemProperty.EventGroup_Headline, LCIDString.getString("TIMETABLE.NOW"));
		tableItem.add(TableItemProperty.EventGroup_Headline_BrandingColor, true);
		result.add(tableItem);
		result.add(TableItemTools.createSeparator());
		
		// add event date items to result list
		for (TableItem item : resultTmp) {
			result.add(item);
			result.add(TableItemTools.createSeparator());
		}
		
		return result;
	}

	
	/**
	 * React to item click.
	 * @param position position of clicked item
	 */
	protected void onItemClicked(int position) {
		// Positions count the "Now" row and the separators, matching currentItems as built above.
		TableItem tableItem = currentItems.get(position);
		boolean now = tableItem.getBoolean(TableItemProperty.EventGroup_Headline_BrandingColor, false);
		if (now) {
			nowAction();
		} else {
			if (TimeTableTools.isTimeTableEnabled()) {
				// Rows without a content list, such as the "Now" row, open nothing here.
				if (tableItem.obj != null) {
					FragmentTools.pushChild(new TimeTableFragment(tableItem.getString(TableItemProperty.EventGroup_Headline),(ArrayList<GeoItem>)tableItem.obj));
				}
			}
		}
	}

	
	/**
	 * Define action for item 'Now' is clicked.
	 */
	private void nowAction() {
		// Collects today's events from the groups built in createCurrentItems, or shows
		// NoResultFragment if there are none.
		ArrayList<GeoItem> itemsOfToday = new ArrayList<GeoItem>();
		Date now = new Date();
		SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMDD",MainActivity.getInstance().getResources().getConfiguration().locale);
		String todayStr = fmt.format(now);
		for (Date d : dates) {
			if (fmt.format(d).equalsIgnoreCase(todayStr)) {
				itemsOfToday = eventsPerDate.get(d);
				break;
			}
		}
		if (itemsOfToday.size() > 0) {
			fmt = new SimpleDateFormat("EEE, dd.MM.yyyy",MainActivity.getInstance().getResources().getConfiguration().locale);
			FragmentTools.pushChild(new TimeTableFragment(fmt.format(now),itemsOfToday));
		} else {
			FragmentTools.pushChild(new NoResultFragment());
		}		
	}	
	
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_event_day, container, false);
		MainActivity mainActivity = MainActivity.getInstance();
		
		// init items
		listItems = (ListView)rootView.findViewById(R.id.listItems);
		// The listener only passes the position on. The row is looked up in currentItems.
		listItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				onItemClicked(position);				
			}		
		});

		// init kind/gategory of this fragment to determine what to show in separator views
		if (events.size()>0) {
			// The first event's KIND, when present, overrides the kind passed to the constructor.
			GeoItem firstItem = events.get(0);
			if (firstItem.hasProperty("KIND")) {
				kind = firstItem.getProperty("KIND");
			}
		}

		// update list items
		currentItems = createCurrentItems();
		adapter = new TableAdapter(mainActivity,currentItems);
		listItems.setAdapter(adapter);
		
        return rootView;
	}


	@Override
	public String getTitle(Context context) {
		// Empty title when there are no events. Otherwise the subconference wins over the
		// conference, then a generic title.
		String title = "";
		if (events.size() > 0) {
			GeoItem firstItem = events.get(0);
			if (firstItem.hasProperty("SUBCONFERENCE")) {
				title = firstItem.getProperty("SUBCONFERENCE");
			} else if (firstItem.hasProperty("CONFERENCE")) {
				title = firstItem.getProperty("CONFERENCE");
			} else {
				title = LCIDString.getString("EVENTS.TITLE");
			}
		}
		
		return title;
	}
}
