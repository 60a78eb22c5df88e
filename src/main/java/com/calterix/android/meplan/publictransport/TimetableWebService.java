/*
 * Asks the timetable service for a station's connections through BaseWebService and turns the XML
 * reply into Connection objects with their Stop lists. getConnections wraps the station ID in a
 * stationID element, calls the GetConnections operation and passes the reply text to
 * parseConnections. parseConnections returns null on any parse failure.
 */
package com.calterix.android.meplan.publictransport;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

class TimetableWebService extends BaseWebService
{
	private final static String ServiceURL = "http://timetables.transit-service.example/TimetableServices.asmx";

	private final static String NAMESPACE = "http://timetables.transit-service.example";

	public TimetableWebService()
	{
		super(ServiceURL, NAMESPACE);
	}

	protected ArrayList<Connection> parseConnections(String xmlData)
	{
		ArrayList<Connection> result = new ArrayList<Connection>();
		try
		{
			// setup Xml parser
			XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
			XmlPullParser parser = parserCreator.newPullParser();
			parser.setInput(new StringReader(xmlData));

			// parse whole document
			String actualTag = "";
			Connection connection = null;
			Stop stop = null;

			int parserEvent = parser.getEventType();
			while (true)
			{
				try
				{
					if (parserEvent == XmlPullParser.END_DOCUMENT)
						break;

					switch (parserEvent)
					{
						case XmlPullParser.START_TAG:
							actualTag = parser.getName();
							if (actualTag.equalsIgnoreCase("Connection"))
								connection = new Connection();
							else if (actualTag.equalsIgnoreCase("Stop"))
								stop = new Stop();
							break;

						case XmlPullParser.END_TAG:
							actualTag = parser.getName();
							// A stop is appended to its enclosing connection when the stop closes,
							// and a connection joins the result when it closes, so the list keeps
							// document order.
							if (actualTag.equalsIgnoreCase("Connection"))
							{
								result.add(connection);
							}
							else if (actualTag.equalsIgnoreCase("Stop"))
							{
								connection.getStops().add(stop);
								stop = null;
							}
							actualTag = "";
							break;

						// While a stop is open, Station and Time text goes to that stop; otherwise
						// Name, Destination, Time and Kind text goes to the current connection.
						case XmlPullParser.TEXT:
							String text = parser.getText();
							if (stop != null)
							{
								if (actualTag.equalsIgnoreCase("Station"))
									stop.setName(text);
								else if (actualTag.equalsIgnoreCase("Time"))
									stop.setTime(text);
							}
							else
							{
								if (actualTag.equalsIgnoreCase("Name"))
									connection.setName(text);
								else if (actualTag.equalsIgnoreCase("Destination"))
									connection.setDestination(text);
								else if (actualTag.equalsIgnoreCase("Time"))
									connection.setTime(text);
								else if (actualTag.equalsIgnoreCase("Kind"))
									connection.setKind(text);
							}
							break;
					}
					parserEvent = parser.next();
				}
				catch (Exception ex)
				{
					// A failure at any event throws away everything parsed so far and returns
					// null.
					return null;
				}
			}

			return result;
		}
		catch (Exception ex)
		{
		}

		return null;
	}

	public ArrayList<Connection> getConnections(String stationID)
	{
		final String params = "<stationID>" + stationID + "</stationID>";

		String xmlData = super.call("GetConnections ", params);

		return parseConnections(xmlData);
	}
}
