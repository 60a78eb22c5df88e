/*
 * Keeps a list of XmlPos points that is read from and written to one semicolon-separated string,
 * with each part parsed by XmlPos.
 */
package com.calterix.android.meplan.data;

import java.util.ArrayList;

public class XmlPosCollection extends ArrayList<XmlPos> {
	
	private static final long serialVersionUID = 1L;
	
	public XmlPosCollection()
	{
	}
	
	public XmlPosCollection(String val)
	{
		Parse(val);
	}
	
	protected void Parse(String val)
	{
		// An empty string leaves the list empty, and empty parts, as in "a;;b" or a trailing ";",
		// are skipped.
		if (val.length() == 0)
			return;
		
		String[] parts = val.split(";");
		for(String part : parts)
		{
			if (part.length() != 0)
				add(new XmlPos(part));			
		}
	}
	
	public void add(double latitude, double longitude, int level)
	{
		add(new XmlPos(latitude, longitude, level));
	}
	
	public String toString() {
		StringBuilder builder = new StringBuilder();
		for(XmlPos pos : this)
		{
			// The separator goes only between entries, so an empty list gives "".
			if (builder.length() != 0)
				builder.append(";");
			builder.append(pos);
		}
		
		return builder.toString();
	};

	public boolean isValid() {
		return true;
	}
}
