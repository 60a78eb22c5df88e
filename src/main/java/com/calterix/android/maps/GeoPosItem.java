/*
 * Reads a positioned geo item: it checks the hash ID and version 1, reads latitude, longitude and
 * level, and converts the coordinates to a RelPoint through MapTileSystem. The GeoItem base then
 * reads its own fields.
 */
package com.calterix.android.maps;

class GeoPosItem extends GeoItem
{
	public static final int SER_ID=HashTools.GetHash("GeoPosItem");
	private int level;
	public int getLevel()
	{
		return level;
	}
	
	private RelPoint relPos;
	public RelPoint getRelPos()
	{
		return relPos;
	}
	
	@Override
	public boolean deserialize(Deserializer des)
	{
		try
		{
			if(!des.readAndTestObjectHashID(SER_ID)) return false;
			des.readAndTestVersion((short)1);
			// Java evaluates arguments left to right, so the stream order is latitude, longitude,
			// level.
			GeoPoint geoPoint=new GeoPoint(des.readDouble(),des.readDouble(),des.readInt());
			relPos=MapTileSystem.latLongToRelPoint(geoPoint.getLatitude(),geoPoint.getLongitude());
			level=geoPoint.getLevel();
			if(!super.deserialize(des)) return false;
		}
		catch(Exception e)	{	return false;	}
		return true;
	}
	
}
