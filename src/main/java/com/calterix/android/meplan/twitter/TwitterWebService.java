/*
 * Wraps two calls made through BaseWebService that return tweet XML, and turns that XML into
 * GeoItems. Each Tweet element becomes one item. Text under known child tags is stored under the
 * property keys TS, TEASER, NAME, ID and SCREEN_NAME. Parameters are XML-escaped before they are
 * embedded in the request body.
 */
package com.calterix.android.meplan.twitter;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.meplan.publictransport.BaseWebService;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class TwitterWebService extends BaseWebService {

	private final static String ServiceURL = " http://twitter.webservices.example/TwitterServices.asmx";
	private final static String NAMESPACE = "http://twitter.webservices.example";

	public TwitterWebService() {
		super(ServiceURL, NAMESPACE);
	}

	/**
	 * A pull parser tracks the innermost open tag and routes text into the current tweet. For
	 * example, <Tweet><id>5</id><text>hi</text></Tweet> yields one item with ID "5" and TEASER
	 * "hi".
	 */
	protected ArrayList<GeoItem> parseTweets(String xmlData) {
		ArrayList<GeoItem> result = new ArrayList<>();
		GeoItem tweet = null;

		try {
			XmlPullParserFactory parserCreator = XmlPullParserFactory
					.newInstance();

			XmlPullParser parser = parserCreator.newPullParser();
			parser.setInput(new StringReader(xmlData));
			int parserEvent = parser.getEventType();
			String currentTag = "";
			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {
				case XmlPullParser.START_DOCUMENT:

					break;

				case XmlPullParser.START_TAG:
					currentTag = parser.getName();

					if (currentTag.equalsIgnoreCase("Tweet")) {
						tweet = new GeoItem();
					}

					break;

				case XmlPullParser.END_TAG:
					// Clearing the tag on every end tag keeps whitespace between elements from
					// being stored under the last field.
					currentTag = "";
					if (parser.getName().equalsIgnoreCase("Tweet")) {
						result.add(tweet);
						tweet = null;
					}
					break;

				case XmlPullParser.TEXT:
					String text = parser.getText();

					if (tweet != null) {
						// Fields are matched by tag name alone, at any nesting depth inside a
						// Tweet.
						if (currentTag.equalsIgnoreCase("created_at")) {
							tweet.addProperty("TS", text);
						} else if (currentTag.equalsIgnoreCase("text")) {
							tweet.addProperty("TEASER", text);
						} else if (currentTag.equalsIgnoreCase("name")) {
							tweet.addProperty("NAME", text);
						} else if (currentTag.equalsIgnoreCase("id")) {
							tweet.addProperty("ID", text);
						} else if (currentTag.equalsIgnoreCase("screen_name")) {
							tweet.addProperty("SCREEN_NAME", text);
						}
					}

					break;
				}

				parserEvent = parser.next();
			}
		} catch (Exception ex) {
			// Any parse failure returns an empty list and discards the tweets parsed so far.
			result = new ArrayList<>();
		}

		return result;
	}

	// escapes markup characters so a value stays plain text inside the request
	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		// The ampersand is replaced first so the entities made by the later replacements are not
		// escaped again. "a<b" becomes "a&lt;b"; the reverse order would give "a&amp;lt;b".
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	public ArrayList<GeoItem> getTweets(String screenName) {
		// A null screenName makes escapeXml return null, and the concatenation then embeds the
		// text "null".
		String params = "<screenName>" + escapeXml(screenName) + "</screenName>";
		String xmlData = super.call("GetTweets", params);
		return parseTweets(xmlData);
	}

	public ArrayList<GeoItem> getHashTags(String hashTag) {
		String params = "<hashTag>" + escapeXml(hashTag) + "</hashTag>";
		String xmlData = super.call("GetTweetsByHashTag", params);
		return parseTweets(xmlData);
	}
}
