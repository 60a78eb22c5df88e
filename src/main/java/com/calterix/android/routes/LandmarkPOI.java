package com.calterix.android.routes;

import java.util.ArrayList;
import java.util.UUID;

/**
 * {@link LandmarkPOI} allows you to define three-dimensional points of interest with a position in the real world, a type
 * (tag parameter) and a display name. With a {@link LandmarkPOI} you can mark important structures and objects for routing.
 * </p>
 * For example: {@link LandmarkPOI}s can mark the entrance of a building and/or a restroom and/or an elevator.
 * <br>
 * The {@link LandmarkPOI} will be used as starting or target destination or for passing points within a route.
 * <br>&nbsp;<br>
 * <b>Requirement:</b><br>
 * The coordinates of a {@link LandmarkPOI} have to lie on a navigable line, otherwise it wont be used for routing.
 * </p>
 *
 * @see POITags
 * @see Route
 */
public class LandmarkPOI
{
    /**
     * Neither constructor sets pos3D, so getPos3D returns null until it is assigned.
     */
    protected Pos3D pos3D;

    protected double longitude = 0.0;
    protected double latitude = 0.0;

    protected int level = 0;
    protected String displayName = "";

    protected String tag = "";

    protected ArrayList<LandmarkPOI> linkedLandmarkPOIs = new ArrayList<>();

    protected UUID uid;

    /**
     * Creates a three dimensional landmark consisting of lat,lng, zpos, a tag and UID. A tag
     * can be used to store the type of landmark.
     * @param lat Latitude value.
     * @param lng Longitude value.
     * @param lvl Level.
     * @param pUID UID of the landmark.
     * @param displayName the display name of the landmark.
     * @param tag the tag of the landmark.
     */
    public LandmarkPOI(double lat, double lng, int lvl, UUID pUID, String displayName, String tag )
    {
        this.latitude = lat;
        this.longitude = lng;
        this.level = lvl;
        // The UID is stored as given, with no check for null or for duplicates.
        this.uid = pUID;

        this.displayName = displayName;
        this.tag = tag;
    }

    /**
     * Same as the full constructor, but the tag is empty instead of null.
     */
    public LandmarkPOI(double lat, double lng, int lvl, UUID pUID, String displayName )
    {
        this.latitude = lat;
        this.longitude = lng;
        this.level = lvl;
        this.uid = pUID;

        this.displayName = displayName;
        this.tag="";

    }

    /**
     * Free attachment for callers; nothing in this class reads it.
     */
    protected Object obj = null;

    public Object getObj() {
        return obj;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }

    /**
     * Returns the live list, so callers who change it change this landmark's links.
     */
    public ArrayList<LandmarkPOI> getLinkedLandmarkPOIs() {
        return linkedLandmarkPOIs;
    }

    /**
     * Stores the given list itself, not a copy; later changes to it show up here.
     */
    public void setLinkedLandmarkPOIs( ArrayList<LandmarkPOI> linkedLandmarkPOIs) {
        this.linkedLandmarkPOIs = linkedLandmarkPOIs;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public int getLevel() {
        return level;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getTag() {
        return tag;
    }

    public UUID getUid() {
        return uid;
    }

    public Pos3D getPos3D()
    {
        return this.pos3D;
    }
}
