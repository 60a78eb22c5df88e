/*
 * Header view for a single event: once given its event, it fills a name text, a second text
 * holding the event's CATEGORY (at most two lines) and the header buttons from that event.
 */
package com.calterix.android.meplan.events;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.general.HeaderButtonsView;

public class EventHeaderView extends LinearLayout {


	private GeoItem geoItem;		
	
	public EventHeaderView(Context context) {
		super(context);
		
		
	}
	
	public EventHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	public GeoItem getGeoItem() {
		return geoItem;
	}

	/**
	 * Child views are looked up on every update, so this must only be called once the layout's
	 * children exist.
	 */
	public void setGeoItem(GeoItem geoItem) {
		this.geoItem = geoItem;
		updateControls();
	}
	
	private void updateControls()
	{
		TextView textName = (TextView)findViewById(R.id.textName);		
		textName.setText(geoItem.getProperty("NAME"));	
		
		TextView textLocation = (TextView)findViewById(R.id.textLocation);
		textLocation.setText(geoItem.getProperty("CATEGORY"));
		textLocation.setMaxLines(2);
		
		HeaderButtonsView headerButtons = (HeaderButtonsView)findViewById(R.id.headerButtons);			
		headerButtons.setGeoItem(geoItem);			
		
	}

	protected void onFinishInflate() {
		super.onFinishInflate();
	}

}
