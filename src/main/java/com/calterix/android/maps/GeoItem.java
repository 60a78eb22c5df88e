/*
 * Base map item carrying a UUID, a location ID and string properties. Keys are upper-cased on
 * every write and lookup, so property names are case-insensitive. deserialize reads the base
 * record and replaces all properties; the area subclass calls it after reading its own fields.
 */
package com.calterix.android.maps;

import java.util.TreeMap;
import java.util.UUID;

class GeoItem
{
    private static final int SER_ID = HashTools.GetHash("GeoItem");

    private UUID uid;

    protected int locationID;

    /**
     * TreeMap keeps keys sorted; all keys are stored upper-cased.
     */
    protected final TreeMap<String, String> properties = new TreeMap<String, String>();

    public boolean hasProperty(String paName)
    {
    	String s = paName.toUpperCase();
    	return this.properties.containsKey(s);
    }
    
    public int getLocationID()
    {
    	return this.locationID;
    }
    
    public void setLocationID(int paLocationID)
    {
    	this.locationID = paLocationID;
    }
    
    public String getProperty(String paName)
    {
        return getProperty(paName, "");
    }

    public String getProperty(String paName, String paDefault)
    {
        String s = paName.toUpperCase();
        // The containsKey check means a key stored with a null value returns null rather than the
        // default.
        return this.properties.containsKey(s) ? this.properties.get(s)
                : paDefault;
    }

    public void addProperty(String paKey, String paValue)
    {
        String s = paKey.toUpperCase();
        this.properties.put(s, paValue);
    }

    public UUID getUid()
    {
        return this.uid;
    }

    public boolean deserialize(Deserializer des)
    {
    	boolean result = false;
    	// Cleared before the hash check, so even a failed read leaves the item with no properties.
    	this.properties.clear();
    	try
    	{
    		if (des.readAndTestObjectHashID(SER_ID))
    		{
                des.readAndTestVersion((short) 1);
                this.uid = des.readUUID();
                int count = des.readCount();
                for (int ind = 0; ind < count; ind++)
                {
                    String key = des.readUnicodeString();
                    String value = des.readUnicodeString();
                    this.properties.put(key.toUpperCase(), value);
                }

                // Reached only when every field read succeeded; any exception leaves result false.
                result = true;
    		}
    	}
    	catch (Exception ex)
    	{
    	}
    	return result;
    }  
}
