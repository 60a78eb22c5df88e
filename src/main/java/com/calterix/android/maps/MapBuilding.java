package com.calterix.android.maps;

import java.util.ArrayList;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Holds information about a building.
 */
public class MapBuilding 
{
	protected int locationID;
	protected UUID uid;
	
	protected final ArrayList<MapLevel> levels; 
	protected final TreeMap<String, String> properties;	
	
	protected MapBuilding(UUID uid)
	{
		levels = new ArrayList<MapLevel>();
		this.uid = uid;
		properties = new TreeMap<String, String>();
	}
	
	/**
	 * Returns the location ID assigned to this building.
	 * @return location ID
	 */
	public int getLocationID()
	{
		return locationID;
	}

	/**
	 * Returns the levels this building is consisting of.
	 * @return levels of the building
	 */
	public ArrayList<MapLevel> getLevels()
	{
		// Returns the live list, so changes made by callers change this building.
		return levels;
	}
	
	/**
	 * Checks if a property exists.
	 * @param key - property key
	 * @return true if property exists
	 */
	public boolean hasProperty(String key)
	{
		// Keys are upper-cased on both add and lookup, so property names are case-insensitive. A
		// null key throws NullPointerException.
		String s = key.toUpperCase();
		return properties.containsKey(s);
	}
	
	/**
	 * Returns the value for a property.
	 * @param key - property key
	 * @return property value or an empty text if property is not available
	 */
	public String getProperty(String key)
	{
		String s = key.toUpperCase();

		return properties.containsKey(s) ? properties.get(s) : "";
	}	
	
	public void addProperty(String key, String val) 
	{
		String s = key.toUpperCase();
		properties.put(s, val);
	}
}
