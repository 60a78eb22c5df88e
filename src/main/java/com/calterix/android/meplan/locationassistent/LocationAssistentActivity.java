/*
 * Shows a list of three ways to pick a location: on the map, from a POI list, or from favorites.
 * Each entry shows the current location's name, and the entry is checked when the current point
 * came from that source. Tapping an entry starts the matching chooser activity with SubResult and
 * passes on any custom title. When a chooser returns RESULT_OK, its data is passed back unchanged
 * as this activity's result and the activity finishes. A RESULT_OK under AcceptIndoorPositioning
 * instead returns a point whose source is Auto. The same currentItems list feeds both the adapter
 * and the click handler, so a clicked position indexes it directly.
 */
package com.calterix.android.meplan.locationassistent;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calterix.android.meplan.MainActivity;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.FairData;
import com.calterix.android.meplan.data.LCIDString;
import com.calterix.android.meplan.data.NamedGeoPoint;
import com.calterix.android.meplan.data.PosSource;
import com.calterix.android.meplan.general.ActionBarTools;
import com.calterix.android.meplan.general.ActivityTools;
import com.calterix.android.meplan.map.MapTools;
import com.calterix.android.meplan.tableview.TableAdapter;
import com.calterix.android.meplan.tableview.TableItem;
import com.calterix.android.meplan.tableview.TableItemKind;
import com.calterix.android.meplan.tableview.TableItemProperty;

import java.util.ArrayList;

public class LocationAssistentActivity extends Activity {
	/**
	 * Request codes. SubResult starts the choosers and is matched in onActivityResult,
	 * AcceptResult is used by LocationAssistentBaseActivity, and AcceptIndoorPositioning is
	 * matched in onActivityResult.
	 */
	public static final int Result = 34245345;
	public static final int SubResult = 34245346;
	public static final int AcceptResult = 34245347;
	public static final int AcceptIndoorPositioning = 34245348;
	
	/**
	 * Menu IDs are stored as each TableItem's obj and compared case-insensitively in onItemClicked
	 * to choose the activity to start.
	 */
	private final String MENU_QRCODE = "MENU_QRCODE";
	private final String MENU_FAVORITES = "MENU_FAVORITES";
	private final String MENU_MAP = "MENU_MAP";
	private final String MENU_POIS = "MENU_POIS";
	
	private ListView listItems;
	private TableAdapter adapter;
	private ArrayList<TableItem> currentItems;
	private String customTitle = null;

	/**
	 * Sets the displayed hint.
	 *
	 * @param hint the hint
	 */
	public void setHint(String hint) {
		TextView textHint = (TextView)this.findViewById(R.id.textHint);
		textHint.setText(hint);				
	}

	/**
	 * Creates a new TableItem.
	 *
	 * @param stringID the title
	 * @param subline the subline
	 * @param imageID the ID of the icon
	 * @param menuID the ID of the menu item
	 * @param checked the checked status
	 * @return the new TableItem
	 */
	protected TableItem createTableItem(String stringID, String subline, int imageID, String menuID, boolean checked) {
		// The menuID becomes the item's obj, which onItemClicked casts back to String.
		TableItem result = new TableItem(TableItemKind.LocationAssistentItem, menuID);
		result.add(TableItemProperty.LocationAssistent_Headline, stringID);
		result.add(TableItemProperty.LocationAssistent_Subline, subline);
		result.add(TableItemProperty.LocationAssistent_Image, imageID);
		result.add(TableItemProperty.LocationAssistent_Checked, checked);

		return result;
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean result;
	    switch (item.getItemId()) {
	    case android.R.id.home:
	        // Finishing without setResult gives the caller RESULT_CANCELED.
	        this.finish();
	        result =  true;
	        break;	    
	    default:
	        result = super.onOptionsItemSelected(item);
	    }
	    return result;
	}

