/*
 * Lets the user pick an exhibitor or POI from a searchable list as a start position.
 * createCurrentItems sorts FairData destinations by kind, then name, keeps those matching
 * currentFilter on NAME or LOCATION, and inserts a headline row whenever the section changes. Each
 * edit of the search box cancels any pending message on handlerTextChanged and schedules a new one
 * 500 ms later, so handleMessage rebuilds the list only once typing pauses. Clicking a POI row
 * converts its item into a NamedGeoPoint result and passes it to the base class; rows whose object
 * is not a GeoPosItem return early.
 */
package com.calterix.android.meplan.locationassistent;

import android.app.ActionBar;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.geoitems.GeoItemComparator;
import com.calterix.android.geoitems.GeoPosItem;
import com.calterix.android.meplan.MainActivity;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.FairData;
import com.calterix.android.meplan.data.GeoItemTools;
import com.calterix.android.meplan.data.LCIDString;
import com.calterix.android.meplan.data.NamedGeoPoint;
import com.calterix.android.meplan.data.SearchTools;
import com.calterix.android.meplan.general.ActionBarTools;
import com.calterix.android.meplan.tableview.TableAdapter;
import com.calterix.android.meplan.tableview.TableItem;
import com.calterix.android.meplan.tableview.TableItemKind;
import com.calterix.android.meplan.tableview.TableItemProperty;
import com.calterix.android.meplan.tableview.TableItemTools;

import java.util.ArrayList;

public class ChoosePOIStartActivity extends LocationAssistentBaseActivity implements Handler.Callback 
{
	
	/**
	 * Created with this activity as its callback, so delayed messages arrive in handleMessage.
	 */
	private Handler handlerTextChanged;
	/**
	 * Replaced, not changed in place, on each rebuild; onItemClicked indexes it by list position.
	 */
	private ArrayList<TableItem> currentItems = null;
	/**
	 * Read from the search field in handleMessage; empty for the first build.
	 */
	private String currentFilter = "";
	
	private TableAdapter adapter;
	private ListView listItems;
	private EditText editSearch;

	
	protected TableItem createInfo(String text)
	{
		TableItem ti = new TableItem(TableItemKind.InfoItem, null );
		ti.add( TableItemProperty.InfoItem_Headline, text);
		return ti;
	}

