/*
 * Shows events as a horizontally scrolling grid, with one row per location, a quarter-hour time
 * ruler above and location names on the left. onCreateView takes the displayed minute range from
 * the earliest start and latest end (or 8:00–18:00 when there are no items) and stores it in
 * TimeTableTools. Only after that does it build the rows, cells and header views, because all of
 * them read that range. Scrolling the content panes drives both header panes, which swallow their
 * own touches. When the title matches today's formatted date, a background thread posts a
 * time-line update to the main thread every minute; that thread, its stop flag and the line view
 * are static and shared by all instances.
 */
package com.calterix.android.meplan.timetable;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.geoitems.GeoItemComparator;
import com.calterix.android.geoitems.GeoPosItem;
import com.calterix.android.meplan.MainActivity;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.FairData;
import com.calterix.android.meplan.data.GeoItemTools;
import com.calterix.android.meplan.data.LCIDString;
import com.calterix.android.meplan.events.EventTools;
import com.calterix.android.meplan.fragments.FairFragment;
import com.calterix.android.meplan.map.MapTools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Fragment that is used to display a generic horizontal scrolling timetable.
 */
@SuppressLint("ValidFragment")
public class TimeTableFragment extends FairFragment {

	/**
	 * The two header scroll views only follow the content scroll views and are never scrolled by
	 * the user directly.
	 */
	private HorizontalScrollView scrollColumnHeader;
	private ScrollView scrollRowHeader;
	private HorizontalScrollView scrollContent;
	private ScrollView scrollContentVertical;
	private RelativeLayout scrollColumnHeaderLinearLayout;
	private LinearLayout scrollRowHeaderLinearLayout;
	private LinearLayout scrollContentLinearLayout;
	private LinearLayout scrollContentRootLinearLayout;
	
	private ArrayList<TimeTableRow> rows;
	/**
	 * rowNames and rowItems are parallel lists with one entry per row: index i holds the location
	 * name and the first item of row i.
	 */
	private ArrayList<String> rowNames;
	private ArrayList<GeoItem> rowItems;
	private ArrayList<GeoItem> geoItems;
	
	private View rootView;
	
	/**
	 * There is one thread for the whole class; startTimeLineThread replaces it, and it exits once
	 * it is no longer the current one.
	 */
	private static Thread timeLineThread;
	private static boolean timeLineThreadStopFlag = false;
	private static View timeLineView;
	/**
	 * A one-shot request, consumed by the next updateTimeLine, to scroll the content so the time
	 * line is visible.
	 */
	private boolean scrollToTimeLine = false;
	
	private String title;
	private Context context;
	/**
	 * Default constructor. Sets fragmentDisplayName to "Time Table".
	 */
	public TimeTableFragment() {
		super(R.id.fragmentTimeTable, "Time Table");
		title = "Time Table";
		// This needs MainActivity's instance to exist already; the application context is used for
		// every view this fragment creates.
		context = MainActivity.getInstance().getApplicationContext();
	}
	
	/**
	 * Constructor.
	 * @param fragmentDisplayName Title of the fragment.
	 */
	public TimeTableFragment(String fragmentDisplayName) {
		super(R.id.fragmentTimeTable, fragmentDisplayName);
		title = fragmentDisplayName;
		context = MainActivity.getInstance().getApplicationContext();
	}

	/**
	 * Constructor.
	 * @param fragmentDisplayName Title of the fragment.
	 * @param geoItems List of GeoItems to display on the fragment.
	 */
	public TimeTableFragment(String fragmentDisplayName, ArrayList<GeoItem> geoItems) {
		super(R.id.fragmentTimeTable, fragmentDisplayName);
		title = fragmentDisplayName;
		// The list is kept by reference, so the sorting and the SORTEND properties added later
		// change the caller's list and items.
		this.geoItems = geoItems;
		context = MainActivity.getInstance().getApplicationContext();
    }

	/**
	 * Returns the fragments title.
	 */
	@Override
	public String getTitle(Context context) {
		// Falls back to a localized string when no title was given.
		return title != null ? title : LCIDString.getString("EXHIBITORS.TITLE");	
	}