	/**
	 * Creates the current items.
	 *
	 * @return the items
	 */
	protected ArrayList<TableItem> createCurrentItems()
	{
		ArrayList<TableItem> result = new ArrayList<TableItem>();
		// check current status
		PosSource posSource = PosSource.Undef;
		String currentLocation = "";
		// CURRENT is a point string parsed by MapTools.toGeoPoint. When it is absent, posSource
		// stays Undef, so no entry is checked and every subline is empty.
		String current = this.getIntent().getStringExtra("CURRENT");
        if(current != null)
        {
        	NamedGeoPoint currentPoint = MapTools.toGeoPoint(current);
        	posSource = currentPoint.getPosSource();
        	currentLocation = currentPoint.getNavigationPointDisplayName(LocationAssistentActivity.this);
        }
		// add Map entry
		TableItem mapItem = createTableItem(LCIDString.getString("LOCASSISTENT.MENU.MAP"), currentLocation, R.drawable.icon_mark_location_on_map, MENU_MAP, posSource == PosSource.Map);
		result.add(mapItem);
		// add POIs entry
		TableItem poiItem = createTableItem(LCIDString.getString("LOCASSISTENT.MENU.POIS"), currentLocation, R.drawable.icon_choose_location_from_list, MENU_POIS, posSource == PosSource.POI);
		result.add(poiItem);
		// add Favorites entry
		TableItem favoriteItem = createTableItem(LCIDString.getString("LOCASSISTENT.MENU.FAVORITES"), currentLocation, R.drawable.icon_choose_location_from_favorites, MENU_FAVORITES, posSource == PosSource.Favorite);
		result.add(favoriteItem);
		return result;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	    com.calterix.android.meplan.general.ActionBarTools.applyBackground(this);
		ActivityTools.applyCloseProvider(this);
		
		// custom title
		customTitle = this.getIntent().getStringExtra("TITLE");
		if(customTitle != null)
		{
			this.getActionBar().setTitle(customTitle);
		}
	    // enable "back" button
	    this.getActionBar().setDisplayHomeAsUpEnabled(true);
	    this.getActionBar().setBackgroundDrawable(new ColorDrawable(com.calterix.android.meplan.data.FairData.getPrimaryColor())); 
		
		// The layout must be set before setHint and findViewById run, because both look up views
		// inside it.
		this.setContentView(R.layout.activity_location_assistent);
		this.setHint(LCIDString.getString("LOCASSISTENT.HINT"));
		
		listItems = (ListView)this.findViewById(R.id.listItems);

        listItems.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
            	LocationAssistentActivity.this.onItemClicked(position);
            }
        });
        
		// The adapter receives this same list, so list positions match currentItems in the order
		// map, POIs, favorites.
		currentItems = createCurrentItems();
		adapter = new TableAdapter(this, currentItems);
		listItems.setAdapter(adapter);	
	    if(MainActivity.isBlackMenu)
	    {
            // set title to black
		    int titleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
		    TextView t = (TextView) this.findViewById(titleId);
		    if (t != null) {
		        t.setTextColor(Color.BLACK);
		    }
		    
		    // invert drawable!
	        int upId = Resources.getSystem().getIdentifier("up", "id", "android");
	        int newId = Resources.getSystem().getIdentifier("ic_ab_back_holo_light","drawable","android");
	        // Both identifiers must have been found (non-zero) before the up icon is replaced.
	        if (upId > 0 && newId > 0) {
	            ImageView up = (ImageView) this.findViewById(upId);
	            if (up != null)
	                up.setImageResource(newId);
	        }	    
	    }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// pass the result on if it returns from a sub activity
		if(requestCode == LocationAssistentActivity.SubResult)
		{
			if(resultCode == RESULT_OK)
			{
				// finish this activity and return result
				setResult(RESULT_OK, data);
				finish();
			}
			// cancel received? -> do nothing
		}
		else if(requestCode == LocationAssistentActivity.AcceptIndoorPositioning)
		{
			if(resultCode == RESULT_OK)
			{
				// indoor positioning activated
				// -> navigate to auto position. this is done by just returning an "empty" NamedGeoPoint of PosSource.Auto
				NamedGeoPoint auto = new NamedGeoPoint(PosSource.Auto, "", 0, 0, 0);
				data.putExtra("POS", MapTools.toBundleString(auto));
				setResult(RESULT_OK, data);
				adapter.setItems(createCurrentItems());
				adapter.notifyDataSetChanged();
				finish();
			}
		}
	}
	
	/**
	 * Called when a menu item was clicked.
	 *
	 * @param position the position of the clicked menu item
	 */
	protected void onItemClicked(int position)
	{
		Intent intent = null;
		// The position indexes currentItems directly, which matches the adapter's order.
		TableItem tableItem =  currentItems.get(position);
		String menuID = (String)tableItem.obj;
		// A menu ID that matches no branch leaves intent null, so nothing is started.
		if(menuID.equalsIgnoreCase(MENU_MAP))
		{
			intent = new Intent(LocationAssistentActivity.this, ChooseMapsStartActivity.class);
		}
		else if(menuID.equalsIgnoreCase(MENU_QRCODE))
		{
			intent = new Intent(LocationAssistentActivity.this, ChooseQRStartActivity.class);
		}
		else if(menuID.equalsIgnoreCase(MENU_POIS))
		{		
			intent = new Intent(LocationAssistentActivity.this, ChoosePOIStartActivity.class);
		}
		else if(menuID.equalsIgnoreCase(MENU_FAVORITES))
		{		
			intent = new Intent(LocationAssistentActivity.this, ChooseFavoritesStartActivity.class);
		}
		if(intent != null)
		{
			if(customTitle != null)
			{
				intent.putExtra("TITLE", customTitle);
			}
			// Using SubResult makes onActivityResult pass this chooser's OK result straight back
			// to the caller.
			startActivityForResult(intent, SubResult);
		}
	}	
}
