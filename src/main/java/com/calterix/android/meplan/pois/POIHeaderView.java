/*
 * Header view for a point of interest: assigning a GeoItem fills the name and category text views
 * and hands the same item to the embedded header buttons view.
 */
package com.calterix.android.meplan.pois;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.general.HeaderButtonsView;

public class POIHeaderView extends LinearLayout
{
	private GeoItem geoItem;
	
	public GeoItem getGeoItem()
	{
		return geoItem;
	}
	
	public void setGeoItem(GeoItem geoItem)
	{
		this.geoItem = geoItem;
		updateControls();
	}
	
	/**
	 * Child views are looked up by ID on every call, so setGeoItem only works once the layout's
	 * children exist; a null item or a missing child throws a NullPointerException here.
	 */
	private void updateControls()
	{
		TextView textName = (TextView)findViewById(R.id.textName);
		textName.setText(geoItem.getProperty("NAME"));
		
		TextView textLocation = (TextView)findViewById(R.id.textCategory);
		textLocation.setText(geoItem.getProperty("CATEGORY"));
		
		HeaderButtonsView headerButtons = (HeaderButtonsView)findViewById(R.id.headerButtons);
		headerButtons.setGeoItem(geoItem);
	}
	
	public POIHeaderView(Context context)
	{
		super(context);
	}

	public POIHeaderView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
	}

}
