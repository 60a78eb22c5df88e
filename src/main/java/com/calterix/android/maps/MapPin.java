package com.calterix.android.maps;

/**
 * Immutable pin position in degrees plus a floor level; the tag is any caller object used to tell
 * pins apart.
 */
public class MapPin {
  // location of a pin
  private final double latitude;
  private final double longitude;

  // floor number of a pin
  private final int level;

  // additional pin information
  private final Object tag;

  /**
   * construct a map pin
   * 
   * @param latitude
   *          pin location latitude
   * @param longitude
   *          pin location longitiude
   * @param level
   *          pin location floor number
   */
  public MapPin(double latitude, double longitude, int level) {

    this.latitude = latitude;
    this.longitude = longitude;
    this.level = level;
    // Pins built without a tag always return null from getTag.
    this.tag = null;
  }

  /**
   * construct a map pin and set the tag
   * 
   * @param latitude
   *          pin location latitude
   * @param longitude
   *          pin location longitude
   * @param level
   *          pin location floor number
   * @param tag
   *          tag object to be set (to identify each map pin)
   */
  public MapPin(double latitude, double longitude, int level, Object tag) {

    this.latitude = latitude;
    this.longitude = longitude;
    this.level = level;
    this.tag = tag;
  }

  /**
   * get pin location latitude
   * 
   * @return latitude
   */
  public double getLatitude() {
    return latitude;
  }

  /**
   * get pin location longitude
   * 
   * @return longitude
   */
  public double getLongitude() {
    return longitude;
  }

  /**
   * get pin location floor number
   * 
   * @return level
   */
  public int getLevel() {
    // MapPinOverlay compares this with the map's current level and skips pins on other floors.
    return level;
  }

  /**
   * get object to identify each map pin
   * 
   * @return tag
   */
  public Object getTag() {
    return tag;
  }
}
