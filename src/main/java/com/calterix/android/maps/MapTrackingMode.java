package com.calterix.android.maps;

/**
 * Tracking options, from none up to position with compass heading.
 */
public enum MapTrackingMode {

  // tracking disabled
  None,

  // displays the current location
  Position,

  // displays the current location & compass orientation
  PositionAndCompass
}
