/*
 * Holds one position as public latitude, longitude and integer level fields, built from numbers,
 * from three numeric strings or from one bracketed string, with toString passing the three fields
 * to XmlTools.toProperty.
 */
package com.calterix.android.meplan.data;

public class XmlPos {
	
	public XmlPos(double latitude, double longitude, int level)
	{
		Longitude = longitude;
		Latitude = latitude;
		Level = level;
	}
	
	public XmlPos(String latitude, String longitude, String level)
	{
		Latitude = Double.parseDouble(latitude.replace(",", "."));
		Longitude = Double.parseDouble(longitude.replace(",", "."));
		Level = Integer.parseInt(level.replace(",", "."));
	}
	
	public XmlPos(String val)
	{
		parse(val);
	}
	
	protected void parse(String val)
	{
		// Brackets are dropped and the text split on pipes, so "(1,5|2|0)" gives latitude 1.5,
		// longitude 2.0 and level 0; commas become dots so a decimal comma parses.
		String[] chunks = val.replace("(", "").replace(")", "").split("\\|");
		Latitude = Double.parseDouble(chunks[0].replace(",", "."));
		Longitude = Double.parseDouble(chunks[1].replace(",", "."));
		// The level is read as a double and truncated, so "2,7" becomes 2.
		Level = (int)(Double.parseDouble(chunks[2].replace(",", ".")));
	}
	
	public String toString()
	{
		return XmlTools.toProperty(Latitude, Longitude, Level);
	}

	public double Longitude;
	public double Latitude;
	public int Level;

}
