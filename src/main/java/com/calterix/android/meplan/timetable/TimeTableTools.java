/*
 * Static layout helpers for a horizontal timetable. Pixel sizes come from dp values converted with
 * the main activity's display metrics. setTimeRangeFrom stores the shown minute range and derives
 * the scroll content width from it, so the width getters return zero until it has run. The enabled
 * flag is read from app config only when initTimeTableEnabledWithAppConfig is called.
 */
package com.calterix.android.meplan.timetable;

import android.content.res.Resources;
import android.util.TypedValue;

import com.calterix.android.meplan.MainActivity;
import com.calterix.android.meplan.data.FairData;

public class TimeTableTools {

	private static int fromMin;
	private static int toMin = 24 * 60;
	private static int rowWidth;
	private static boolean timeTableEnabled;

	public static int xPerMin() {

		// Truncation happens once on 5 dp and the result is doubled, so at density 1.5 this gives
		// 2 * 7 = 14 px per minute.
		return 2 * dpToPx(5);
	}

	public static int rowScrollContentWidthInclHeader() {

		return rowWidth;
	}

	public static int rowScrollContentWidthExclHeader() {
		return rowWidth - rowHeaderWidth();
	}

	/* Defines the time table row height */
	public static int rowHeight() {
		return dpToPx(65);
	}

	public static int columnHeaderHeight() {
		return rowHeight() / 2;
	}

	public static int rowHeaderWidth() {
		return dpToPx(67);
	}

	public static int dpToPx(int dp) {
		Resources r = MainActivity.getInstance().getResources();
		// applyDimension returns a float; the cast truncates toward zero.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
	}

	public static void setTimeRangeFrom(int minFrom, int minTo) {
		fromMin = minFrom;
		toMin = minTo;

		// start earlier by the minutes covered by the row header, if possible
		int offsetFrom = rowHeaderWidth() / xPerMin();
		if (fromMin > offsetFrom) {
			fromMin -= offsetFrom;
		}

		// give a quarter hour of room at the end of the timetable
		toMin += 15;

		// Example at density 1 with the range 480 to 1080: (1095 - 474) * 10 = 6210 px.
		rowWidth = (toMin - fromMin) * xPerMin();
	}

	public static int fromMin() {
		return fromMin;
	}

	public static int toMin() {
		return toMin;
	}

	public static boolean isTimeTableEnabled() {
		return timeTableEnabled;
	}

	public static void initTimeTableEnabledWithAppConfig() {
		timeTableEnabled = FairData
				.getInstance()
				.appConfig
				.getProperty("TIMETABLE_VIEW")
				.equalsIgnoreCase("TRUE");
	}
}
