/*
 * Values of the KIND property on GeoItems; GeoItemTools compares them with equalsIgnoreCase to
 * choose navigation positions, context menus and detail screens.
 */
package com.calterix.android.meplan.data;

public class KindConsts {
	public static final String Event = "MEPLAN_EVENT";
	public static final String EventPosition = "MEPLAN_EVENT_POS";
	
	public static final String Exhibitor = "MEPLAN_EXHIBITOR";
	public static final String Jobs = "MEPLAN_JOBS";
	public static final String Building = "BUILDING";
	public static final String Map = "MEPLAN_MAP";
	public static final String MenuItem = "MENUITEM";
	public static final String Picture = "PICTURE";
    /**
     * POIs open a detail view only when they carry a DESCRIPTION; otherwise they are shown on the
     * map.
     */
    public static final String POI = "MEPLAN_POI";
	
	/**
	 * Both category kinds open a CategoryCollectionFragment, each with its matching
	 * CategorySource.
	 */
	public static final String Categories1 = "MEPLAN_CATEGORYINDEX1";
	public static final String Categories2 = "MEPLAN_CATEGORYINDEX2";
	public static final String Search = "MEPLAN_SEARCH";
	
	public static final String AppConfig = "MEPLAN_APPCONFIG";
	public static final String News = "MEPLAN_NEWS";
	
    public static final String Teaser = "MEPLAN_TEASER";

    public static final String Stand = "MEPLAN_STAND";

    /**
     * Shown as an HTML page built from the item's NAME and CONTENT.
     */
    public static final String VisitorInfo = "MEPLAN_VISITORINFO";
	public static final String Localization = "MEPLAN_LOCALIZATION";
	public static final String PublicTransport = "MEPLAN_PUBLICTRANSPORT";
	public static final String RailwayStation = "RAILWAY_STATION";
	/**
	 * Resolved to a drawer web fragment through the WEBCONTAINER_ID property.
	 */
	public static final String WebContainer = "MEPLAN_WEBCONTAINER";
	public static final String Note = "NOTE";
	public static final String Advertisement = "MEPLAN_ADV";
	public static final String SocialMedia = "MEPLAN_SOCIALMEDIA";
	
	public static final String GuidedTour = "MEPLAN_GUIDEDTOUR";
	public static final String Session = "MEPLAN_SESSIONS";
	
}
