/*
 * Header row view for a session. setGeoItem stores the item and fills the children found by id: a
 * logo loaded from the OVERVIEWLOGO property, SESSION in the first text line and LOCATION in the
 * second. The children must already be inflated when setGeoItem runs, or findViewById returns null
 * and the calls on it throw.
 */
package com.calterix.android.meplan.conferences;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.CIData;
import com.calterix.android.meplan.general.HeaderButtonsView;
import com.calterix.android.meplan.general.ImageLoader;

public class SessionHeaderView extends LinearLayout 
{
	private GeoItem geoItem;
	private HeaderButtonsView headerButtonsView;
	
	public SessionHeaderView(Context context) 
	{
		super(context);
	}

	public SessionHeaderView(Context context, AttributeSet attrs) 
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
		ImageView imageLogo = (ImageView)findViewById(R.id.imageLogo);
		// Clears any earlier image before the loader is asked for this item's logo, so a reused
		// view does not keep the previous one.
		imageLogo.setImageResource(R.drawable.transp);
		ImageLoader imageLoader = new ImageLoader(imageLogo);
		// Passes the property key and CIData's default overview logo along with the item.
		imageLoader.loadImage(geoItem, "OVERVIEWLOGO", CIData.getDefaultOverviewLogo());
		
		
		TextView textLine1 = (TextView)findViewById(R.id.textLine1);
		textLine1.setText(geoItem.getProperty("SESSION"));
		
		TextView textLine2 = (TextView)findViewById(R.id.textLine2);
		textLine2.setText(geoItem.getProperty("LOCATION"));

	}

	@Override
	protected void onFinishInflate() 
	{
		super.onFinishInflate();
	}
}
