/*
 * Immutable value for one map annotation: its position, level, headline, body text and an optional
 * tag. MapAnnotationOverlay passes the tag to the click listener.
 */
package com.calterix.android.maps;

public class MapAnnotation
{

	public MapAnnotation(double latitude, double longitude, int level, String headline, String text)
	{
		this.latitude = latitude;
		this.longitude = longitude;
		this.level = level;
		// This constructor leaves the tag null, so a click on such an annotation reports null.
		this.tag = null;
		this.headline = headline;
		this.text = text;

	}

	public MapAnnotation(double latitude, double longitude, int level, String headline, String text, Object tag)
	{
		this.latitude = latitude;
		this.longitude = longitude;
		this.level = level;
		this.tag = tag;
		this.headline = headline;
		this.text = text;

	}

	public String getHeadline()
	{
		return headline;
	}

	public String getText()
	{
		return text;
	}

	public double getLatitude()
	{
		return latitude;
	}

	public double getLongitude()
	{
		return longitude;
	}

	public int getLevel()
	{
		return level;
	}

	public Object getTag()
	{
		return tag;
	}

	private final double latitude;
	private final double longitude;
	private final int level;
	private final Object tag;

	private final String headline;
	private final String text;

}