	/**
	 * Creates the fragments view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		rootView = inflater.inflate(R.layout.fragment_timetable, container, false);
		
		scrollColumnHeader = (HorizontalScrollView)rootView.findViewById(R.id.scrollColumnHeader);
		scrollRowHeader = (ScrollView)rootView.findViewById(R.id.scrollRowHeader);
		scrollContent = (HorizontalScrollView)rootView.findViewById(R.id.scrollContentHorizontal);
		scrollContentVertical = (ScrollView)rootView.findViewById(R.id.scrollContentVertical);
		scrollContentLinearLayout = (LinearLayout)rootView.findViewById(R.id.scrollContentLinearLayout);
		scrollColumnHeaderLinearLayout = (RelativeLayout)rootView.findViewById(R.id.scrollColumnHeaderLinearLayout);
		scrollRowHeaderLinearLayout = (LinearLayout)rootView.findViewById(R.id.scrollRowHeaderLinearLayout);
		scrollContentRootLinearLayout = (LinearLayout)rootView.findViewById(R.id.scrollContentRootLinearLayout);
		
		int fromMin = 0;
		int toMin = 0;

		// geoItems is normally supplied through the three-argument constructor. Without it, the
		// list is empty and the default range is shown.
		if (geoItems == null) geoItems = new ArrayList<GeoItem>();
		// With items present the range is taken from the data; otherwise the default range of 480
		// to 1080 minutes is used.
		if (geoItems.size() > 0) {
			GeoItem item = geoItems.get(0);
			
			// add a sortable end time to each item
			for(GeoItem item1 : geoItems){
				try {
					// If the end time can't be parsed, the item simply lacks SORTEND and only a
					// warning is logged.
					item1.addProperty("SORTEND", EventTools.getSortStringForEnd(item1));
				} catch (ParseException e) {
					Log.w("TimeTableFragment", "onCreateView: ParseException in getSortStringForEnd");
				}
			}
			// now GeoItems have a property called SORTEND, which can be used to compute
			// the maximum end time

			
			String[] sortKeysStart = new String[] {"SORTSTART"};
			GeoItemComparator geoItemComparator = new GeoItemComparator(sortKeysStart);
			// This sorts the list in place by SORTSTART, so index 0 then holds the earliest start.
			geoItemComparator.sort(geoItems);
			String tsStart = geoItems.get(0).getProperty("STARTTIME");
			if (tsStart.length() >= 5) {
				// For example, "10:15" gives 10*60+15 = 615.
				fromMin = Integer.parseInt(tsStart.substring(0,2)) * 60 + Integer.parseInt(tsStart.substring(3,5));
			} else {
				Log.w("TimeTableFragment", "onCreateView: tsStart substring impossible");
			}
			
			// latest end time
			String[] sortKeysEnd = new String[] {"SORTEND"};
			GeoItemComparator endComparator = new GeoItemComparator(sortKeysEnd);
			// After this sort by SORTEND, the last element holds the latest end, whose ENDTIME
			// becomes toMin.
			endComparator.sort(geoItems);
			String tsEnd = geoItems.get(geoItems.size() - 1).getProperty("ENDTIME");
			if (tsEnd.length() >= 5) {
				toMin = Integer.parseInt(tsEnd.substring(0,2)) * 60 + Integer.parseInt(tsEnd.substring(3,5));
			} else {
				Log.w("TimeTableFragment", "onCreateView: tsEnd substring impossible");
			}
			
			

		} else {
			fromMin = 8*60;
			toMin = 18*60;
		}
		
		// Both values stay zero when neither time string could be read, or when both times are
		// 00:00; the empty root view is returned without building a grid.
		if (fromMin == 0 && toMin == 0) {
			Log.w("TimeTableFragment", "onCreateView: fromMin == 0 && toMin == 0 => return");
			return rootView;
		}
		
		// This must come before initRows, because cells compute their widths and offsets from this
		// range.
		TimeTableTools.setTimeRangeFrom(fromMin, toMin);
		
		
		// init rows
		initRows();
		
		// init scroll
		initScroll();
		
		// if it's today, scroll to position of time line
		if (isToday()) {
			// The thread's first update runs almost at once, and the flag makes that update scroll
			// to the line.
			startTimeLineThread();
			scrollToTimeLine = true;
		}
		
		return rootView;
	}

	
	/**
	 * Groups the items into rows: after sorting by LOCATION_SORTNO and then SORTSTART, each run of
	 * consecutive items whose LOCATION_SCROLL values match case-insensitively becomes one
	 * TimeTableRow.
	 */
	private void initRows() {
		rows = new ArrayList<TimeTableRow>();
		
		String[] keys = new String[] {
				"LOCATION_SORTNO",
				"SORTSTART"
			};
		GeoItemComparator geoItemComparator = new GeoItemComparator(keys);
		geoItemComparator.sort(geoItems);
		
		rowNames = new ArrayList<String>();
		rowItems = new ArrayList<GeoItem>();
		String locationTmp = null;
		ArrayList<GeoItem> eventsForLocation = new ArrayList<GeoItem>();

		for (GeoItem item : geoItems) {
			String loc = item.getProperty("LOCATION_SCROLL");
			// On the first item locationTmp is null, so equalsIgnoreCase returns false and a group
			// opens; the still empty list is not turned into a row.
			if (!loc.equalsIgnoreCase(locationTmp)) {
				rowNames.add(loc);
				rowItems.add(item);

				locationTmp = loc;
				
				if (eventsForLocation.size() > 0) {
					TimeTableRow row = new TimeTableRow(context);
					row.initWithGeoItems(eventsForLocation);
					rows.add(row);
				}
				
				eventsForLocation = new ArrayList<GeoItem>();
			}
			eventsForLocation.add(item);
		}
		
		// The last group has no following location change to close it, so it is added here.
		if (eventsForLocation.size() > 0) {
			TimeTableRow row = new TimeTableRow(context);
			row.initWithGeoItems(eventsForLocation);
			rows.add(row);
		}
	}
	
	
	private void initScroll() {
		// The content width leaves out the row header, while the column header's width includes
		// it.
		scrollContentLinearLayout.setMinimumWidth(TimeTableTools.rowScrollContentWidthExclHeader());
		scrollColumnHeaderLinearLayout.setMinimumWidth(TimeTableTools.rowScrollContentWidthInclHeader());
		
		// The content is at least one screen high, so the time line and the background fill the
		// visible area even with few rows.
		int minHeight = contentMinHeight();
		scrollContentLinearLayout.setMinimumHeight(minHeight);
		scrollContent.setMinimumHeight(minHeight);
		
		for (TimeTableRow row : rows) {
			scrollContentLinearLayout.addView(row);
		}
		
		createColumnHeaderView();
		createRowHeaderView();
		
		
		// sync scrolls
		scrollContent.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {

			@Override
			public void onScrollChanged() {
				// Only the horizontal offset is copied, so the time labels stay aligned with the
				// cells beneath them.
				scrollColumnHeader.setScrollX(scrollContent.getScrollX());
			}
			
		});
		
