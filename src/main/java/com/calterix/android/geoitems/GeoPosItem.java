/*
 * Gives a GeoItem a GeoPoint position and carries it through two formats: the binary
 * Serializer/Deserializer stream and an XML item element. serialize and deserialize must keep the
 * same field order (hash ID, version 1, latitude, longitude, level) before the base class handles
 * the rest. toXml writes the position, uid and location ID as attributes and each property as a
 * child element. fromXml_2 reads that form back with a pull parser, leaving attribute and property
 * parsing to XmlTools.
 */
package com.calterix.android.geoitems;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class GeoPosItem extends GeoItem {
	/**
	 * Type tag at the head of the binary record: the case-insensitive HashTools hash of the class
	 * name, seeded with 173 and multiplied by 37 per character.
	 */
	public static final int SER_ID = HashTools.GetHash("GeoPosItem");
	
	protected GeoPoint pos;
	
	public static GeoItem fromXml( String val) {
	    return fromXml_2( val );
	}
	
	public void setPos( GeoPoint pos ) {
		this.pos = pos;
	}
	
	public GeoPoint getPos() {
		return this.pos;
	}
	
	@Override
	protected boolean deserialize(Deserializer des) {
		try {
			if( des.readAndTestObjectHashID(SER_ID) ) {
				des.readAndTestVersion((short)1);
				
				// Java evaluates arguments left to right, so the reads match the write order of
				// latitude, longitude, then level.
				pos = new GeoPoint( des.readDouble(), des.readDouble(), des.readInt());
				
				return super.deserialize(des);
			}
		} catch(Exception e) {
			
		}
		
		// Reached when the stream holds another type's ID, or when any read throws, since the
		// exception is swallowed.
		return false;
	}

	@Override
	protected boolean serialize(Serializer ser) {
		try {
			ser.writeObjectHashID(SER_ID);
			ser.writeVersion((short)1);
			
			// If pos is null, this throws and the catch turns it into a false result.
			ser.writeDouble( pos.getLatitude() );
			ser.writeDouble( pos.getLongitude() );
			ser.writeInt( pos.getLevel() );
			
			return super.serialize(ser);
		} catch(Exception e) {
			
		}
		
		return false;
	}
	
	/**
	 * Creates an xml2 property String
	 * @param key the unique property key
	 * @param val the property itself
	 * @return a string of the property: key="safestring(val)"
	 */
    protected String createXmlProperty( String key, String val) {
        // The trailing space separates this attribute from the next one in toXml.
        return new StringBuilder().append( key ).append( "=\"").append( XmlTools.toSafeString( val ) ).append( "\" " ).toString();
    }
	
	@Override
	public String toXml() {
        StringBuilder ret = new StringBuilder();
        
        ret.append( "<item " );

        ret.append( createXmlProperty( "lat", new StringBuilder().append(pos.getLatitude()).toString() ) );
        ret.append( createXmlProperty( "lon", new StringBuilder().append(pos.getLongitude()).toString() ) );
        ret.append( createXmlProperty( "level", new StringBuilder().append(pos.getLevel()).toString() ) );

        ret.append( createXmlProperty( "uid", getUid().toString() ) );
        
        ret.append( createXmlProperty( "locationid", new StringBuilder().append( getLocationID() ).toString() ) );
        
        ret.append( ">" );

		// Only values go through toSafeString; keys are written as they are.
		for(String key : getProperties() ) {
			ret.append("<property key=\"" + key + "\" val=\""+ XmlTools.toSafeString( getProperty(key) ) +"\" />");
		}
		
 	
		ret.append("</item>");
		
		return ret.toString();
	}
	
    public static GeoPosItem fromXml_2( String xmlData ) {
        GeoPosItem ret = new GeoPosItem();

        try {
            // parse xml2 and set data to result
        	XmlPullParserFactory factory = XmlPullParserFactory
        		.newInstance();
        	
        	XmlPullParser parser = factory.newPullParser();
    
            parser.setInput( new StringReader( xmlData ) );
            int eventType = parser.getEventType();
			do {
				String name = null;
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					name = parser.getName();
					if (name.equalsIgnoreCase("item"))
					{
						XmlTools.parsePosItemAttributes( ret, parser);
					}
					else if (name.equalsIgnoreCase("property"))
					{
						XmlTools.parseGeoItemProperty( ret, parser );
					}
					break;
				case XmlPullParser.END_TAG:
					name = parser.getName();
					break;
				case XmlPullParser.TEXT:
					break;
				}
				eventType = parser.next();
			} while (eventType != XmlPullParser.END_DOCUMENT);
			
        } catch (Exception ex) {
            // A parse failure yields null rather than a partly filled item.
            return null;
        }
    

        return ret;
    }

}
