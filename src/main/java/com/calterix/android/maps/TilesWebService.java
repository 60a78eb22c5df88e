/*
 * Client for a remote tiles web service. Each public method builds an XML parameter fragment,
 * sends it through the base class's call for a named operation, and parses the XML reply with an
 * XmlPullParser. getRevision yields one integer, and getTilesByBoundingBox yields a list of
 * TileInfo records built from tile elements. The two parsers handle failure differently: the tile
 * parser returns null on any error, while the revision parser keeps the last value it read, or 0.
 */
package com.calterix.android.maps;

import android.content.Context;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

class TilesWebService extends BaseWebService {
	/**
	 * Appended to the configured server URL to form the endpoint passed to the base class.
	 */
	private static final String ServiceURL = "/TilesService.asmx";
	private static final String NAMESPACE = "http://tilesservices.webservice.calterix.com/";

	public TilesWebService() {
		super(MapsConfig.getServerURL() + ServiceURL, NAMESPACE);
	}

	protected ArrayList<TileInfo> parseTiles(String xmlData) {
		ArrayList<TileInfo> result = new ArrayList<TileInfo>();
		// Holds the tile being filled: a new one starts at each tile start tag and is added to the
		// result at the matching end tag.
		TileInfo tilesInfo = null;

		try {
			XmlPullParserFactory parserCreator = XmlPullParserFactory
					.newInstance();
			XmlPullParser parser = parserCreator.newPullParser();

			parser.setInput(new StringReader(xmlData));

			String currentTag = "";

			int parserEvent = parser.getEventType();
			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				try {
					switch (parserEvent) {
					case XmlPullParser.START_TAG:
						currentTag = parser.getName();
						if (currentTag.equalsIgnoreCase("tile")) {
							tilesInfo = new TileInfo();
						}
						break;
					case XmlPullParser.END_TAG:
						// Clearing the tag keeps the whitespace text between elements from being
						// matched to the field that just closed.
						currentTag = "";
						if (parser.getName().equalsIgnoreCase("tile")) {
							result.add(tilesInfo);
						}
						break;
					case XmlPullParser.TEXT:
						String text = parser.getText();
						if (currentTag.equalsIgnoreCase("locationid")) {
							// A non-numeric locationid or revision throws here, and the catch
							// below then returns null for the whole reply rather than a partial
							// list.
							tilesInfo.setLocationID(Integer.parseInt(text));
						} else if (currentTag.equalsIgnoreCase("tilename")) {
							tilesInfo.setTilename(text);
						} else if (currentTag.equalsIgnoreCase("revision")) {
							tilesInfo.setRevision(Integer.parseInt(text));
						} else if (currentTag
								.equalsIgnoreCase("DownloadURL")) {
							tilesInfo.setUrl(text);
						}
						break;
					}

				} catch (Exception e) {
					return null;
				}
				parserEvent = parser.next();

			}
			// A reply with no tile elements yields an empty list, not null.
			return result;

		} catch (Exception e) {
		}

		return null;
	}

	protected int parseRevision(String xmlData) {
		int result = 0;
		try {
			XmlPullParserFactory parserCreator = XmlPullParserFactory
					.newInstance();
			XmlPullParser parser = parserCreator.newPullParser();

			parser.setInput(new StringReader(xmlData));

			String currentTag = "";

			int parserEvent = parser.getEventType();
			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {
				case XmlPullParser.START_TAG:
					currentTag = parser.getName();
					break;
				case XmlPullParser.END_TAG:
					break;
				case XmlPullParser.TEXT:
					String text = parser.getText();
					// currentTag is not cleared on end tags, so text that follows an element is
					// still matched against the last opened element.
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

		// Any exception, including a non-numeric value, ends parsing and lands here, returning the
		// value last read, or 0 if none was read.
		return result;
	}

	public int getRevision(String apiKey) {
		// The key is inserted as given into the XML fragment sent as the operation's parameters.
		String params = "<apiKey>" + apiKey + "</apiKey>";
		
		String xmlData = super.call("GetRevision", params);

		return parseRevision(xmlData);
	}

	public ArrayList<TileInfo> getTilesByBoundingBox(Context context,
			String apiKey, String tileName, int levelOfDetails,
			int tileX1, int tileY1, int tileX2, int tileY2, int modifyRevision) {
		// Parameters are sent in this order: apiKey, levelOfDetails, the two corner tile
		// coordinates, then tileName.
		String params = "<apiKey>" + apiKey
				+ "</apiKey><levelOfDetails>" + levelOfDetails
				+ "</levelOfDetails><tileX1>" + tileX1 + "</tileX1><tileY1>"
				+ tileY1 + "</tileY1><tileX2>" + tileX2 + "</tileX2><tileY2>"
				+ tileY2 + "</tileY2><tileName>" + tileName + "</tileName>";

		// Unlike getRevision, this uses the call overload that also takes the context and
		// modifyRevision.
		String xmlData = super.call(context, "GetTilesByBoundingBox", params, modifyRevision);

		return parseTiles(xmlData);
	}
}