		scrollContentVertical.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {

			@Override
			public void onScrollChanged() {
				// The vertical offset is copied to the row header on the UI thread, so location
				// names stay next to their rows.
				MainActivity.getInstance().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						scrollRowHeader.setScrollY(scrollContentVertical.getScrollY());
					}
				});
			}
		});
		
		
		// disable touch
		scrollRowHeader.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes the touch events that reach the header, so it can't be
				// scrolled independently of the content.
				return true;
			}
		});
		
		// disable touch
		scrollColumnHeader.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	/**
	 * Returns the screen height minus a status bar assumed to be 25 dp, the navigation bar, the
	 * column header and 20 px of padding; at density 2 the status bar alone counts as 50 px.
	 */
	private int contentMinHeight() {
		Point outSize = new Point();
		
		WindowManager mWinMgr = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		mWinMgr.getDefaultDisplay().getSize(outSize);

		int statusBarHeight = (int) Math.ceil(25.0F * context.getResources().getDisplayMetrics().density);

		/* Get the Navigation bar size */
		int navBarHeight = 0;
		Resources resources = context.getResources();
		// getIdentifier returns 0 when the platform has no such resource, and navBarHeight then
		// stays 0.
		int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
		if (resourceId > 0) {
		    navBarHeight = resources.getDimensionPixelSize(resourceId);
		}
		
		// 20: padding bottom
		return outSize.y - statusBarHeight - navBarHeight - TimeTableTools.columnHeaderHeight() - 20;
	}

	/**
	 * Adds one label per quarter hour after fromMin up to toMin. With fromMin 575 (09:35), min is
	 * 38 and offset is 5, so the first label is i = 39, "09:45", placed (15-5)*xPerMin pixels in,
	 * less half the label width so it is centred on its tick.
	 */
	private void createColumnHeaderView() {
		int timeInterval = 15; //hh:00, hh:15, hh:30, hh:45
		int min = TimeTableTools.fromMin() / timeInterval;
		int max = TimeTableTools.toMin() / timeInterval;
		int offset = TimeTableTools.fromMin() % timeInterval;
		
		for (int i = min + 1; i < max + 1; i++) {
			int hour = i / 4;
			String hh = "" + hour;
			// Hours are zero-padded to two digits; i % 4 then picks which quarter of the hour the
			// label shows.
			if (hh.length() < 2) hh = "0" + hh;
			String txt = "";
			if (i % 4 == 0) txt = hh + ":00";
			else if (i % 4 == 1) txt = hh + ":15";
			else if (i % 4 == 2) txt = hh + ":30";
			else if (i % 4 == 3) txt = hh + ":45";
			
			TextView tv = new TextView(context);
			tv.setText(txt);
			tv.setTextColor(Color.rgb(146, 146, 146));
			
			// determine horizontal position
			int dx = (int)(tv.getPaint().measureText(txt) / 2);
			int x = ((i - min)*timeInterval - offset) * TimeTableTools.xPerMin() - dx;
			

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, TimeTableTools.columnHeaderHeight());
			params.leftMargin = x;
			params.topMargin = 15;
			scrollColumnHeaderLinearLayout.addView(tv, params);
			
			scrollColumnHeader.setHorizontalScrollBarEnabled(false);
		}
		
		// draw bar
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		params.topMargin = TimeTableTools.columnHeaderHeight() - 1;

		View border = new View(context);
		border.setBackgroundColor(Color.RED);
		scrollColumnHeaderLinearLayout.addView(border, params);
	}

	/**
	 * Builds one label per location, each followed by a one-pixel border; a label's height of
	 * rowH-11 plus 10 px of vertical margins plus its border adds up to exactly rowH, so labels
	 * line up with the content rows.
	 */
	private void createRowHeaderView() {		
	    int rowH = TimeTableTools.rowHeight();
	    
	    // top border
		View v = new View(context);
		v.setBackgroundColor(Color.parseColor("#c8c7cc"));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
		scrollRowHeaderLinearLayout.addView(v, params);
		
		for (int i = 0; i < rowNames.size(); i++) {
			TextView tv = new TextView(context);

			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowH
					- 11);
			params1.setMargins(5, 5, 5, 5);
			String txt = rowNames.get(i);
			// Only the first space becomes a line break, so "Hall A1" is shown as "Hall" above
			// "A1".
			int indexOfSpace = txt.indexOf(" ");
			if (indexOfSpace >= 0) {
				String substr1 = txt.substring(0, indexOfSpace);
				String substr2 = txt.substring(indexOfSpace + 1);
				txt = substr1 + "\n" + substr2;
			}
			
			tv.setTextColor(Color.rgb(146, 146, 146));
			tv.setGravity(Gravity.CENTER);
			
			// The length counts the inserted line break; longer names get smaller text, up to
			// three lines.
			if (txt.length() > 10) {
				tv.setTextSize(9);
				tv.setMaxLines(3);
				tv.setEllipsize(TextUtils.TruncateAt.END);
			}
			tv.setText(txt);
			
			// A click turns the row's first item into a navigation item and shows it on the map,
			// unless the conversion returns null.
			final int rowIndex = i;
			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					GeoItem item = GeoItemTools.toNavigationItem(rowItems.get(rowIndex));
					if (item != null) MapTools.showOnMap(context, (GeoPosItem)item);
				}
			});
			
			scrollRowHeaderLinearLayout.addView(tv, params1);
			
			// bottom border
			View v1 = new View(context);
			v1.setBackgroundColor(Color.parseColor("#c8c7cc"));
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
			scrollRowHeaderLinearLayout.addView(v1, params2);			
		}
		
		scrollRowHeader.setVerticalScrollBarEnabled(false);
	}
	
	/**
	 * Moves the current-time line, or creates it on the first call, using the same minute-to-pixel
	 * formula as the cells; at 14:05 the minute value is 845.
	 */
	private void updateTimeLine() {
		if (isToday()) {
			SimpleDateFormat fmt = new SimpleDateFormat("HH:mm", context.getResources().getConfiguration().locale);
			String todayTimeStr = fmt.format(new Date());
			String hhStr = todayTimeStr.substring(0, 2);
			String mmStr = todayTimeStr.substring(3, 5);
			int x = (Integer.parseInt(hhStr) * 60 + Integer.parseInt(mmStr) - TimeTableTools.fromMin()) * TimeTableTools.xPerMin() - TimeTableTools.rowHeaderWidth();
	
			int h = contentMinHeight();
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(1, h);
			// The line is added after all rows in the vertical layout, so a negative top margin of
			// the row count times the row height lifts it back up to the first row.
			params.topMargin = -rowItems.size() * TimeTableTools.rowHeight();	// move upwards over all rows
			params.leftMargin = x;
	
			
			// The view is created once and later calls only move it; it becomes null again in
			// onStop or onDestroy, after which it is recreated.
			if (timeLineView == null) {
				timeLineView = new View(context);
				timeLineView.setBackgroundColor(FairData.getPrimaryColor());
					
				scrollContentLinearLayout.addView(timeLineView, params);
			} else {
				timeLineView.setLayoutParams(params);
				timeLineView.requestLayout();
			}
			
			// scroll to position of time line if desired
			if (scrollToTimeLine) {
				//get screen width, scroll to time line. take into account the scroll header width
				Display display = MainActivity.getInstance().getWindowManager().getDefaultDisplay();
				Point size = new Point();
				display.getSize(size);
				int screenWidth = size.x;
				int scrollX = x; 
				// Scrolls so that the line sits in the middle of the visible content area; when
				// the line lies within the first half of that area, scrollX stays at x.
				int dx = (screenWidth - TimeTableTools.rowHeaderWidth()) / 2;
				if (x - dx > 0) {
					scrollX = x - dx;
				}
				scrollContent.scrollTo(scrollX, 0);
				scrollToTimeLine = false;
			}
		}
	}

	/**
	 * Compares today's date, formatted as "EEE, dd.MM.yyyy" in the current locale, with
	 * getTitle(), ignoring case.
	 */
	private boolean isToday() {
		SimpleDateFormat fmt = new SimpleDateFormat("EEE, dd.MM.yyyy", MainActivity.getInstance().getResources().getConfiguration().locale);
		String dateStr = fmt.format(new Date());
		if (dateStr.equalsIgnoreCase(getTitle())) {
			return true;
		} else {
			return false;
		}
	}
	
	private void startTimeLineThread() {
		timeLineThreadStopFlag = false;
		// The static reference is replaced before the old thread is interrupted, so the old thread
		// wakes from its sleep, fails its timeLineThread == this check and exits.
		Thread oldThread = timeLineThread;
		timeLineThread = new TimeLineThread();
		if (oldThread != null) oldThread.interrupt();
		timeLineThread.start();
	}
	
	public static void stopTimeLineThread() {
		// The running thread sees this flag only when its loop condition is next checked, which
		// can be after a sleep of up to one minute.
		timeLineThreadStopFlag = true;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		stopTimeLineThread();
		
		// The line is removed and the static reference cleared, so a later fragment creates a new
		// line in its own layout.
		if (timeLineView != null && timeLineView.getParent() != null) {
			if (scrollContentLinearLayout != null) {
				scrollContentLinearLayout.removeView(timeLineView);
				timeLineView = null;
			}
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		// Only the line is removed here; the thread keeps running, so its next update recreates
		// the line and adds it again.
		if (timeLineView != null && timeLineView.getParent() != null) {
			if (scrollContentLinearLayout != null) {
				scrollContentLinearLayout.removeView(timeLineView);
				timeLineView = null;
			}
		}
	}

	
	/**
	 * Runs at minimum priority while the stop flag is clear and it is still the current thread.
	 * Each minute it posts updateTimeLine to the main looper, because views may only be changed on
	 * the main thread.
	 */
	private class TimeLineThread extends Thread {
		
		public TimeLineThread() {
			super();
			setPriority(MIN_PRIORITY);
			setName("TimeLineThread");
		}
		
		@Override
		public void run() {
			while (!timeLineThreadStopFlag && timeLineThread == this) {
				Handler refresh = new Handler(Looper.getMainLooper());
				refresh.post(new Runnable() {
					@Override
					public void run() {
						updateTimeLine();
					}
				});
				try {
					sleep(1000*60);
				} catch (InterruptedException e) {
					Log.e("TimeLineThread", e.getMessage(), e);
				}
			}
		}
	}	
}
