package com.calterix.android.meplan.locationassistent;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.calterix.android.meplan.MainActivity;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.FairData;
import com.calterix.android.meplan.data.NamedGeoPoint;
import com.calterix.android.meplan.map.MapTools;

/**
 * Base for the picker screens. A picker stores its chosen point, and once LocationResultActivity
 * is confirmed it returns the point as POS.
 */
public class LocationAssistentBaseActivity extends Activity {
	/**
	 * Must be set through setResult(NamedGeoPoint) before confirmation. Otherwise a confirmed
	 * result leaves this screen open.
	 */
	private NamedGeoPoint result;
	private String customTitle;

	/**
	 * Gets the result.
	 *
	 * @return the result
	 */
	public NamedGeoPoint getResult() {
		return result;
	}

	/**
	 * Sets the result.
	 *
	 * @param result the result to set
	 */
	public void setResult(NamedGeoPoint result) {
		this.result = result;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// custom title
		customTitle = this.getIntent().getStringExtra("TITLE");
		if (customTitle != null) {
			this.getActionBar().setTitle(customTitle);
		}
	    this.getActionBar().setBackgroundDrawable(new ColorDrawable(com.calterix.android.meplan.data.FairData.getPrimaryColor())); 
		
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
	        if (upId > 0 && newId > 0) {
	            ImageView up = (ImageView) this.findViewById(upId);
	            if (up != null)
	                up.setImageResource(newId);
	        }	    
	    }

	}

	/**
	 * Gets the location text.
	 *
	 * @param pos the position
	 * @return the location text
	 */
	public String getLocationText(NamedGeoPoint pos) {
		// Always returns "-" unless a subclass overrides it.
		return "-";
	}
	
	/**
	 * Sets the displayed hint.
	 *
	 * @param hint the hint
	 */
	public void setHint(String hint)
	{
		TextView textHint = (TextView)this.findViewById(R.id.textHint);
		textHint.setText(hint);				
	}

	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean result;
	    switch (item.getItemId()) {
	    case android.R.id.home:
	        this.finish();
	        result =  true;
	        break;	    
	    default:
	        result = super.onOptionsItemSelected(item);
	    }
	    return result;
	}

	/**
	 * Called when result requested.
	 *
	 * @param requestCode the request code
	 * @param resultCode the result code
	 * @param data the data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// return to associated activity if result returns from Result activity
		if(requestCode == LocationAssistentActivity.AcceptResult)
		{
			if(resultCode == RESULT_OK)
			{
				// With no chosen point, a confirmation is ignored and the activity stays open.
				if(result != null)
				{
					// return result and finish this activity
					Intent finishIntent = new Intent();
					// POS holds the MapTools bundle string, read back with MapTools.toGeoPoint.
					finishIntent.putExtra("POS", MapTools.toBundleString(result));
					setResult(RESULT_OK, finishIntent);
					finish();					
				}
			}
			// cancel received? -> do nothing
		}
	}	
	
	/**
	 * Shows the result.
	 *
	 * @param name the name
	 * @param pos the position
	 */
	protected void onShowResult(String name, NamedGeoPoint pos)
	{
		Intent intent = new Intent(this, LocationResultActivity.class);
		intent.putExtra("POS", MapTools.toBundleString(pos));
		intent.putExtra("DISPLAY", name);
		// Forwards the title so the confirmation screen shows the same one.
		if(customTitle != null)
		{
			intent.putExtra("TITLE", customTitle);
		}
		// Matched by onActivityResult above, which then returns the stored point.
		startActivityForResult(intent, LocationAssistentActivity.AcceptResult);		
	}


}
