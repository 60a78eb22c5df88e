package com.calterix.android.meplan.events;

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
 * Collection view for events. Events can be grouped by category, day or location
 *
 */
@SuppressLint("ValidFragment")
public class EventCollectionFragment extends FairFragment {
 
  // the collection depends on the kind of grouping / sorting 
  private final EventGroupKind groupKind;
  /**
   * Sorted again on every rebuild. getTitle reads its first element, so it must not be empty.
   */
  private final ArrayList<GeoItem> events;
  
  // items 
  private View rootView;
  private ListView listItems;
  private TableAdapter adapter;
  private ArrayList<TableItem> currentItems = null;

  // broadcast receiver for the favorites changed
  private BroadcastReceiver broadcastReceiver;
  
  /**
   * Creates a event collection fragment with the given parameters.
   * 
   * @param groupKind Defines the kind of grouping and sorting which is done.
   * @param events List of events belonging to the collection.
   */
  public EventCollectionFragment(EventGroupKind groupKind, ArrayList<GeoItem> events) {
    this.groupKind = groupKind;
    this.events = events;
  }

  /**
   * Returns the title string for the given fragment. Depending on the EventGrouping, the 
   * title is set to the date, category or location string.
   */
  @Override
  public String getTitle(Context context) {
    // The title comes from the first event after sorting. An empty list throws
    // IndexOutOfBoundsException.
    GeoItem firstEvent = events.get(0);
    String property;

    if (groupKind == EventGroupKind.Category)
      property = firstEvent.getProperty("CATEGORY");
    else if (groupKind == EventGroupKind.Day)
      try {
        property = EventTools.getDateStringForGeoItem(firstEvent);
      } catch (ParseException e) {
        Log.w("EventCollectionFragment", "getTitle: ParseException in getDateStringForGeoItem");
        // This placeholder is shown as the title when the event date cannot be parsed.
        property = "TODO CMS EVENTDATE... missing";
      }
    else if (groupKind == EventGroupKind.Location)
      property = firstEvent.getProperty("LOCATION");
    else 
      property = "";
    
    return property;
  }

  /**
   * Creates a section name for the given geo item, depending on the grouping.
   * 
   * @return The created section name
   */
  private String getSectionName(GeoItem geoItem) {
    // Sections use a different property than the grouping: Category and Location group by date
    // string, Day groups by category.
    String sectionName; 
    
    if (groupKind == EventGroupKind.Category)
      try {
        sectionName = EventTools.getDateStringForGeoItem(geoItem);
      } catch (ParseException e) {
        Log.w("EventCollectionFragment", "getSectionName: ParseException in getDateStringForGeoItem");
        sectionName = "TODO CMS EVENTDATE... missing";
      }
    else if (groupKind == EventGroupKind.Day)
      sectionName = geoItem.getProperty("CATEGORY");
    else if (groupKind == EventGroupKind.Location)
      try {
        sectionName = EventTools.getDateStringForGeoItem(geoItem);
      } catch (ParseException e) {
        Log.w("EventCollectionFragment", "getSectionName: ParseException in getDateStringForGeoItem");
        sectionName = "TODO CMS EVENTDATE... missing";
      }
    else 
      sectionName = "";
    
    return sectionName; 
  }
  
  /**
   * Returns the compare fields depending on the current grouping.
   * @return Compare fields for the geo items.
   */
  private String[] getCompareFields() {
    // Day grouping sorts by CATEGORY first so that equal categories sit together. Otherwise the
    // start order keeps items with the same date together.
    return groupKind == EventGroupKind.Day
             ? new String[] {"CATEGORY", "SORTSTART", "NAME"}
             : new String[] {"SORTSTART", "NAME"};
  }
  
  /**
   * Creates the list of current items depending on the stored events. The events are sorted 
   * and grouped by section, depending on the grouping.
   */
  protected ArrayList<TableItem> createCurrentItems() {
    ArrayList<TableItem> result = new ArrayList<TableItem>();
    GeoItemComparator geoItemComparator = new GeoItemComparator(getCompareFields());

    geoItemComparator.sort(events);

    // Starting from an empty name, the first event gets a section header unless its own section
    // name is empty.
    String lastSectionName = "";
    for (GeoItem geoItem : events) {
      String sectionName = getSectionName(geoItem); 
      
      // A new header appears only when the name differs from the previous event, ignoring case, so
      // sections rely on the sort above. Example: dates Mon, Mon, Tue give header Mon, event,
      // separator, event, header Tue, event.
      if (!lastSectionName.equalsIgnoreCase(sectionName)) {
      	result.add(TableItemTools.createListSection(sectionName));
      	lastSectionName = sectionName;
      } else 
        result.add(TableItemTools.createSeparator());
      
      TableItem tableItem = new TableItem(TableItemKind.Event, geoItem);
      tableItem.add(TableItemProperty.SectionIndicator, sectionName);
      result.add(tableItem);
    }
      
    return result; 
  }  

  /**
   * Called when an event has been selected. Opens the event details fragment for the clicked
   * event. 
   *  
   * @param position Position of the clicked event in the table.
   */
  protected void onItemClicked(int position) {
    // Positions include section and separator rows, so only Event rows open details.
    TableItem tableItem = currentItems.get(position);

    if (tableItem.itemKind == TableItemKind.Event)
      EventDetailsFragment.show((GeoPosItem)tableItem.obj);
  }
  
  /**
   * Called when the favorites have changed, so that the current items
   * would also be changed.
   */
  protected void onFavoritesChanged() {
    // The list is rebuilt and re-sorted so changed favorites appear in the rows.
    currentItems = createCurrentItems();
    adapter.setItems(currentItems);
    adapter.notifyDataSetChanged();      
  }  
  
  /**
   * Creates a collection for the given grouping and terms and pushes it to the fragment 
   * stack. 
   * 
   * @param groupKind Defines the kind of grouping and sorting which is done.
   * @param events List of events belonging to the collection.
   */
  public static void show(EventGroupKind groupKind, ArrayList<GeoItem> events) {
    FragmentTools.pushChild(new EventCollectionFragment(groupKind, events));
  }
  
  /**
   * Called when the fragment is viewed. 
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_events, container, false);
      
    // get reference to the main activity
    MainActivity mainActivity = MainActivity.getInstance();
      
    // configure the items list
    listItems = (ListView) rootView.findViewById(R.id.listItems);
    listItems.setOnItemClickListener(new ListView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        onItemClicked(position);        
      }                
    });
      
    // use the adapter for creating the view. 
    currentItems = createCurrentItems();
    adapter = new TableAdapter(mainActivity, currentItems);
    listItems.setAdapter(adapter);
    
    // register to broadcast that favorites has changed
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("com.calterix.android.meplan.data.ACTION_FAVORITES_CHANGED");
    // The receiver is kept in a field so onDestroyView unregisters the same instance.
    broadcastReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        onFavoritesChanged();          
      }  };
    
    // It is registered on every view creation and paired with the unregister in onDestroyView.
    getActivity().registerReceiver(broadcastReceiver, intentFilter); 
      
    return rootView;
  }   
 
  @Override
  public void onDestroyView() {
    super.onDestroyView();
    try {
      // Unregistering a receiver that is not registered throws IllegalArgumentException. It is
      // caught so view teardown still finishes.
      getActivity().unregisterReceiver(broadcastReceiver);
    }
    catch (Throwable e) {
      Log.e("onDestroyView", "Exception with unregisterReceiver", e);
    } 
  }    
}
