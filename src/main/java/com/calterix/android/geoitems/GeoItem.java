/*
 * Holds one geographic item: a kind name, a UUID that starts random, a location ID and a sorted
 * map of named text properties. Property keys are upper-cased on every read and write, so lookups
 * ignore case. Values are stored as UTF-16LE bytes and decoded back to strings when read.
 * serialize and deserialize move the UUID and properties through a binary stream in a fixed order,
 * behind a type hash and version 1, and fromXml builds an item from item and property tags.
 */
package com.calterix.android.geoitems;

import java.io.Serializable;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class GeoItem implements Serializable{
    protected String kind = "";

    protected UUID uid = UUID.randomUUID();
    protected int locationID;
    /**
     * Keys are upper-case, and the TreeMap keeps them sorted, which fixes the order in which
     * serialize writes them.
     */
    protected final TreeMap<String, byte[]> properties = new TreeMap<String, byte[]>();
    /**
     * Shared by all instances and threads, it maps a key's byte hash to the first upper-cased name
     * deserialized with that hash.
     */
    private static TreeMap<Integer, String> keysByHash = new TreeMap<Integer, String>();

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public void setUid(UUID uid) {
        this.uid = uid;
    }

    public int getLocationID() {
        return locationID;
    }

    public void setLocationID(int locationID) {
        this.locationID = locationID;
    }

    public boolean hasProperty(String key)
    {
	    String s = key.toUpperCase();
	    return properties.containsKey(s);
    }
    
    public String getProperty(String key)
    {
	    String s = key.toUpperCase();
	    // A missing key gives an empty string, never null.
	    return properties.containsKey(s) ? ToString(properties.get(s)) : "";
    }
    
    public void clearProperties()
    {
    	properties.clear();
    }
    
    public Set<String> getProperties()
    {
	    return properties.keySet();
    }
    
    public void addProperty(String key, String val)
    {
	    String s = key.toUpperCase();
        try {
        	// A null value is stored as empty bytes, so getProperty later returns an empty string
        	// for it.
        	if (val != null)
        		properties.put(s, val.getBytes("UTF-16LE"));
        	else
               properties.put(s, "".getBytes("UTF-16LE"));
        } catch (UnsupportedEncodingException ex) {
        }
    }
    
    public UUID getUid()
    {
	    return uid;
    }

    protected String ToString(byte[] data)
    {
        String s = "";
        try {
            s = new String(data, "UTF-16LE");
        } catch (UnsupportedEncodingException ex) {
        }
        return s;
    }

    protected int getHash(byte[] data)
    {
	    int result = 0;
	    
	    int count = data.length;
	    // Each signed byte is weighed by its 1-based position, so bytes {2, 0, 3} give 1*2 + 2*0 +
	    // 3*3 = 11.
	    for (int ind = 0; ind < count; ind++)
	    	result += (ind + 1) * data[ind];
	    
	    return result;
    }
    
    private static final int SER_ID = HashTools.GetHash("GeoItem");

    protected boolean deserialize(Deserializer des)
    {
    	boolean success = false;

    	// The map is cleared first, so a failed read leaves the properties empty or partly filled
    	// rather than mixed with old ones.
    	properties.clear();
        try {
            if (des.readAndTestObjectHashID(SER_ID)) {
            	des.readAndTestVersion((short)1);
            	uid = des.readUUID();
            	// Fields must be read in the order serialize writes them: type hash, version,
            	// UUID, count, then key and value pairs.
            	int count = des.readCount();
                for (int i = 0; i < count; i++) {
                	byte[] keyData = des.readUnicodeBytes();
                	int hashKey = getHash(keyData);
                	String keyName = ToString(keyData).toUpperCase();
                	if (!keysByHash.containsKey(hashKey))
                		keysByHash.put(hashKey, keyName);
                	String key = keysByHash.get(hashKey);
                	// The key stored is always the upper-cased name just read; the shared map
                	// keeps only the first name seen for a hash.
                	if (!key.equals(keyName))
                		key = keyName;
                	byte[] value = des.readUnicodeBytes();
                	properties.put(key, value);
                }
	        	success = true;
            }
        } catch (Exception ex) {
        }

    	return success;
    }
    
    protected boolean serialize(Serializer ser)
    {
    	boolean success = false;


        try {
        	ser.writeObjectHashID(SER_ID);
        	ser.writeVersion((short)1);
        	ser.writeUUID(uid);
        	ser.writeCount(properties.size());
        	// Values are decoded to strings and written as Unicode strings, which deserialize
        	// reads back with readUnicodeBytes.
        	for (String key : properties.keySet()) {
            	ser.writeUnicodeString(key);
                ser.writeUnicodeString(ToString(properties.get(key)));

        	}
        	success = true;
            
        } catch (Exception ex) {
        }
        
        return success;
    }
    
    public String toXml()
    {
    	String result = "";
    	return result;
    }

    public static GeoItem fromXml(String xmlData)
    {
	    GeoItem result = new GeoItem();
	
	    try {
		    XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
		    XmlPullParser parser = parserCreator.newPullParser();
		    // Walks the pull events once: item tags supply the item's attributes and property tags
		    // add properties, with tag names matched ignoring case.
		    parser.setInput(new StringReader (xmlData));
		    int parserEvent = parser.getEventType();
		    while (parserEvent != XmlPullParser.END_DOCUMENT)
		    {

			    switch (parserEvent)
			    {
			    	case XmlPullParser.START_TAG: {
				            String currentTag = parser.getName();
			    		if(currentTag.equalsIgnoreCase("item"))
			    		{
							XmlTools.parseGeoItemAttributes(result, parser);
			    		} else if(currentTag.equalsIgnoreCase("property"))
			    		{
							XmlTools.parseGeoItemProperty(result, parser);
						}
			    	} break;
			    	case XmlPullParser.END_TAG: {
						String currentTag = parser.getName();					
					}break;
			    }
		    	parserEvent = parser.next();
		    }
	    } catch (Exception ex) {
	    	// Any parse failure returns null instead of a partly filled item.
	    	result = null;
	    }
	    
	    return result;
    }
}
