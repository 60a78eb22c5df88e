/*
 * Turns named map points into a compact text form and back, and opens map or navigation screens
 * for them. toBundleString writes the fields of a point joined by # and joins several points with
 * ;, and toGeoPoints and toGeoPoint split on the same separators. The show methods push a
 * MapFragment titled from the MAP.TITLE string, and the navigation methods fill either the start
 * or the destination and open NavigationActivity.
 */
package com.calterix.android.meplan.map;

import android.app.Activity;
import android.content.Context;

import com.calterix.android.geoitems.GeoPosItem;
import com.calterix.android.meplan.data.LCIDString;
import com.calterix.android.meplan.data.NamedGeoPoint;
import com.calterix.android.meplan.data.PosSource;
import com.calterix.android.meplan.fragments.FragmentTools;

import java.util.ArrayList;

public class MapTools 
{
	
	/**
	 * Produces lat#lon#level#name#source; for example, latitude 48.1, longitude 11.5, level 2 and
	 * name Hall give 48.1#11.5#2#Hall# followed by the source name. The name must not contain # or
	 * ; for the parsers to read it back.
	 */
	public static String toBundleString(NamedGeoPoint geoPoint)
	{
        return geoPoint.getLatitude()+"#"+geoPoint.getLongitude()+"#"+geoPoint.getLevel()+"#"+geoPoint.getDisplayName()+"#"+geoPoint.getPosSource().toString();
	}
	
	/**
	 * There is no trailing separator, and an empty list gives an empty string, which toGeoPoints
	 * turns back into an empty list.
	 */
	public static String toBundleString(ArrayList<NamedGeoPoint> list)
	{
        StringBuilder result=new StringBuilder();
        for (NamedGeoPoint item : list)
        {
        	if (result.length()!=0)
        	{
        		result.append(";");
        	}
        	result.append(toBundleString(item));
        }
        return result.toString();
	}

	public static void showPins(Context context, ArrayList<NamedGeoPoint> pins)
	{
		// A null or empty list opens nothing.
		if (pins==null || pins.size()==0) return;
        MapFragment childFragment=new MapFragment(LCIDString.getString("MAP.TITLE"), pins);
        FragmentTools.pushChild(childFragment);
	}
	
	public static void showOnMap(Context context, NamedGeoPoint pos)
	{
		if (pos==null) return;
        MapFragment childFragment=new MapFragment(LCIDString.getString("MAP.TITLE"), pos);
        FragmentTools.pushChild(childFragment);
	}

	public static ArrayList<NamedGeoPoint> toGeoPoints(String text)
	{
		ArrayList<NamedGeoPoint> result=new ArrayList<NamedGeoPoint>();
		
		// An empty text stands for an empty list.
		if (text.length()==0) return result;
		String[] items=text.split(";");
		for (String item : items)
		{
			result.add(toGeoPoint(item));											
		}
		
		return result;
	}
	
	public static NamedGeoPoint toGeoPoint(String data)
	{
		// Exactly these five fields are read: with fewer fields the array access throws, bad
		// numbers throw NumberFormatException, and the source must match a PosSource constant name
		// exactly.
		String[] items=data.split("#");
		double x=Double.parseDouble(items[0]);
		double y=Double.parseDouble(items[1]);
		int level=Integer.parseInt(items[2]);
		String displayName=items[3];
		PosSource posSource=PosSource.valueOf(PosSource.class, items[4]);		
		return new NamedGeoPoint(posSource, displayName, x, y, level);
	}

    public static void showOnMap(Context context, GeoPosItem item) 
    {
        if (item!=null)
        {
                NamedGeoPoint geoPoint=new NamedGeoPoint(context, item);
                MapTools.showOnMap(context, geoPoint);
        }
	}

	public static void startNavigationTo(Context context, GeoPosItem item)
    {
    	startNavigationTo(context, item, null);
    }
		
    public static void startNavigationTo(Context context, GeoPosItem item, String displayName)
    {
    	NamedGeoPoint from=null;
        NamedGeoPoint to=null;
		if (item!=null)
        {
        	to=new NamedGeoPoint(context, item);
        	if (displayName!=null)
        	{
 	           to.setDisplayName(displayName);
        	}
        }
        // context must be an Activity. from stays null, so only the destination is passed on, and
        // show leaves out the missing end.
        NavigationActivity.show((Activity)context, from, to);
    }
    
	public static void startNavigationFrom(Context context, GeoPosItem item)
    {
    	startNavigationFrom(context, item, null);
    }
		
    public static void startNavigationFrom(Context context, GeoPosItem item, String displayName)
    {
    	NamedGeoPoint from=null;
        NamedGeoPoint to=null;

        if (item!=null)
        {
        	from=new NamedGeoPoint(context, item);
        	if (displayName!=null)
        	{
        		from.setDisplayName(displayName);
        	}
        }
        NavigationActivity.show((Activity)context, from, to);
    }
}
