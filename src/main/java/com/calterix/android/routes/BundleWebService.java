/*
 * Sends requests to the bundle web service through the inherited call and turns the XML replies
 * into location and bundle lists. Each request method builds its parameter XML by string
 * concatenation with the fixed hash, passes the operation name to super.call and hands the reply
 * to a parser. Both parsers read the events once with a pull parser. They keep the latest start
 * tag name in a local and fill the current object from TEXT events. On failure they differ:
 * parseLocationInfos keeps what it has gathered, while parseBundleInfo returns null.
 */
package com.calterix.android.routes;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/** 
 * This class provides access to the MapServer - BundleServices,
 * e.g. to get available MapData Bundles for a specific Location.
 */

class BundleWebService extends BaseWebService {

	private static final String ServiceURL_TEST = "http://bundleservices.example/Services.asmx";
	private static final String NAMESPACE = "http://bundleservices.example/";
	/**
	 * Sent unchanged as the hash element in every request built below.
	 */
	private static final String BUNDLE_CHECK_UID = "YOUR-BUNDLE-CHECK-UID"; 
	
	/**
	 * These names are matched case-sensitively with equals in parseBundleInfo, whereas
	 * parseLocationInfos matches its own literal names with equalsIgnoreCase.
	 */
	private static final String TAG_GET_BUNDLE_INFO_RESULT = "GetBundleInfosResult";
	private static final String TAG_BUNDLE_INFO = "BundleInfo";
	private static final String TAG_LOCATION_ID = "LocationID";
	private static final String TAG_BUNDLE_NAME = "BundleName";
	private static final String TAG_BUNDLE_STATE = "BundleState";
	private static final String TAG_BUNDLE_VERSION = "BundleVersion";
	private static final String TAG_BUNDLE_REVISION = "BundleRevision";
	private static final String TAG_DOWNLOAD_URL = "DownloadURL";
	private static final String TAG_BUNDLE_SIZE = "BundleSize";
	private static final String TAG_PROPERTIES = "Properties";
	private static final String TAG_BUNDLE_PROPERTY = "BundleProperty";
	private static final String TAG_KEY = "Key";
	private static final String TAG_VALUE = "Value";	
	private static final String TAG_GET_DATA_INFO_RESULT = "GetDataInfoResult";
	private static final String TAG_DATA_NAME = "DataName";
    private static final String TAG_DATA_STATE = "DataState";
    private static final String TAG_DATA_VERSION = "DataVersion";
    private static final String TAG_DATA_REVISION = "DataRevision";
    private static final String TAG_DATA_SIZE = "DataSize";
	
	
	
    
    /**
     * The base class is given the test URL and namespace, so a new instance starts pointed at that
     * address.
     */
    public BundleWebService() {
    	super(ServiceURL_TEST, NAMESPACE);
	}
    
    
    /**
     *	Changes the current web access URL to the test server.
     */    
    public void switchToTestServer() {
    	super.renameServiceUrl(ServiceURL_TEST);
    }
    
    public void notifyReady() {
    
    }
    
    /**
     * Sends the hash and a fixed deviceUID and returns the parsed list. That list is never null,
     * because parseLocationInfos creates it before it parses.
     */
    public BundleLocationInfos getLocationInfos() {

		StringBuilder sb = new StringBuilder();
		sb.append("<hash>");
		sb.append(BUNDLE_CHECK_UID);
		sb.append("</hash>");
		sb.append("<deviceUID>");
		sb.append("Test");
		sb.append("</deviceUID>");
		String params = sb.toString();

		// No error object is passed here, so this caller cannot see errors that call reports
		// through that argument; whatever string comes back is parsed.
		String xmlData = super.call("GetLocationInfos", params, null);
		return parseLocationInfos(xmlData);
	}
    
