/*
 * Builds an OfflineMapsResult from an XML string with a pull parser. A GetOfflineMapsResult start
 * tag creates the result, text inside a Revision element sets its revision, and text inside a
 * string element adds a tile. Any exception ends parsing with null.
 */
package com.calterix.android.maps;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
* Parses the given xml-stream into string tiles and revision integer value
*/
class OfflineMapsResultParser {

    protected OfflineMapsResult parse(String s) {
        try {
            OfflineMapsResult result = null;

            XmlPullParserFactory pFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = pFactory.newPullParser();

            parser.setInput(new StringReader(s));

            // Holds the name of the last opened tag; clearing it on each end tag keeps text that
            // follows a closing tag from being stored.
            String n = "";
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                try {
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            n = parser.getName();

                            if (n.equalsIgnoreCase("GetOfflineMapsResult"))
                                result = new OfflineMapsResult();

                            break;

                        case XmlPullParser.END_TAG:
                            n = "";
                            break;

                        case XmlPullParser.TEXT:
                            String t = parser.getText();
                            // Revision or string text seen before GetOfflineMapsResult, or
                            // non-numeric revision text, throws here, so parse returns null.
                            if (n.equalsIgnoreCase("Revision")) {
                                result.revision = Integer.parseInt(t);
                            }
                            else if (n.equalsIgnoreCase("string")) {
                                result.tiles.add(t);
                            }
                            break;
                    }
                } catch (Exception ex) {
                    return null;
                }
                eventType = parser.next();
            }

            return result;

        } catch (Exception e) {
            return null;
        }
    }
}
