/*
 * Builds one positioned, clickable block for a single event in a timetable row. prepareWithGeoItem
 * reads the item's start and end times as minutes since midnight and turns them into a width and a
 * left offset using the scale and range held by TimeTableTools, so that range must be set before
 * any cell is prepared. Events shorter than 15 minutes show only a shared default image, and
 * longer ones show a name line with a grey subline below it. The default bitmap is static, so
 * every short cell reuses the one loaded first. A click opens the item's details through
 * GeoItemTools.
 */
package com.calterix.android.meplan.timetable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.meplan.data.CIData;
import com.calterix.android.meplan.data.GeoItemTools;
import com.calterix.android.meplan.general.ImageLoader;

/**
 * Class to represent one cell in the time table, i.e. one event.
 */
public class TimeTableCell extends RelativeLayout {
	
	private static int testi = 0;
	
	private TextView nameTextView;
	private TextView sublineTextView;
	private ImageView imageView;
	private GeoItem geoItem;
	private static Bitmap defaultBitmap;

	
	/**
	 * Constructor.
	 * @param context Parent context.
	 */
	public TimeTableCell(Context context) {
		super(context);
		
		// The white fill with a one-pixel stroke gives each cell a visible border against its
		// neighbours in the row.
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(Color.WHITE);
		gd.setStroke(1, 0xFFC8C7CC);
		setBackgroundDrawable(gd);
	}
	
	
	/**
	 * Prepares the cell with the given GeoItem. 
	 * @param item GeoItem to configure the cell.
	 */
	public void prepareWithGeoItem(final GeoItem item) {
		// Kept so that getGeoItem can return it later.
		geoItem = item;
		
		String startTime = geoItem.getProperty("STARTTIME");
		// Times are read as two hour digits at positions 0-1 and two minute digits at 3-4, so
		// "09:30" gives 9*60+30 = 570; a shorter or non-numeric string throws here.
		int startMin = Integer.parseInt(startTime.substring(0, 2)) * 60;
		startMin += Integer.parseInt(startTime.substring(3, 5));
		
		String endTime = geoItem.getProperty("ENDtIME");
		int endMin = Integer.parseInt(endTime.substring(0, 2)) * 60;
		endMin += Integer.parseInt(endTime.substring(3, 5));
		
		// One minute of duration is xPerMin pixels wide, so with xPerMin 4 an event from 570 to
		// 630 is 240 px wide; the left offset is measured from fromMin, minus the row header
		// width.
		int w = (endMin - startMin)*TimeTableTools.xPerMin();
		int x = (startMin - TimeTableTools.fromMin())*TimeTableTools.xPerMin() - TimeTableTools.rowHeaderWidth();
		
		int wLabel = w;
		if (w > 20) {
			wLabel = w - 20;
		}
		
		// The height is fixed to the row height, and the left margin places the cell inside its
		// parent RelativeLayout row.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, TimeTableTools.rowHeight());
		params.leftMargin = x;
		params.topMargin = 0;
		this.setLayoutParams(params);

		
		// if duration is below 15 min, show only image
		if((endMin - startMin) < 15){
	        imageView = new ImageView(getContext());
			// The bitmap is cached in a static field and loaded only while it is still null; the
			// loop polls every 100 ms on the calling thread until the loader reports that it has
			// finished.
			if(defaultBitmap == null){
				ImageLoader imgLoader = new ImageLoader();
				imgLoader.loadImage(CIData.getDefaultTimeTableImage(), CIData.getDefaultTimeTableImage());
				// wait until the attempt to load the default image has finished, also on failure
				while(!imgLoader.isLoaded()){
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				defaultBitmap = imgLoader.getImage();
			}
			imageView.setImageBitmap(defaultBitmap);
			// The image is a square whose side is five minutes' worth of width less 10 px.
			int size = 5*TimeTableTools.xPerMin() - 10;
			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(size, size);
			addView(imageView, params1);
			setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		} else {
		
			// name
			String txt = item.getProperty("NAME");
	        nameTextView = new TextView(getContext());
			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(w-20, LayoutParams.WRAP_CONTENT);
			params1.setMargins(30, 10, 30, 0);
			addView(nameTextView, params1);
			nameTextView.setText(txt);
			nameTextView.setTextSize(11);
			nameTextView.setTextColor(Color.BLACK);
			nameTextView.setBackgroundColor(Color.WHITE);
			
			nameTextView.setMaxLines(3);
			nameTextView.setEllipsize(TextUtils.TruncateAt.END);
			nameTextView.setGravity(Gravity.LEFT);
			
			// The id lets the subline's BELOW rule refer to the name view; it only has to be
			// unique within this one cell.
			nameTextView.setId(1);
			
			// subline
	        sublineTextView = new TextView(getContext());
			RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(w-20, LayoutParams.WRAP_CONTENT);
			params2.addRule(RelativeLayout.BELOW, nameTextView.getId());
			params2.setMargins(30, 0, 30, 10);
			addView(sublineTextView, params2);
			
			// The subline prefers SESSION, falls back to CATEGORY, and is left empty when neither
			// property exists.
			if (item.hasProperty("SESSION")) {
				txt = item.getProperty("SESSION");
			} else {
				if (item.hasProperty("CATEGORY")) {
					txt = item.getProperty("CATEGORY");
				} else {
					txt = "";
				}
			}
			sublineTextView.setText(txt);
			sublineTextView.setTextSize(10);
			sublineTextView.setBackgroundColor(Color.WHITE);
			
			sublineTextView.setMaxLines(1);
			sublineTextView.setEllipsize(TextUtils.TruncateAt.END);
			sublineTextView.setGravity(Gravity.LEFT);
			
			sublineTextView.setTextColor(Color.rgb(146, 146, 146));
		
		}
		
		// click handling
		this.setClickable(true);
		// The listener captures the item parameter, so a click always refers to the item this cell
		// was prepared with.
		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				GeoItemTools.showDetails(item);
			}
		});
		
	}
	

	/**
	 * Returns the GeoItem that this cell is generated from.
	 * @return GeoItem of the cell.
	 */
	public GeoItem getGeoItem() {
		// Null until prepareWithGeoItem has been called.
		return geoItem;
	}
}
