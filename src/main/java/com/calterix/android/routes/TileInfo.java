/*
 * Package-private routes version of the geoitems TileInfo, adding no members.
 */
package com.calterix.android.routes;

class TileInfo extends com.calterix.android.geoitems.TileInfo
{
}