	protected ArrayList<TableItem> createCurrentItems()
	{
		ArrayList<TableItem> result  = new ArrayList<TableItem>();
		// Only these properties are searched for the filter text.
		String [] keysToInclude = { "NAME", "LOCATION" };
		// Because items are sorted by KIND first, each kind forms one run. For example, exhibitors
		// A and B followed by POI C give: exhibitor headline, A, B, POI headline, C.
		String lastSection="";
		
		if ( MainActivity.getInstance() != null )
		{
			// retrieve items
			FairData fairData = FairData.getInstance();
			ArrayList<GeoItem> pois = fairData.destinations;
			
			GeoItemComparator comparator = new GeoItemComparator( new String[] { "KIND", "NAME"} );
			comparator.sort( pois );
			for(GeoItem item : pois )
			{
				// fullfills the search criteria?
				if ( SearchTools.fulfillsFilter(item, currentFilter, keysToInclude) )
				{					
					String name = item.getProperty( "NAME" );
					
					// Empty names are skipped; this also keeps the substring call below from
					// failing.
					if ( name.length() == 0 )
						continue;
					
					String kind = item.getProperty( "KIND" );
					
					// Besides the kind, an item must convert to a navigation item to be listed.
					if ( (kind.equalsIgnoreCase( "MEPLAN_EXHIBITOR") || kind.equalsIgnoreCase( "MEPLAN_POI") ) 
						  && GeoItemTools.toNavigationItem(item) != null )
					{
						// sections
						String section = "";
						if ( kind.equalsIgnoreCase( "MEPLAN_EXHIBITOR") )
							section = LCIDString.getString("EXHIBITORS.TITLE");
						else if ( kind.equalsIgnoreCase( "MEPLAN_POI") )
							section = LCIDString.getString("POIS.TITLE");						
						
						if ( lastSection.equalsIgnoreCase( section) == false )
						{
							result.add( TableItemTools.createHeadline(section) );
							lastSection = section;
						}
						
						TableItem tableItem = new TableItem(TableItemKind.POI, item );
						
						// first letter as section indicator
						tableItem.add( TableItemProperty.SectionIndicator, name.substring(0, 1) );
						result.add(tableItem);
					}


				}
			}
			
			// if we have no items, items we need to add a information
			if ( result.size() == 0 )
				result.add( createInfo( LCIDString.getString("SEARCH.NORESULT")) );
		}		
		return result;
	}	
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        switch (item.getItemId()) {
            case android.R.id.home: 
            {
            	// The up arrow closes the screen without setting a result.
            	finish();		
                return true;
            }

        }
        return super.onOptionsItemSelected(item);
    }		
    
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// apply background
		ActionBarTools.applyBackground(this);
		
		// back
		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		setContentView(R.layout.activity_location_assistent_pois);
		
		this.setHint( LCIDString.getString("LOCASSISTENT.POIS.HINT") );
		this.listItems = (ListView) findViewById( R.id.listItems ); 
		this.listItems.setOnItemClickListener( new AdapterView.OnItemClickListener() 
		{
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
				onItemClicked( position );
			}
		});
		
		// Touching the list hides the keyboard; returning false lets the list still scroll and
		// receive clicks.
		this.listItems.setOnTouchListener(new View.OnTouchListener() 
		{
	        @Override
	        public boolean onTouch(View card, MotionEvent event) 
	        {
	             // hide keyboard
	        	hideEdit();		             
	             return false;
	        }
	    });
		
		this.handlerTextChanged = new Handler(this);
		this.editSearch = (EditText) findViewById( R.id.editSearch );
		this.editSearch.addTextChangedListener( new TextWatcher()
			{

				@Override
				public void afterTextChanged( Editable s )
				{
					// update list
					handlerTextChanged.removeMessages(0);
					Message msg = new Message();							
					msg.what = 0;							
					handlerTextChanged.sendMessageDelayed(msg, 500);	
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after)
				{
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count)
				{
				}
			});
		
		// The first list is built with the empty filter.
		currentItems = createCurrentItems();			
		adapter = new TableAdapter(this, currentItems);
		
		this.listItems.setAdapter(adapter);
		// Hides the keyboard at start and moves focus to the list.
		hideEdit();		
	}
	
	protected void onItemClicked( int position )
	{
		final TableItem tableItem = currentItems.get(position);		

		// Guards the cast below; an info row, whose object is null, fails instanceof and is
		// ignored.
		if ((tableItem.obj instanceof GeoPosItem) == false)
		{
			Log.w("ChoosePOIStartActivity", "onItemClicked: tableItem.obj can't be cast to GeoPosItem, returning");
			return;
		}
		
		GeoPosItem item = (GeoPosItem) tableItem.obj;
		
		// A category row opens the item's details instead of choosing it.
		if ( tableItem.itemKind == TableItemKind.Category )
		{
			GeoItemTools.showDetails(item);			
		} else
		if ( tableItem.itemKind == TableItemKind.POI )
		{			
			NamedGeoPoint result = new NamedGeoPoint(this,GeoItemTools.toNavigationItem(item) );
			setResult(result);
			String msg = result.getDisplayName() + ", " + GeoItemTools.getLocationText(this, item);
			super.onShowResult( msg, result );
		}
	}

	@Override
	public boolean handleMessage(Message msg)
	{
		// Takes the filter from the field at the time the message fires, not at the time of the
		// edit.
		currentFilter = this.editSearch.getText().toString();
		currentItems = createCurrentItems();
		
		// The adapter gets the new list so its rows and currentItems stay in step for clicks.
		adapter.setItems(currentItems);
		adapter.notifyDataSetChanged();
		// Returning true marks the message as handled.
		return true;
	}
	
	protected void hideEdit()
	 {
		 InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
		 // Flags of 0 hide the keyboard with no extra conditions.
		 imm.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);    
		 listItems.requestFocus();
	 }

}
