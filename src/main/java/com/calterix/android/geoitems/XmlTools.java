/*
 * Static helpers that read attributes from the parser's current element into geo items, plus a
 * string encoder. The attribute readers expect the parser to sit on a START_TAG, since
 * XmlPullParser reports -1 attributes otherwise and the loops then do nothing. Names are matched
 * case-insensitively, unknown attributes are ignored, and number or UUID format errors propagate
 * to the caller.
 */
package com.calterix.android.geoitems;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.UUID;

import org.xmlpull.v1.XmlPullParser;

class XmlTools {

	/**
	 * Coordinates and level default to 0 when missing, and pos is always replaced, even if the
	 * element has no attributes.
	 */
	protected static void parsePosItemAttributes(GeoPosItem item, XmlPullParser parser)
	{
		double lon = 0.0;
		double lat = 0.0;
		int level = 0;
		
		for (int attrInd=0; attrInd<parser.getAttributeCount(); attrInd++)
		{
			String attrName = parser.getAttributeName(attrInd);
			String attrValue = parser.getAttributeValue(attrInd);
			if (attrName.equalsIgnoreCase("lon")){
				lon = Double.parseDouble(attrValue);
			}
			else if (attrName.equalsIgnoreCase("lat")){
				lat = Double.parseDouble(attrValue);
			}
			else if (attrName.equalsIgnoreCase("level")){
				level = Integer.parseInt(attrValue);
			}
			else if (attrName.equalsIgnoreCase("uid")){
				item.uid = UUID.fromString(attrValue);
			}
			else if (attrName.equalsIgnoreCase("locationid")){
				item.locationID = Integer.parseInt(attrValue);
			}
		}
		item.pos = new GeoPoint(lat, lon, level);
	}

	protected static void parseGeoItemAttributes(GeoItem item, XmlPullParser parser)
	{
		for (int attrInd=0; attrInd<parser.getAttributeCount(); attrInd++)
		{
			String attrName = parser.getAttributeName(attrInd);
			String attrValue = parser.getAttributeValue(attrInd);
			 if (attrName.equalsIgnoreCase("uid")){
				item.uid = UUID.fromString(attrValue);
			}
			else if (attrName.equalsIgnoreCase("locationid")){
				item.locationID = Integer.parseInt(attrValue);
			}
		}
	}
	
	/**
	 * URL-encodes with UTF-8, then escapes XML-special characters; for example "a b&c" becomes
	 * "a+b%26c". Returns an empty string if UTF-8 is unsupported.
	 */
	protected static String toSafeString(String val)
	{
		String s = "";
		try {
			s = URLEncoder.encode(val, "UTF-8").replace("&", "&amp;")
					.replace("<", "&lt;")
					.replace(">", "&gt;").replace("\"", "&quot;")
					.replace("'", "&#39;");
		} catch (UnsupportedEncodingException e) {
		}
		return s;

	}
	
	/**
	 * Adds a property only when both key and val are present. val is URL-decoded, so a decoding
	 * failure leaves it null and nothing is added.
	 */
	protected static void parseGeoItemProperty(GeoItem item, XmlPullParser parser)
	{
		String key = null;
		String val = null;
		for (int attrInd=0; attrInd<parser.getAttributeCount(); attrInd++)
		{
			String attrName = parser.getAttributeName(attrInd);
			String attrValue = parser.getAttributeValue(attrInd);
			if (attrName.equalsIgnoreCase("key")){
				key = attrValue;
			}
			else if (attrName.equalsIgnoreCase("val")){
				try {
					val = URLDecoder.decode(attrValue, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		if ((key!=null) && (val!=null))
			item.addProperty(key, val);
	}
}
