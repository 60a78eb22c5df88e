/*
 * Wraps the tiles web service at the configured server URL plus a fixed path. Each public method
 * builds an XML parameter fragment, hands it with an operation name to the inherited call method,
 * and feeds the returned XML string to a pull-parser routine. That routine pulls out either a
 * revision number or a list of TileInfo records. Parsing tracks the name of the most recent start
 * tag so that the following text event can be routed to the right field.
 */
package com.calterix.android.geoitems;

import android.content.Context;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

class TilesWebService extends BaseWebService {	

	private final static String ServiceURL = "/TilesService.asmx";
	private final static String NAMESPACE = "http://tilesservices.webservice.calterix.com/";

	public TilesWebService() {
		super(GeoItemConfig.getServerURL()+ServiceURL, NAMESPACE);		
	}	
	
	/**
	 * Builds one TileInfo per tile element. An opening tile tag starts a new record, text events
	 * fill its fields by the enclosing tag name (matched case-insensitively), and the closing tile
	 * tag appends it. Any exception ends parsing; this includes a non-numeric locationid or
	 * revision, or such a tag appearing before any tile.
	 */
	protected ArrayList<TileInfo> parseTiles(String xmlData)
	{ 
		boolean done = false;
		int eventType;
		String currentTag ="";
		ArrayList<TileInfo> result = new ArrayList<TileInfo>();
		TileInfo tilesInfo = null;
		try {
			XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
			XmlPullParser parser = parserCreator.newPullParser();						
			parser.setInput( new StringReader(xmlData) );
			eventType = parser.getEventType();
			while (!done)
			{
				switch (eventType){
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.END_DOCUMENT:
						done = true;
						break;
					case XmlPullParser.START_TAG:
						currentTag = parser.getName();
						if (currentTag.equalsIgnoreCase("tile")) {
							tilesInfo = new TileInfo();
						} 
						break;
					case XmlPullParser.END_TAG:
						// Clearing the tag name stops whitespace text between elements from being
						// matched against a field.
						currentTag = "";
						if (parser.getName().equalsIgnoreCase("tile")) {
							// A tile element with no recognised children still adds a record with
							// default fields.
							result.add(tilesInfo);
						} 
						break;
					case XmlPullParser.TEXT:
						String text = parser.getText();
						if (currentTag.equalsIgnoreCase("locationid")){
							tilesInfo.setLocationID(Integer.parseInt(text));
						}
						else if (currentTag.equalsIgnoreCase("tilename")){
							tilesInfo.setTilename(text);
						}
						else if (currentTag.equalsIgnoreCase("revision")){
							tilesInfo.setRevision(Integer.parseInt(text));
						}
						else if (currentTag.equalsIgnoreCase("DownloadURL")){
							tilesInfo.setUrl(text);
						}
						break;
					}
					// No further next() is made once END_DOCUMENT has been seen.
					if (!done)
						eventType = parser.next();
				}	
			} 
		catch (Exception e) 
		{
			// A failure returns null, not the records parsed so far.
			return null;
			
		}
		return result;
	}

	/**
	 * Returns the number in the GetRevisionResult element's text, or 0 when that element is
	 * absent.
	 */
	protected int parseRevision(String xmlData)
	{ 
		boolean done = false;
		int eventType;
		int result = 0;
		String currentTag ="";
		try {
			XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
			XmlPullParser parser = parserCreator.newPullParser();						
			parser.setInput( new StringReader(xmlData) );
			eventType = parser.getEventType();
			while (!done)
			{
				switch (eventType){
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.END_DOCUMENT:
						done = true;
						break;
					case XmlPullParser.START_TAG:
						currentTag = parser.getName();
						break;
					case XmlPullParser.END_TAG:
						// Unlike parseTiles, end tags leave the tag name set, so text after the
						// closing element is still checked against GetRevisionResult.
						break;
					case XmlPullParser.TEXT:
						String text = parser.getText();
						if (currentTag.equalsIgnoreCase("GetRevisionResult")){
							result = Integer.parseInt(text);
						}
						break;
					}
					if (!done)
						eventType = parser.next();
				}	
			} 
		catch (Exception e) 
		{

		}
		// After an exception this is whatever value was parsed before it, or 0.
		return result;
	}
	
	public int getRevision(String apiKey)
	{
		String params = "<apiKey>"+apiKey+"</apiKey>";
		String xmlData = super.call("GetRevision", params);
		return parseRevision(xmlData);
	}
	
	public ArrayList<TileInfo> getTilesByBoundingBox(Context context, String apiKey, String tileName,
			int levelOfDetails, int tileX1, int tileY1, int tileX2, int tileY2, int revision)
	{
		String params = "<apiKey>"+apiKey+"</apiKey>"+
						"<levelOfDetails>"+levelOfDetails+"</levelOfDetails>"+
						"<tileX1>"+tileX1+"</tileX1>"+
						"<tileY1>"+tileY1+"</tileY1>"+
						"<tileX2>"+tileX2+"</tileX2>"+
						"<tileY2>"+tileY2+"</tileY2>"+
						"<tileName>"+tileName+"</tileName>";
		// Uses the overload of call that also takes the context and the revision.
		String xmlData = super.call(context, "GetTilesByBoundingBox", params, revision);
		return parseTiles(xmlData);
	}

}
