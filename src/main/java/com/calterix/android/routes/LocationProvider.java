/*
 * Resolves a latitude and longitude to a location ID by asking the tile web service for the
 * building tile covering that point. Returns -1 when no tile matches or the request fails.
 */
package com.calterix.android.routes;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

class LocationProvider
{
	private final Context context;
	private final String apiKey;



	
	public LocationProvider( Context context, String apiKey)
	{
		this.context = context;
		this.apiKey = apiKey;
	}
	
	public int getLocationID ( double latitude , double longitude)
	{
        int levelOfDetails = 12;
        // Level 12 gives 4096 tiles per axis, so a relative x of 0.5 becomes column 2048. The
        // bounding box is that single tile.
        int numTiles = (int)Math.pow(2,levelOfDetails);

        RelPoint tilePos = MapTileSystem.latLongToRelPoint(latitude,longitude);
        int tileX = (int)(tilePos.x*numTiles);
        int tileY = (int)(tilePos.y*numTiles);

        try
		{
            TilesWebService webService = new TilesWebService();
            ArrayList<TileInfo> tiles = webService.getTilesByBoundingBox(context, this.apiKey,"BUILDINGS", levelOfDetails, tileX,tileY,tileX,tileY,0);

            for (TileInfo currentInfo : tiles)
            {
                if (currentInfo.getTilename().equalsIgnoreCase("BUILDINGS"))
                {
                    return currentInfo.getLocationID();
                }
            }
			
		}
		catch( Exception ex)
		{
			// Failures are only logged at debug level and fall through to -1.
			Log.d(LocationProvider.class.getSimpleName(),ex.toString());

		}
    	
    	return -1;
    	
	}

}