	/**
	 * Parses the response of "GetLocationInfos". Stops at the first entry
	 * that cannot be read and returns what was collected so far.
	 */
	protected BundleLocationInfos parseLocationInfos(String xmlData) {
		BundleLocationInfos result = null;
		// Created before any parsing, so every early return and the empty catch below still hand
		// back a non-null, possibly empty list.
		result = new BundleLocationInfos();

		try {
			BundleLocationInfo currentLocationInfo = null;
			XmlPullParserFactory pullParserCreator = XmlPullParserFactory
					.newInstance();
			XmlPullParser xmlPullParser = pullParserCreator.newPullParser();
			xmlPullParser.setInput(new StringReader(xmlData));

			int parserEvent = xmlPullParser.getEventType();
			String tag = "";
			
			while (parserEvent != XmlPullParser.END_DOCUMENT) {

				switch (parserEvent) {

				case XmlPullParser.START_TAG:

					try {
						tag = xmlPullParser.getName();
						
						// A new LocationInfo start replaces any entry not yet closed, so an entry
						// without its end tag is dropped.
						if (tag.equalsIgnoreCase("LocationInfo")) {
							 currentLocationInfo = new BundleLocationInfo();
						}
						 // This break sits inside the try, so only exceptions from getName reach
						 // the catch, which returns.
						 break;
					} catch (Exception e) {
						return result;
					}
				case XmlPullParser.END_TAG:
					try {
						tag = xmlPullParser.getName();
						if (tag.equalsIgnoreCase("LocationInfo")) {
							if (null != currentLocationInfo) {
								// Entries are added only at their end tag. Nulling the current
								// entry afterwards stops a second LocationInfo end tag from adding
								// it again.
								result.add(currentLocationInfo);
								currentLocationInfo = null;
							}
						}
						// Cleared so that whitespace text after a closing element is not taken as
						// that element's value.
						tag = "";
						break;
					} catch (Exception e) {
						return result;
					}
				case XmlPullParser.TEXT:
				{
					try {				
						String text = xmlPullParser.getText();
						// tag holds the most recent start tag name and is cleared at each end tag,
						// so text is routed by that element. A missing LocationInfo start or a non-numeric ID throws
						// and ends parsing with the entries gathered so far.
						if (tag.equalsIgnoreCase("LocationID")) {
							currentLocationInfo.setLocationID(Integer
									.parseInt(text));
						} else if (tag.equalsIgnoreCase("LocationName")) {
							currentLocationInfo.setLocationName(text);
						}
						break;
					} catch (Exception e) {
						return result;
					}					
				}					
				}
				parserEvent = xmlPullParser.next();
			}
		} catch (Exception e) {
		}
		// Failures while creating the parser also land in the empty catch above and still return
		// the list gathered so far.
		return result;
	}
    
    
    /**
     * Each query's toXml output goes into bundleQueries in array order. A null array throws at
     * .length before any request is sent.
     */
    public BundleInfos getBundleInfos(BundleQuery[] bundleQueries, GOinError errorObject) {
    	StringBuilder sb = new StringBuilder();
		sb.append("<hash> ");
		sb.append(BUNDLE_CHECK_UID);
		sb.append("</hash> ");
		sb.append("<bundleQueries> ");
		for (int index = 0; index < bundleQueries.length; index++) {
			sb.append(bundleQueries[index].toXml());
		}
		sb.append("</bundleQueries> ");

		String params = sb.toString();
		
		String xmlData = super.call("GetBundleInfos", params, errorObject);
		return parseBundleInfo(xmlData);
    }
    
