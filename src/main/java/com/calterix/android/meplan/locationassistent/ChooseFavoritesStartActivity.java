/*
 * Lets the user pick one of the saved favorites as a start position. onCreate sets up the action
 * bar, layout, hint and list click listener, then createCurrentItems turns FairData favorites into
 * sorted table rows and binds them through a TableAdapter. A tap looks up the row in currentItems
 * by its list position, converts the stored item into a NamedGeoPoint tagged as a favorite, sets
 * it as the result and passes a message to the base class. For this reason currentItems must stay
 * the same list, in the same order, that the adapter shows.
 */
package com.calterix.android.meplan.locationassistent;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.geoitems.GeoPosItem;
import com.calterix.android.meplan.MainActivity;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.FairData;
import com.calterix.android.meplan.data.GeoItemTools;
import com.calterix.android.meplan.data.LCIDString;
import com.calterix.android.meplan.data.NamedGeoPoint;
import com.calterix.android.meplan.data.PosSource;
import com.calterix.android.meplan.general.ActionBarTools;
import com.calterix.android.meplan.tableview.TableAdapter;
import com.calterix.android.meplan.tableview.TableItem;
import com.calterix.android.meplan.tableview.TableItemComparator;
import com.calterix.android.meplan.tableview.TableItemKind;
import com.calterix.android.meplan.tableview.TableItemProperty;

import java.util.ArrayList;
import java.util.Collections;

public class ChooseFavoritesStartActivity extends LocationAssistentBaseActivity 
{
	/**
	 * Rows shown in the list, in adapter order; onItemClicked indexes into it by list position.
	 */
	private ArrayList<TableItem> currentItems = null;

	private TableAdapter adapter;
	private ListView listItems;

	
	@Override
	public void setHint(String text )
	{
		// The view is looked up on each call, so this works only after setContentView has run.
		TextView textHint = (TextView) findViewById( R.id.textHint );
		textHint.setText(text);
	}
	
	protected TableItem createInfo(String text)
	{
		// An info row carries no object, so it is not a navigable entry.
		TableItem ti = new TableItem(TableItemKind.InfoItem, null );
		ti.add( TableItemProperty.InfoItem_Headline, text);
		return ti;
	}

	protected void createCurrentItems()
	{
		// Replaced on every call; if MainActivity has no instance, it stays empty and no adapter
		// is set.
		currentItems = new ArrayList<TableItem>();			

		if ( MainActivity.getInstance() != null )
		{
			FairData fairData = FairData.getInstance();
			ArrayList<GeoItem> favorites = fairData.favorites;
			
			for( GeoItem item : favorites )
			{
				String kind = item.getProperty("KIND");
				// Only exhibitor or POI favorites are listed, compared case-insensitively; a
				// favorite without a KIND property is skipped.
				if ((kind != null) && (kind.equalsIgnoreCase( "MEPLAN_EXHIBITOR") || kind.equalsIgnoreCase( "MEPLAN_POI")))
				{
					GeoPosItem navt = GeoItemTools.toNavigationItem( item );
					// Favorites that can't be turned into a navigation item are left out, so every
					// favorite row listed can later be navigated to.
					if ( navt != null )
					{				
						TableItem tableItem = new TableItem(TableItemKind.LocationAssistentFavoriteItem, item );						
						tableItem.add( TableItemProperty.POI_Headline, GeoItemTools.getName(this, item) );
						tableItem.add( TableItemProperty.POI_Subline, GeoItemTools.getLocationText(this, item) );
						tableItem.add( TableItemProperty.POI_Logo, GeoItemTools.getLogoOverview(item) );
						currentItems.add( tableItem );
					}
				}
			}
						
			// sort the favorites
			Collections.sort( currentItems, new TableItemComparator( new TableItemProperty[] { TableItemProperty.POI_Sort } ) );
			
			// if we have no items, items we need to add a information
			if ( currentItems.size() == 0 )
				currentItems.add( createInfo( LCIDString.getString("SEARCH.NORESULT")) );
			
			// The adapter wraps currentItems itself, which keeps click positions and list rows in
			// step.
			adapter = new TableAdapter(this, currentItems);
			this.listItems.setAdapter(adapter);
		}
		
	}
	
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        switch (item.getItemId()) {
            // The action bar's up arrow closes the screen without setting a result.
            case android.R.id.home: 
            {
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
		
		// The layout must be set before setHint and findViewById can find their views.
		setContentView(R.layout.activity_location_assistent);
		
		this.setHint( LCIDString.getString("LOCASSISTENT.FAV.HINT") );
		this.listItems = (ListView) findViewById( R.id.listItems );
		this.listItems.setOnItemClickListener( new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
				onItemClicked( position );
			}
		});
		
		// Runs last because it needs listItems to already be assigned.
		createCurrentItems();
	}
	
	protected void onItemClicked( int position )
	{		
		final TableItem tableItem = currentItems.get(position);		
		
		// The row's obj is the favorite item stored when the row was built.
		GeoPosItem item = (GeoPosItem) tableItem.obj;
		GeoPosItem navt = GeoItemTools.toNavigationItem( item );
		
		// The conversion is repeated here and the tap is ignored if it yields null.
		if ( navt != null )
		{
			NamedGeoPoint result = new NamedGeoPoint( this, navt );
			// Tags the point's origin as a favorite.
			result.setPosSource( PosSource.Favorite );
			setResult(result);
			
			// The message is the point's display name, a comma, then the item's location text.
			String msg = result.getDisplayName() + ", " + GeoItemTools.getLocationText(this, item);
			super.onShowResult( msg, result );
		}
	}
}
