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
import com.calterix.android.geoitems.GeoPosItem;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.LCIDString;
import com.calterix.android.meplan.fragments.FairFragment;
import com.calterix.android.meplan.fragments.FragmentTools;
import com.calterix.android.meplan.tableview.TableAdapter;
import com.calterix.android.meplan.tableview.TableItem;
import com.calterix.android.meplan.tableview.TableItemKind;
import com.calterix.android.meplan.tableview.TableItemTools;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Fragment Class for the Event Details page.
 * 
 */
@SuppressLint("ValidFragment")
public class EventDetailsFragment extends FairFragment {

  // the geoItem belonging to this event
  private final GeoItem geoItem;

  // items 
  private View rootView;
  private ListView listItems;
  private TableAdapter adapter;
  private ArrayList<TableItem> currentItems = null;

  /**
   * Creates an Event Detail Page for the given geo item.
   *
   * @param geoItem the geo item of this event 
   */
  public EventDetailsFragment(GeoPosItem geoItem) {
    // The subpage name is set only when NAME exists; the title itself is the same for every event.
    this.geoItem = geoItem;
	  
    // set the title for the fragment
    if (this.geoItem.hasProperty("NAME"))
      this.setSubPageName(this.geoItem.getProperty("NAME"));
  }  
  
  @Override
  public String getTitle(Context context) {  
    return LCIDString.getString("EVENT.TITLE");
  }
  
  /**
   * Creates a table item for the Header of the Event Details Page.
   * 
   * @return The creates Table item for the Header.
   */
  protected TableItem createEventHeaderItem() {
	  
    return new TableItem(TableItemKind.EventHeader, geoItem);
  }
  
  /**
   * Checks if the data item has a non-empty value for the given property.
   * 
   * @param key  the property to search
   * 
   * @return <code>true</code> if the item has this property, otherwise <code>false</code>
   */
  protected boolean hasProperty(String key) {
    // True only for a non-empty value, so properties that exist but are empty get no row.
    return (geoItem.getProperty(key).length() != 0);
  }  
  
  /**
   * Creates a list of {@code TableItems} for the details view.
   * 
   * @return  The list of table items  
   */
  protected ArrayList<TableItem> createCurrentItems() {
    ArrayList<TableItem> result = new ArrayList<TableItem>();
     
    // event header for this event
    result.add(createEventHeaderItem());
    result.add(TableItemTools.createFullSeparator(true));
    
    // event date and time 
    result.add(TableItemTools.createListSectionNoColor((LCIDString.getString("EVENTDETAILS.CALENDAR"))));
    Locale locale = getResources().getConfiguration().locale;
    // If the date or time cannot be parsed, the calendar row is left out but its section header
    // stays.
    try {
      String dateStr = EventTools.getDateStringForGeoItem(geoItem);
      String timeStr = EventTools.getTimeStringForGeoItem(geoItem); 
      
      result.add(TableItemTools.createCalendarItem(geoItem, dateStr, timeStr, geoItem.getProperty("LOCATION")));
    } catch (ParseException e) {
      Log.w("EventDetailsFragment", "createCurrentItems: ParsException in getTimeStringForGeoItem");
    }
    
    // event description
    if (hasProperty("DETAILS")) {  	
      result.add(TableItemTools.createListSectionNoColor(LCIDString.getString("EVENTDETAILS.DESCRIPTION")));
      result.add(TableItemTools.createDescriptionItem(geoItem.getProperty("DETAILS"), true));
    }
    
    // generic event properties
    result.add(TableItemTools.createListSectionNoColor(LCIDString.getString("EVENTDETAILS.DETAILS")));
    
    // subtitle 
    if (hasProperty("SUBTITLE")) {
      result.add(TableItemTools.createDetailsItem(LCIDString.getString("EVENTDETAILS.SUBTITLE"), 
                                                  geoItem.getProperty("SUBTITLE"), true));
      // A separator is added only when another detail row will follow, so the last row is never
      // followed by one. Example: SUBTITLE and SPEAKER alone give subtitle, separator, speaker.
      if (hasProperty("SUBTITLE2") || hasProperty("CATEGORY") || hasProperty("SPEAKER"))
    	result.add(TableItemTools.createSeparator()); 
    }
    
    // subtitle2
    if (hasProperty("SUBTITLE2")) {
      result.add(TableItemTools.createDetailsItem(LCIDString.getString("EVENTDETAILS.SUBTITLE2"), 
                                                  geoItem.getProperty("SUBTITLE2"), true));
	  if (hasProperty("CATEGORY") || hasProperty("SPEAKER"))
        result.add(TableItemTools.createSeparator());
    }
    
    // category 
    if (hasProperty("CATEGORY")) {
      // This label is a fixed string, not looked up through LCIDString like the other labels.
      result.add(TableItemTools.createDetailsItem("Kategorie", 
                                                  geoItem.getProperty("CATEGORY"), false));
      if (hasProperty("SPEAKER"))
        result.add(TableItemTools.createSeparator());     
    }
    
    // speaker, several speakers are separated by "+"
    if (hasProperty("SPEAKER")) {
      String speakerProp = geoItem.getProperty("SPEAKER");
      if (speakerProp.contains("+")) {
    	// StringTokenizer skips empty tokens, so "A++B" and "+A+B" both give two speakers.
    	StringTokenizer tokenizer = new StringTokenizer(speakerProp, "+");
    	int tokenCnt = tokenizer.countTokens();
    	int cnt = 0;
    	
    	while (tokenizer.hasMoreTokens()) {
    	  String str = tokenizer.nextToken();
    	  cnt++;
          
    	  result.add(TableItemTools.createDetailsItem(LCIDString.getString("EVENTDETAILS.SPEAKER"), 
                  str, true));
    	  // Separators go only between speakers: "A+B+C" gives three rows and two separators.
    	  if (cnt < tokenCnt)
    		result.add(TableItemTools.createSeparator());
    	}
      } else {
        result.add(TableItemTools.createDetailsItem(LCIDString.getString("EVENTDETAILS.SPEAKER"), 
                   geoItem.getProperty("SPEAKER"), true));
      }
    }

    return result;
  } 

  /**
   * Called when the details fragment is viewed.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_event, container, false);
      
    // set "back" button
    getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
      
    // configure the items list
    listItems = (ListView) rootView.findViewById(R.id.listItems);
    // Clicks on detail rows are intentionally ignored.
    listItems.setOnItemClickListener(new ListView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	// nothing to do at the moment 
      }                
    });
      
    // use the adapter for creating the view. 
    currentItems = createCurrentItems();
    adapter = new TableAdapter(getActivity(), currentItems);
    listItems.setAdapter(adapter);
      
    return rootView;
  }   

  /**
   * Creates and shows a event detail page fragment for the given event.
   *  
   * @param event The geo item of the event
   */
  public static void show(GeoPosItem event) {
    FragmentTools.pushChild(new EventDetailsFragment(event));
  }  
}
