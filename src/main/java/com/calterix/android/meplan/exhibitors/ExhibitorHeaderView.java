/*
 * Fills an inflated exhibitor header layout from a GeoItem. setGeoItem stores the item and
 * immediately refreshes the logo, name, country and header buttons, finding each child view by id,
 * so the layout's children must already exist when it is called.
 */
package com.calterix.android.meplan.exhibitors;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.CIData;
import com.calterix.android.meplan.general.HeaderButtonsView;
import com.calterix.android.meplan.general.ImageLoader;

public class ExhibitorHeaderView extends LinearLayout {

	
	private GeoItem geoItem;
	private HeaderButtonsView headerButtonsView;
	
	public ExhibitorHeaderView(Context context) {
		super(context);
	}

    public ExhibitorHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public GeoItem getGeoItem() {
		return geoItem;
	}

	public void setGeoItem(GeoItem geoItem) {
		this.geoItem = geoItem;
		updateControls();
	}
	
	private void updateControls() {
		// The logo is reset to a transparent drawable first so that no earlier image stays visible
		// while the new one loads.
		ImageView imageLogo = (ImageView) findViewById(R.id.imageLogo);	
		imageLogo.setImageResource(R.drawable.transp);
		String imgURL = geoItem.getProperty("OVERVIEWLOGO");
		// Without an OVERVIEWLOGO value the logo is removed from the layout (GONE) rather than
		// left as empty space.
		if (imgURL!=null && imgURL.length() > 0) {
			imageLogo.setVisibility(View.VISIBLE);
			ImageLoader imageLoader = new ImageLoader(imageLogo);
			imageLoader.loadImage(geoItem, "OVERVIEWLOGO",CIData.getDefaultOverviewLogo());
		}else {
			imageLogo.setVisibility(View.GONE);
		}

		TextView textName = (TextView) findViewById(R.id.textName);
		textName.setText(geoItem.getProperty("NAME"));

		TextView textCountry = (TextView) findViewById(R.id.textCountry);
		textCountry.setText(geoItem.getProperty("COUNTRY"));


		// side menu
		HeaderButtonsView headerButtons = (HeaderButtonsView) findViewById(R.id.headerButtons);
		// The header buttons receive the same item so that their actions work on this exhibitor.
		headerButtons.setGeoItem(geoItem);
	}

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

}
