/*
 * Static helpers that turn an event's text properties into dates, display strings and sort keys,
 * and find the map position matching its location. Every date path goes through getDateInternal,
 * which joins EVENTDATE with STARTTIME or ENDTIME and parses the result. A malformed value
 * therefore reaches the caller as a ParseException.
 */
package com.calterix.android.meplan.events;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.geoitems.GeoPosItem;
import com.calterix.android.meplan.MainActivity;
import com.calterix.android.meplan.data.FairData;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class EventTools {

	/**
	 * Linear search of FairData.eventPositions for the first entry whose NAME equals the event's
	 * LOCATION ignoring case; returns null when the event has no location or nothing matches.
	 */
	public static GeoPosItem getEventPosition(GeoItem event) {
		// check if there is a position for this event:
		String location = event.getProperty("LOCATION");					
		if (location != null)
		{						
			for (GeoItem item : FairData.getInstance().eventPositions)
			{				
				if (item.getProperty("NAME").equalsIgnoreCase(location))
				{
					// there it is
					return (GeoPosItem)item;
				}
			}								
		}
		return null;
	}
	

	public static String getDateStringForGeoItem(GeoItem geoItem) throws ParseException {

		Date date = getStartDate(geoItem);
		
		Locale loc = MainActivity.getInstance().getResources().getConfiguration().locale;		
		// Uses the default locale's short date style, so the text can differ between devices;
		// EventGroupCollectionFragment uses this text as its Day grouping key.
		DateFormat outFmt = DateFormat.getDateInstance(DateFormat.SHORT);		
		return outFmt.format( date );		  			         
	}
	
	/**
	 * get a TimeString for some GeoItem. First part is the start time. 
	 * if an end time is found, then a second part like " - 15 PM" is added. 
	 */
	public static String getTimeStringForGeoItem(GeoItem geoItem) throws ParseException {
		Date dateStart = getStartDate(geoItem);
		// The end part is added only when ENDTIME exists, giving either the start time alone or
		// start, dash, end.
		Date dateEnd = geoItem.hasProperty("ENDTIME") ? getEndDate(geoItem) : null;
		
		Locale loc = MainActivity.getInstance().getResources().getConfiguration().locale;		
		DateFormat outFmt = DateFormat.getTimeInstance(DateFormat.SHORT);
		
		String outStr = outFmt.format(dateStart);
		
		if (dateEnd != null)
		{
			outStr = outStr + " - " + outFmt.format(dateEnd);
		}
		
			
		return outStr;
	}
	
	public static Date getStartDate(GeoItem geoItem) throws ParseException {
		return getDateInternal(geoItem, true);
	}
	
	public static Date getEndDate(GeoItem geoItem) throws ParseException {
		return getDateInternal(geoItem, false);
	}

	
	private static Date getDateInternal(GeoItem geoItem, boolean isStart) throws ParseException {		
		
		String date = geoItem.getProperty("EVENTDATE");
		String time = geoItem.getProperty( isStart ? "STARTTIME" : "ENDTIME" );
		
		// The single space matches the space in the pattern below, so EVENTDATE must read
		// day.month.year and the time hours:minutes:seconds in 24-hour form.
		String inStr = date + " " + time;
				
		String inFmtStr = "dd.MM.yyyy HH:mm:ss";		
		
		Locale loc = MainActivity.getInstance().getResources().getConfiguration().locale;
		SimpleDateFormat inFmt = new SimpleDateFormat( inFmtStr, loc );
		
		return inFmt.parse(inStr);		
	}
	
	public static String getSortStringForStart(GeoItem event) throws ParseException {
		return getSortStringInternal(event, true);
	}
	
	public static String getSortStringForEnd(GeoItem event) throws ParseException {
		
		return getSortStringInternal(event, false);			                
	}
	
	
	private static String getSortStringInternal(GeoItem event, boolean isStart) throws ParseException
	{				
		Date date = getDateInternal(event, isStart);			                
		
		Locale loc = MainActivity.getInstance().getResources().getConfiguration().locale;
		// Fixed-width digits from year down to second, so comparing two keys as text gives the
		// same order as comparing the times; a time of 09:05:00 ends the key in 090500.
		SimpleDateFormat outFmt = new SimpleDateFormat( "yyyyMMddHHmmss", loc);							
		return outFmt.format(date);

	}

	

	
}
