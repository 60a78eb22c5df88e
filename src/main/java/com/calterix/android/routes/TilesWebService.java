/*
 * Talks to the tiles web service. Each public method builds an XML parameter fragment from its
 * arguments, sends it through the inherited call, and passes the XML reply to a pull-parser
 * method. getRevision reads one integer from the GetRevisionResult element, and
 * getTilesByBoundingBox collects one TileInfo per tile element. Both parsers catch every
 * exception, so callers see a failure only in the return value.
 */
package com.calterix.android.routes;

import android.content.Context;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

class TilesWebService extends BaseWebService {

	private final static String ServiceURL = "/TilesService.asmx";
	private final static String NAMESPACE = "http://tilesservices.webservice.calterix.com/";

	/**
	 * The endpoint is the configured server URL with the service path appended, paired with the
	 * service namespace.
	 */
	public TilesWebService() {
		super(RoutesConfig.getServerURL() + ServiceURL, NAMESPACE);
	}

	/**
	 * Returns null rather than a partial list if anything throws. Examples are a non-numeric
	 * locationid or revision, or field text that arrives before any tile element has opened. Each
	 * tile start tag creates a fresh TileInfo and its end tag adds it, so each field comes from
	 * the text of the element that opened most recently.
	 */
	protected ArrayList<TileInfo> parseTiles(String xmlData) {
		ArrayList<TileInfo> result = new ArrayList<TileInfo>();
		try {
			TileInfo tilesInfo = null;
			XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
			XmlPullParser parser = parserCreator.newPullParser();
			parser.setInput(new StringReader(xmlData));
			String currentTag = "";
			int parserEvent = parser.getEventType();
			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.END_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					currentTag = parser.getName();
					if (currentTag.equalsIgnoreCase("tile")) {
						tilesInfo = new TileInfo();
					}
					break;
				case XmlPullParser.END_TAG:
					currentTag = parser.getName();
					if (currentTag.equalsIgnoreCase("tile")) {
						result.add(tilesInfo);
					}
					// Clearing the tag here stops whitespace text between elements from being read
					// as the previous field's value.
					currentTag = "";
					break;
				case XmlPullParser.TEXT:
					String text = parser.getText();
					if (currentTag.equalsIgnoreCase("locationid")) {
						tilesInfo.setLocationID(Integer.parseInt(text));
					} else if (currentTag.equalsIgnoreCase("tilename")) {
						tilesInfo.setTilename(text);
					} else if (currentTag.equalsIgnoreCase("revision")) {
						tilesInfo.setRevision(Integer.parseInt(text));
					} else if (currentTag.equalsIgnoreCase("DownloadURL")) {
						tilesInfo.setUrl(text);
					}
					break;
				}
				parserEvent = parser.next();
			}
			return result;
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Returns 0 when no GetRevisionResult text is found; on an exception it returns whatever was
	 * parsed before it.
	 */
	protected int parseRevision(String xmlData) {
		int result = 0;
		try {
			XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
			XmlPullParser parser = parserCreator.newPullParser();
			parser.setInput(new StringReader(xmlData));
			String currentTag = "";
			int parserEvent = parser.getEventType();
			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {
				case XmlPullParser.START_TAG:
					currentTag = parser.getName();
					break;
				case XmlPullParser.TEXT:
					String text = parser.getText();
					if (currentTag.equalsIgnoreCase("GetRevisionResult")) {
						result = Integer.parseInt(text);
					}
					break;
				}

				parserEvent = parser.next();
			}
			return result;
		} catch (Exception e) {
		}
		return result;
	}

	public int getRevision(String apiKey) {
		String params = "<apiKey>" + apiKey + "</apiKey>";
		String xmlData = super.call("GetRevision", params);
		return parseRevision(xmlData);
	}

	public ArrayList<TileInfo> getTilesByBoundingBox(Context context, String apiKey, String tileName, int levelOfDetails, int tileX1, int tileY1, int tileX2, int tileY2, int revision) {
		String params = "<apiKey>" + apiKey + "</apiKey>" + "<levelOfDetails>" + levelOfDetails + "</levelOfDetails>" + "<tileX1>" + tileX1 + "</tileX1>" + "<tileY1>" + tileY1 + "</tileY1>" + "<tileX2>" + tileX2 + "</tileX2>" + "<tileY2>" + tileY2 + "</tileY2>" + "<tileName>" + tileName + "</tileName>";

		// The revision goes to call as a separate argument and is not part of the XML parameters.
		String xmlData = super.call(context, "GetTilesByBoundingBox", params, revision);
		return parseTiles(xmlData);
	}

}
