/*
 * Origins of a navigation position. Undef means none has been chosen yet, and Auto is shown as the
 * current location instead of its name.
 */
package com.calterix.android.meplan.data;

public enum PosSource {Undef, Auto, QRCode, Map, POI, Favorite}
