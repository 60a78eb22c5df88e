/*
 * Holds the geographic reference that latLongToLocationPos uses as the origin of its local metre
 * grid, loaded from a binary stream.
 */
package com.calterix.android.routes;

import java.io.IOException;

class RouteGpsRef 
{
    public RouteGpsRef() {
        // Every constructor must assign the final version field, so both set it to 1.
        THIS_SERIALIZE_VERSION = 1;
    }
    public final short THIS_SERIALIZE_VERSION ;

	private static final int OBJ_HASH_ID = GOinHash.GetHash("RouteGPSRef");

    public RouteGpsRef (double lat, double lon)
	{
        THIS_SERIALIZE_VERSION = 1;

        latitude = lat;
        longitude = lon;
	}

    public synchronized boolean deserialize(Deserializer des) {

        boolean result = false;
        try
        {
            // Reads the tag, a discarded version, then latitude and longitude. Returns false on a
            // tag mismatch or an IOException; a partial read may leave latitude updated.
            if (des.readAndTestObjectHashID(OBJ_HASH_ID) == true)
            {
                des.readVersion();
                latitude = des.readDouble();
                longitude = des.readDouble();
                result = true;
            }

        }
        catch (IOException ex )
        {
        }
        return result;
    }

    public double getLatitude() {
		return latitude;
	}
    public double getLongitude() {
        return longitude;
    }

    private double latitude;
    private double longitude;
    public GpsPos toGpsPos()
    {
            return new GpsPos(latitude,longitude);
    }
}
