/*
 * Orders items by a list of property keys, comparing each key's text ignoring case until one
 * differs; multi scales every result, so -1 reverses the order.
 */
package com.calterix.android.geoitems;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GeoItemComparator implements Comparator<GeoItem>{
	public String[] keys = null;
	public int multi = 1;

	public GeoItemComparator(String[] keys)
	{
		this.keys = keys;
	}
	
	protected int compare(GeoItem arg0, GeoItem arg1, String key)
	{
		// Absent properties read as empty strings, so an item lacking a key sorts before one
		// having it.
		String val0 = arg0.getProperty(key);
		String val1 = arg1.getProperty(key);
		if (val0 == null)
			val0 = "";
		if (val1 == null)
			val1 = "";
		return val0.compareToIgnoreCase(val1);		
	}
	
	@Override
	public int compare(GeoItem arg0, GeoItem arg1) {
		for (String key : keys)
		{
			int comp = multi * compare(arg0, arg1, key);
			if (comp != 0)
				return comp;
		}

		return 0;
	}

    public void sort(ArrayList<GeoItem> items)
    {
        Collections.sort(items, this);
    }
}