    /**
     * This method performs the parsing of the XML response-String of the
     * soap-request "GetBundleInfos".
     * @param xmlData The XML response-String to parse.
     * @return Returns null if the XML response could not be parsed or contains no result
     * element, or the parsed BundleInfos otherwise.
     */
    protected BundleInfos parseBundleInfo(String xmlData) {
		BundleInfos result = null;	
	
		try {
	
			XmlPullParserFactory pullParserCreator = XmlPullParserFactory.newInstance();
	
			BundleInfo currentBundle = null;
	        BundleProperty currentBundleProperty = null;
	
			XmlPullParser xmlPullParser = pullParserCreator.newPullParser();
			xmlPullParser.setInput(new StringReader(xmlData));  
	
			int parserEvent = xmlPullParser.getEventType();  
			String tag = "";  
			
			while (parserEvent != XmlPullParser.END_DOCUMENT) {  
				
				switch (parserEvent) {  
				case XmlPullParser.START_TAG:  
					tag = xmlPullParser.getName();  
					
					// The result exists only once this element is seen. Without it, every
					// BundleInfo end tag skips adding and the method returns null.
					if (tag.equals(TAG_GET_BUNDLE_INFO_RESULT)) {
						result = new BundleInfos();
						break;
					} else if (tag.equals(TAG_BUNDLE_INFO)){
						// Starting a bundle replaces the current one, so a bundle whose end tag is
						// missing is never added.
						currentBundle = new BundleInfo();
						break;
					} else if (tag.equals(TAG_BUNDLE_PROPERTY)){
        				currentBundleProperty = new BundleProperty();
                        break;
					} else if (tag.equals(TAG_PROPERTIES)) {
						if (currentBundle != null) {
							currentBundle.clearProperties();
						}
                        break;
                    }
					break;  
	
				case XmlPullParser.END_TAG:
					tag = xmlPullParser.getName();  
					// When result exists, the break below skips clearing tag. The leftover name
					// BundleInfo matches no TEXT branch, so the text that follows is ignored.
					if (tag.equals(TAG_BUNDLE_INFO)) {
						if (result != null) {
							result.add(currentBundle);
                            break;
						}
					} else if (!tag.equals(TAG_PROPERTIES)) {
                        // A property is attached only when both it and a bundle are open, then
                        // reset so that a repeated end tag cannot attach it twice.
                        if (tag.equals(TAG_BUNDLE_PROPERTY)) {
                            if ((currentBundleProperty != null) && (currentBundle != null)) {
                                currentBundle.addProperty(currentBundleProperty);
                                currentBundleProperty = null;
                            }
                        }
                    }
                    // Cleared so that whitespace between elements is not routed to the element
                    // that just closed.
                    tag = "";
                    break;
	
				case XmlPullParser.TEXT:
					String text = xmlPullParser.getText();
					// Numeric fields use Integer.parseInt. For example, BundleVersion "3a" throws
					// NumberFormatException. Text for a field that arrives before its BundleInfo
					// or BundleProperty start hits a null object and also throws. Either way the
					// catch turns the whole answer into null.
					if (tag.equals(TAG_LOCATION_ID)) {
						Integer iVal = Integer.parseInt(text);
						currentBundle.setLocationID(iVal);	
					} else if (tag.equals(TAG_BUNDLE_NAME)) {
						currentBundle.setBundleName(text);
					} else if (tag.equals(TAG_BUNDLE_STATE)) {
						currentBundle.setBundleState(text);
					} else if (tag.equals(TAG_BUNDLE_VERSION)) {
						Integer iVal = Integer.parseInt(text);
						currentBundle.setBundleVersion(iVal);
					} else if (tag.equals(TAG_BUNDLE_REVISION)) {
						Integer iVal = Integer.parseInt(text);
						currentBundle.setBundleRevision(iVal);
					} else if (tag.equals(TAG_DOWNLOAD_URL)) {
						currentBundle.setDownloadURL(text);
					} else if (tag.equals(TAG_BUNDLE_SIZE)) {
						Integer iVal = Integer.parseInt(text);
						currentBundle.setBundleSize(iVal);				
					} else if (tag.equals(TAG_KEY)) {
                        currentBundleProperty.setKey(text);
					} else if (tag.equals(TAG_VALUE)) {
                        currentBundleProperty.setValue(text);
                    }
					break;
					
				}
				// Moves to the next event. END_DOCUMENT ends the loop and returns result as built.
				parserEvent = xmlPullParser.next();  
			}  
		} catch (Exception e) {
			e.getMessage();
			// Any failure gives null, as when the result element is absent, so callers see no
			// partial list as an answer.
			result = null;
		} 
	    return result;
	}

}
