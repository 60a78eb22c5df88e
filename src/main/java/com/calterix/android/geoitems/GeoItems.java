package com.calterix.android.geoitems;

import android.util.Log;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * GeoItems is a "wrapper"-class containing all GeoItems in an array.<br>
 */
public class GeoItems {
    private GeoItem[] items = new GeoItem[]{};

    private static final int SER_ID = HashTools.GetHash("GeoItems");

    /**
     * Default constructor for GeoItems.
     */
    public GeoItems() {
    }

    /**
     * Constructor for GeoItems.
     *
     * @param items
     */
    public GeoItems(GeoItem[] items) {
        this.items = items;
    }

    /**
     * Returns all GeoItems as a simple GeoItem[] array.
     *
     * @return GeoItem[] array
     */
    public GeoItem[] getItems() {
        return items;
    }

    /**
     * Sets all GeoItems from a simple GeoItem[] array.
     *
     * @param items
     */
    public void setItems(GeoItem[] items) {
        this.items = items;
    }

    /**
     * Sets all GeoItems from an ArrayList<GeoItem>.
     *
     * @param items
     */
    public void setItems(ArrayList<GeoItem> items) {
        int count = items.size();
        this.items = new GeoItem[count];
        for (int ind = 0; ind < count; ind++) this.items[ind] = items.get(ind);
    }

    /**
     * Deserializes GeoItems from a deserializer.
     *
     * @param des
     * @return true if sucessful
     */
    public boolean deserialize(Deserializer des) {
        boolean success = false;
        try {
        	
        	final long currentTime = System.currentTimeMillis();  
        	Log.i("fraapp3.0_time_checkup_des", "des start:  " + TimeUnit.MILLISECONDS.toSeconds(currentTime));	 
            if (des.readAndTestObjectHashID(SER_ID)) {
                des.readAndTestVersion(getSerializeVersion());
                int count = des.readCount();
                if (count < 0) {
                    return success;
                }
                ArrayList<GeoItem> readItems = new ArrayList<GeoItem>();
                for (int i = 0; i < count; i++) {
                    int itemHash = des.peekInt();
                    if (itemHash == GeoPosItem.SER_ID) {
                        GeoPosItem posItem = new GeoPosItem();
                        posItem.deserialize(des);
                        readItems.add(posItem);
                    } else if (itemHash == GeoAreaItem.SER_ID) {
                        GeoAreaItem areaItem = new GeoAreaItem();
                        areaItem.deserialize(des);
                        readItems.add(areaItem);
                    } else {
                        final long currentTime2 = System.currentTimeMillis();
                        Log.i("fraapp3.0_time_checkup_des", "des start:  " + TimeUnit.MILLISECONDS.toSeconds(currentTime2));
                        return success;
                    }
                }
                items = readItems.toArray(new GeoItem[readItems.size()]);
                final long currentTime3 = System.currentTimeMillis();
                Log.i("fraapp3.0_time_checkup_des", "des start:  " + TimeUnit.MILLISECONDS.toSeconds(currentTime3));
                success = true;
            }
        } catch (Exception ex) {
        	final long currentTime1 = System.currentTimeMillis();  
        	Log.i("fraapp3.0_time_checkup_des", "des start:  " + TimeUnit.MILLISECONDS.toSeconds(currentTime1));	 
        }
        return success;
    }

    /**
     * Saves GeoItems to a file.
     *
     * @param file  file to save at
     * @return true if sucessful
     */
    public boolean saveToFile(File file) {
        Serializer ser = new Serializer(file);
        boolean success = serialize(ser);
        ser.close();
        return success;
    }

    /**
     * Loads GeoItems from a file.
     *
     * @param file  (from)
     * @return true if sucessful
     */
    public boolean loadFromFile(File file) {
        Deserializer des = new Deserializer(file);
        boolean success = deserialize(des);
        des.close();
        return success;
    }

    /**
     * Serializes GeoItems to a serializer. <br>
     *
     * @param ser   serializer where GeoItems should be serialized
     * @return true if successful
     */
    public boolean serialize(Serializer ser) {
        boolean success = false;

        try {
            ser.writeObjectHashID(SER_ID);
            ser.writeVersion(getSerializeVersion());
            ser.writeCount(items.length);
            for (GeoItem item : items) {
                item.serialize(ser);
            }
            success = true;

        } catch (Exception ex) {
        }

        return success;
    }

    /**
     * Serializes GeoItems to XML.
     *
     * @return geoItems as XML
     */
    public String toXml() {
        StringBuilder builder = new StringBuilder();
        builder.append("<geoitems>");
        for (GeoItem item : items)
            builder.append(item.toXml());
        builder.append("</geoitems>");
        return builder.toString();
    }

    /**
     * Deserializes GeoItems from XML.
     *
     * @param xmlData   xml
     */
    public static GeoItems fromXml(String xmlData) {
        ArrayList<GeoItem> result = new ArrayList<GeoItem>();

        try {
            XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
            XmlPullParser parser = parserCreator.newPullParser();
            parser.setInput(new StringReader(xmlData));
            int parserEvent = parser.getEventType();
            GeoPosItem currentItem = null;
            while (parserEvent != XmlPullParser.END_DOCUMENT) {

                switch (parserEvent) {
                    case XmlPullParser.START_TAG: {
                        String currentTag = parser.getName();
                        if (currentTag.equalsIgnoreCase("item")) {
                            currentItem = new GeoPosItem();
                            XmlTools.parsePosItemAttributes(currentItem, parser);

                            result.add(currentItem);


                        } else if (currentTag.equalsIgnoreCase("property")) {
                            XmlTools.parseGeoItemProperty(currentItem, parser);
                        }
                    }
                    break;
                    case XmlPullParser.END_TAG: {
                        String currentTag = parser.getName();

                    }
                    break;
                    case XmlPullParser.TEXT: {
                    }
                }
                parserEvent = parser.next();
            }
        } catch (Exception ex) {
            return null;
        }

        return new GeoItems(result.toArray(new GeoItem[result.size()]));
    }

    /**
     * Returns current version of SerializeID.
     *
     * @return SerializeID - current version
     */
    public short getSerializeVersion() {
        return (short) 1;
    }
}
