/*
 * Header row view for a single event. setGeoItem stores the item and fills the child views found
 * by id: NAME goes into textName and SESSION into textLocation, and the item is passed on to the
 * header buttons. Those children must already be inflated when setGeoItem runs, or findViewById
 * returns null and the setText calls throw.
 */
package com.calterix.android.meplan.conferences;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.general.HeaderButtonsView;

public class SessionEventHeaderView extends LinearLayout 
{
	private GeoItem geoItem;
	private HeaderButtonsView headerButtonsView;
	
	public SessionEventHeaderView(Context context) 
	{
		super(context);
	}

	public SessionEventHeaderView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}

	public GeoItem getGeoItem() 
	{
		return geoItem;
	}

	public void setGeoItem(GeoItem geoItem) 
	{
		this.geoItem = geoItem;
		updateControls();
	}
	
	private void updateControls()
	{
		//construct lines
		TextView textLine1 = (TextView)findViewById(R.id.textName);
		textLine1.setText(geoItem.getProperty("NAME"));
		
		TextView textLine2 = (TextView)findViewById(R.id.textLocation);
		// The view with id textLocation receives the SESSION property and is limited to two lines.
		textLine2.setText(geoItem.getProperty("SESSION"));
		textLine2.setMaxLines(2);
		
		HeaderButtonsView headerButtons = (HeaderButtonsView)findViewById(R.id.headerButtons);
		// The button strip gets the same item, so it acts on this event.
		headerButtons.setGeoItem(geoItem);

	}

	@Override
	protected void onFinishInflate() 
	{
		super.onFinishInflate();
	}
}
