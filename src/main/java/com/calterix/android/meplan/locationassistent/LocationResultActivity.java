/*
 * Shows a chosen position as a red marker on a map and asks the user to confirm it. It is started
 * by onShowResult with POS and DISPLAY extras under AcceptResult. Pressing OK returns RESULT_OK,
 * after which the launching base activity returns its own stored point.
 */
package com.calterix.android.meplan.locationassistent;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calterix.android.maps.GeoPoint;
import com.calterix.android.maps.MapView;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.FairData;
import com.calterix.android.meplan.data.LCIDString;
import com.calterix.android.meplan.data.NamedGeoPoint;
import com.calterix.android.meplan.general.ActionBarTools;
import com.calterix.android.meplan.map.MapTools;

public class LocationResultActivity extends LocationAssistentBaseActivity {
	/**
	 * Holds the point parsed from POS for drawing. It is separate from the base class's result,
	 * which is set through setResult(NamedGeoPoint).
	 */
	private NamedGeoPoint result;

	/**
	 * Called when ok clicked.
	 */
	protected void onOkay()
	{
		Intent data = new Intent();
		data.putExtra("STATUS", "OK");
		// The launching activity checks only the result code, not the STATUS extra.
		setResult(RESULT_OK, data);
		finish();
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	    com.calterix.android.meplan.general.ActionBarTools.applyBackground(this);
		
	    // enable "back" button
	    this.getActionBar().setDisplayHomeAsUpEnabled(true);
	    
		this.setContentView(R.layout.activity_location_assistent_result);
		
		// Without extras the activity stops after setting the layout, so the hint, the OK button
		// listener and the map are never set up.
		if (this.getIntent() == null || this.getIntent().getExtras() == null) {
			return;
		}

		String posAsString = this.getIntent().getExtras().getString("POS");
		String display = this.getIntent().getExtras().getString("DISPLAY");
		result = MapTools.toGeoPoint(posAsString);
		
		String hint = LCIDString.getString("LOCASSISTENT.RESULT.HINT");
		// The [NAME] token in the localized hint is replaced with the DISPLAY text.
		hint = hint.replace("[NAME]", display);
		setHint(hint);
		
		TextView textOkay = (TextView)this.findViewById(R.id.textOkay);
		textOkay.setText(LCIDString.getString("LOCASSISTENT.RESULT.BUTTON"));
		textOkay.setTextColor(FairData.getPrimaryColor());
		
		View buttonOkay = this.findViewById(R.id.buttonOkay);
		buttonOkay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LocationResultActivity.this.onOkay();
			}
		});			

		MapView mapView = new MapView(this, "YOUR_MAP_API_KEY");
		mapView.setDisplayButtonLevelWheel(false);
		mapView.setDisplayPOIs(false);
		// The overlay draws its cloud and point at the result's latitude, longitude and level.
		mapView.getOverlays().add(new LocationResultPosOverlay(new GeoPoint(result.getLatitude(), result.getLongitude(), result.getLevel())));
		
		LinearLayout mapContainer = (LinearLayout)this.findViewById(R.id.mapContainer);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		mapContainer.addView(mapView, layoutParams);
		mapView.animateTo(new GeoPoint(result.getLatitude(), result.getLongitude(), result.getLevel()), 19);
	}

}
