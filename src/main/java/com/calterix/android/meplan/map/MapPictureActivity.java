/*
 * Shows the image of a map picture item on its own screen. show serializes the item to XML under
 * the PICTURE extra, and onCreate parses it back and hands the item's PICTURE property to an
 * ImageLoader bound to the image view. The action bar's home button closes the screen.
 */
package com.calterix.android.meplan.map;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;

import com.calterix.android.geoitems.GeoPosItem;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.general.ActionBarTools;
import com.calterix.android.meplan.general.ActivityTools;
import com.calterix.android.meplan.general.ImageLoader;

public class MapPictureActivity extends Activity 
{
	private GeoPosItem picture;
	
    public static void show(Activity parent, final GeoPosItem picture)
    {
    	String itemAsString=picture.toXml();
        Intent intent=new Intent(parent, MapPictureActivity.class);
        intent.putExtra("PICTURE", itemAsString);
        parent.startActivity(intent);
    }

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
        ActionBarTools.applyBackground(this);
        ActivityTools.applyCloseProvider(this);
	    getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_map_picture);
    	// This needs the extras written by show; starting the activity without them fails here.
    	String xmlData=getIntent().getExtras().getString("PICTURE");
    	picture=GeoPosItem.fromXml_2(xmlData);
    	final ImageView imagePicture=(ImageView)findViewById(R.id.imagePicture);
	    final ImageLoader imageLoader=new ImageLoader(imagePicture);
		imageLoader.loadImage(picture.getProperty("PICTURE"), null);
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) 
	{
        switch (item.getItemId()) 
        {
	        case android.R.id.home:
	        	finish();
	            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
}
