package com.calterix.android.meplan.timetable;

import android.content.Context;
import android.widget.RelativeLayout;

import com.calterix.android.geoitems.GeoItem;

import java.util.ArrayList;

/**
 * Class to represent one row in the time table.
 */
public class TimeTableRow extends RelativeLayout {

	private ArrayList<TimeTableCell> cells;
	
	private ArrayList<GeoItem> geoItems;
	
	private Context context;
	
	/**
	 * Constructor.
	 * @param context Parent's Context.
	 */
	public TimeTableRow(Context context) {
		super(context);
		this.context = context;

		// The fixed rowHeight() keeps each row level with its row header slot.
		setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, TimeTableTools.rowHeight()));
	}

	/**
	 * Initializes cells with the given GeoItems.
	 * @param geoItems List of GeoItems.
	 */
	public void initWithGeoItems(ArrayList<GeoItem> geoItems) {
		this.geoItems = geoItems;
		
		cells = new ArrayList<TimeTableCell>();
		for (GeoItem item : geoItems) {
			// prepareWithGeoItem() sets the cell's layout params. It must run before addView(),
			// which then uses those params to place the cell.
			TimeTableCell cell = new TimeTableCell(context);
			cell.prepareWithGeoItem(item);
			cells.add(cell);
			
			addView(cell);
		}
	}
	
	
}
