/*
 * Parses XML into an ordered list of RoutePoint values, lets callers edit that list through
 * methods that pass straight to an ArrayList, and writes it back out as XML. In parsing, each pos
 * start tag reads its attributes into a new RoutePoint held in wayPoint, and the matching end tag
 * appends that point to the list. Any exception during parsing makes the whole result null rather
 * than a partial list.
 */
package com.calterix.android.routes;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * RoutePoints is a list of {@link RoutePoint} objects.
 * <p>
 * It is able to parse {@link RoutePoints} from an XML string.
 *
 */
public class RoutePoints {
	
    private static final long serialVersionUID = 1L;
    
    protected String context = "";

    private ArrayList<RoutePoint> routePoints;
    
    /**
     * Constructs an empty list
     */
    protected RoutePoints() {
        super();
        this.routePoints = new ArrayList<RoutePoint>();
    }

    /**
     * Parses the given XML data into {@link RoutePoints}.
     * @return the parsed points, or null if the data could not be parsed.
     */
    public static RoutePoints parseTiles(String data) {
    	
    	// Built up during the parse but returned only if the whole document is read without an
    	// exception.
    	RoutePoints routePoints = new RoutePoints();
    	
        try {
            // Holds the point built at the most recent pos start tag until its end tag adds it; it
            // stays null before the first pos.
            RoutePoint wayPoint = null;
            
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xpp = factory.newPullParser();

            xpp.setInput( new StringReader ( data ) );
            // A fresh parser reports START_DOCUMENT first, so the loop moves forward only through
            // next() at its end.
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT){
             switch(eventType){

                 case XmlPullParser.START_TAG:
                     try {
                         String currentTag = xpp.getName();
                         // Tag names match regardless of case, and tags other than pos are ignored
                         // while their children are still visited.
                         if (currentTag.equalsIgnoreCase("pos")) {

                             // These defaults stand in for missing attributes, so <pos lat="1.5"
                             // lon="2"/> gives level 0, stop false and kind None.
                             double longitude   = 0;
                             double latitude   = 0;
                             int     level      = 0;
                             boolean stop       = false;
                             RoutePointLevelChangeKind levelChangeKind = RoutePointLevelChangeKind.None;

                             // Attribute names match regardless of case, and unknown ones are
                             // skipped; a bad number such as lat="x" throws and makes the whole
                             // parse return null.
                             for (int attrInd = 0; attrInd < xpp.getAttributeCount(); attrInd++) {
                                 String atrString  = xpp.getAttributeName(attrInd);
                                 String atrValue   = xpp.getAttributeValue(attrInd);

                                 if(atrString.equalsIgnoreCase("lon")) longitude = Double.parseDouble(atrValue);
                                 else
                                 if(atrString.equalsIgnoreCase("lat")) latitude = Double.parseDouble(atrValue);
                                 else
                                 if(atrString.equalsIgnoreCase("stop"))       stop = atrValue.equalsIgnoreCase("true");
                                 else
                                 if(atrString.equalsIgnoreCase("level")) level = Integer.parseInt(atrValue);
                                 else
                                 if(atrString.equalsIgnoreCase("level-change-kind")) {
                                     // Only UP and DOWN, in any case, are recognised; any other
                                     // value leaves the kind as None.
                                     if(atrValue.equalsIgnoreCase("UP")) levelChangeKind = RoutePointLevelChangeKind.Up;
                                     else if(atrValue.equalsIgnoreCase("DOWN")) levelChangeKind = RoutePointLevelChangeKind.Down;

                                 }

                             }
                             // A new object for each pos keeps points already added to the list
                             // from being overwritten by later tags.
                             wayPoint = new RoutePoint();
                             wayPoint.stop = stop;
                             wayPoint.level = level;
                             wayPoint.latitude = latitude;
                             wayPoint.longitude = longitude;
                             wayPoint.levelChangeKind = levelChangeKind;

                         }
                     }catch(Exception e){
                         // Any failure inside a tag abandons the whole parse instead of skipping
                         // that one point.
                         return null;
                     }
                     break;
                 case XmlPullParser.END_TAG:
                     try {
                         String currentTag = xpp.getName();
                         if (currentTag.equalsIgnoreCase("pos")) {
                             // A pull parser reports a self-closing <pos/> as a start and an end
                             // event, so such points are added too.
                             routePoints.add(wayPoint);
                         }
                     }catch(Exception e){
                         return null;
                     }
                     break;
                 // Text content is ignored; point values come only from attributes.
                 case XmlPullParser.TEXT:
                     break;
             }
             // Malformed XML makes next() throw, and the outer catch turns that into a null
             // result.
             eventType = xpp.next();
            }
            return routePoints;
        }
        catch(Exception e){
        }
    	
    	// Reached only after the outer catch has swallowed an exception.
    	return null;
    }

	/**
	 * Converts this {@link RoutePoints} to an XML string.
	 * @return XML representation of this {@link RoutePoints}.
	 */
	public String toXml() {

		final StringBuilder builder = new StringBuilder();
		// Writes no XML declaration; each point writes its own element between the route tags, in
		// list order.
		builder.append("<route>");
		for (final RoutePoint pos : this.routePoints) {
                	builder.append(pos.toXml());
		}
		builder.append("</route>");
		return builder.toString();
	}

    public boolean add(RoutePoint obj) {
        return routePoints.add(obj);
    }

    public void clear() {
        routePoints.clear();
    }

    public boolean contains(RoutePoint rp){
        return routePoints.contains(rp);
    }

    public RoutePoint get(int location){
        return routePoints.get(location);
    }

    public int indexOf(RoutePoint rp){
        return routePoints.indexOf(rp);
    }

    public boolean isEmpty(){
        return routePoints.isEmpty();
    }

    /**
     * The iterator walks the live list, so removing through it also changes these points.
     */
    public Iterator iterator(){
        return routePoints.iterator();
    }

    public int lastIndexOf(RoutePoint rp){
        return routePoints.lastIndexOf(rp);
    }

    public ListIterator listIterator(){
        return routePoints.listIterator();
    }

    public ListIterator listIterator(int location){
        return routePoints.listIterator(location);
    }

    public RoutePoint remove(int location){
        return routePoints.remove(location);
    }

    public boolean remove(RoutePoint rp){
        return routePoints.remove(rp);
    }

    public RoutePoint set(int location, RoutePoint rp){
        return routePoints.set(location, rp);
    }

    public int size(){
        return routePoints.size();
    }

    /**
     * The returned view is backed by the list, so changes through it show up here.
     */
    public List subList(int start, int end){
        return routePoints.subList(start, end);
    }

    public RoutePoint[] toArray(){
        // Passing an empty array lets the list allocate one of the right size.
        return routePoints.toArray(new RoutePoint[0]);
    }

    public RoutePoint[] toArray(RoutePoint[] array){
        return routePoints.toArray(array);
    }

	/**
	 * The value is "" unless code in this package or a subclass assigns the protected field.
	 */
	public String getContext() {
        return this.context;
	}

}
