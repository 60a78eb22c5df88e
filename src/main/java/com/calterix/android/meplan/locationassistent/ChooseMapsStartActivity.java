/*
 * Lets the user choose a start position by tapping on a map. onCreate builds a MapView with POIs
 * and the 3D button hidden, then adds a ChooseMapsStartOverlay that records the tapped point and
 * takes over the OK button. It then places the map in its container, moves it to the FairData
 * location if there is one, and connects the level control through a second overlay. When the
 * overlay reports OK, onOkay wraps the point and its level in a NamedGeoPoint with the map as its
 * source, sets it as the result and hands a message from getLocationText to the base class.
 */
package com.calterix.android.meplan.locationassistent;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calterix.android.geoitems.GeoPoint;
import com.calterix.android.maps.MapTrackingMode;
import com.calterix.android.maps.MapView;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.FairData;
import com.calterix.android.meplan.data.LCIDString;
import com.calterix.android.meplan.data.NamedGeoPoint;
import com.calterix.android.meplan.data.PosSource;
import com.calterix.android.meplan.general.ActionBarTools;
import com.calterix.android.meplan.map.MapAnimateToCmd;
import com.calterix.android.meplan.map.MapLevelsCtrl;
import com.calterix.android.meplan.map.MapLevelsOverlay;

public class ChooseMapsStartActivity extends LocationAssistentBaseActivity
{
	/**
	 * Created in onCreate; animateToLocation reads it, so it must run after the map is built.
	 */
	private MapView mapView;
	
	@Override
	public void setHint(String text )
	{
		TextView textHint = (TextView) findViewById( R.id.textHint );
		textHint.setText(text);
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        switch (item.getItemId()) {
            case android.R.id.home: 
            {
            	finish();		
                return true;
            }

        }
        return super.onOptionsItemSelected(item);
    }		
    

    /**
     * Shows an info dialog with localized text; its OK button only dismisses it.
     */
    protected void showWrongPosMessage()
    {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setPositiveButton("OK", new DialogInterface.OnClickListener() 
    	{
    		public void onClick(DialogInterface dialog, int id) {
    			// nothing
    		}
    	});
    	
    	builder.setTitle( "INFO" );
    	builder.setMessage( LCIDString.getString("LOCASSISTENT.MENU.MAP.WRONGPOS") );
    	AlertDialog dialog = builder.create();
    	dialog.show();	
    }
    
    
    public void animateToLocation()
    {
		FairData fairData = FairData.getInstance();

		// With no FairData instance or no stored location, the map stays at its initial view.
		if ((fairData != null) && (fairData.getLocation() != null))
		{
			GeoPoint centre = fairData.getLocation().getPos();
			
            // Tracking is switched off before the map is moved to the stored location.
            mapView.setTrackingMode(MapTrackingMode.None);
				
			// animate to position
			MapAnimateToCmd cmd = new MapAnimateToCmd
										( mapView, 
												new com.calterix.android.maps.GeoPoint(centre.getLatitude(), centre.getLongitude(), 0), 
												16 // zoom level
										);
			
			cmd.execute();
		}
    }
	
    
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// apply background
		ActionBarTools.applyBackground(this);
		
		// back
		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
				
		setContentView(R.layout.activity_location_assistent_map);
		
		this.setHint( LCIDString.getString("LOCASSISTENT.MAP.HINT") );

		View buttonOK = findViewById(R.id.buttonOK);
		TextView txtBtnOK = (TextView) findViewById(R.id.textButtonOK);
		// Tints the OK label with the app's primary color.
		txtBtnOK.setTextColor( FairData.getPrimaryColor() );
		
		this.mapView = new MapView(this, "YOUR_MAP_API_KEY");
		this.mapView.setDisplayPOIs( false );
		this.mapView.setDisplayButton3D( false );
		this.mapView.setMinZoomLevel(23);
		
		// The overlay receives the OK button, registers its click handler and enables it after a
		// tap.
		ChooseMapsStartOverlay chooseMapsStartOverlay = new ChooseMapsStartOverlay(this, buttonOK );
		this.mapView.getOverlays().add(chooseMapsStartOverlay);
		
		
		LinearLayout mapContainer = (LinearLayout) this.findViewById(R.id.mapContainer);
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                 LinearLayout.LayoutParams.MATCH_PARENT,
                 LinearLayout.LayoutParams.MATCH_PARENT
            );
		
		// The map fills its container in both directions.
		mapContainer.addView(mapView, layoutParams );
			
	    // move to destination position
	    animateToLocation();		
	    
	    // map levels
	    MapLevelsCtrl mapLevelsCtrl = (MapLevelsCtrl) findViewById( R.id.levelsCtrl );
    	mapLevelsCtrl.setMapView(mapView);
    	
    	// A levels overlay is added after the chooser overlay and is tied to the level control.
    	mapView.getOverlays().add( new MapLevelsOverlay(mapLevelsCtrl) );
	}
	
	public void onOkay( GeoPoint dragPos )
	{
		String msg;
				
		// The result uses a localized name and the tapped latitude, longitude and floor level.
		NamedGeoPoint result = new NamedGeoPoint(PosSource.Map, LCIDString.getString("LOCATIONPROVIDER.VIAMAP"), dragPos.getLatitude(), dragPos.getLongitude(), dragPos.getLevel());
		
		setResult(result);
		
		// getLocationText comes from the base class and builds the text shown for the result.
		msg = getLocationText(result);
		super.onShowResult( msg, result );
	}	
}
