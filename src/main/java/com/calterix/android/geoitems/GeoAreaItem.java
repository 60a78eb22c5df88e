/*
 * Represents a polygon area on one level as an ordered list of latitude/longitude points, with a
 * bounding-box centre and a point-in-polygon test. For the containment test, the test point and
 * every vertex are projected through MapTileSystem relative to the test point, and GeoMath then
 * decides. Serialization writes this class's fields first and then delegates to GeoItem, and
 * deserialization reads them back in the same order.
 */
package com.calterix.android.geoitems;

import java.util.ArrayList;

public class GeoAreaItem extends GeoItem{

	private final ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();
	private int level;
	
	
	
	public int getLevel() {
		return level;
	}

	public ArrayList<GeoPoint> getPoints() {
		return points;
	}
	
	/**
	 * Midpoint of the bounding box, not the vertex average: points (10,20) and (14,30) give
	 * (12,25). An empty point list makes get(0) throw.
	 */
	public GeoPoint getCenter(){
		
		GeoPoint firstPoint = points.get(0);
		double minLat = firstPoint.getLatitude();
		double maxLat = firstPoint.getLatitude();
		double minLong = firstPoint.getLongitude();
		double maxLong = firstPoint.getLongitude();
				
		for(GeoPoint point: points){
			minLat = Math.min(minLat, point.getLatitude());
			maxLat = Math.max(maxLat, point.getLatitude());
			minLong = Math.min(minLong, point.getLongitude());
			maxLong = Math.max(maxLong, point.getLongitude());
		}
		
		double lat = minLat+(maxLat-minLat)/2;
		double lng = minLong+(maxLong-minLong)/2;
		
		return new GeoPoint(lat,lng,firstPoint.getLevel());
	}
	
	public boolean isInside(double latitude, double longitude, int level){
		return isInside(new GeoPoint(latitude,longitude,level));
	}
	
	public boolean isInside(GeoPoint test){
		
		// A point on another level is never inside, whatever its coordinates.
		if(test.getLevel() != level)return false;
		
		final Pos2D posF = MapTileSystem.latLongToLocationPos(test, test);
		
		Pos2D[] polygonF = new Pos2D[points.size()];
		int ind=0;
		
		for(GeoPoint point: points){
			polygonF[ind] = MapTileSystem.latLongToLocationPos(point, test);ind++;
			
		}
		
		if(GeoMath.isInsidePolygon(posF, polygonF) >= 0)return true;
		
		return false;
	}
	
	public static final int SER_ID = HashTools.GetHash("GeoAreaItem");
	
	@Override
	protected boolean deserialize(Deserializer des) {
		
		try{
			
			if(des.readAndTestObjectHashID(SER_ID) == false)return false;
			des.readAndTestVersion((short) 1);
	
			int count = des.readCount();
			
			for(int ind =0; ind < count;ind++){
				// Java evaluates arguments left to right, so latitude is read before longitude,
				// matching serialize.
				GeoPoint pt = new GeoPoint(des.readDouble(), des.readDouble());
				// Points are appended, so deserializing into an item that already holds points
				// keeps the old ones.
				points.add(pt);
			}
			
			level = des.readInt();
			
			return super.deserialize(des);			
			
		}catch(Exception ex){}
		
		return false;
	}

	@Override
	protected boolean serialize(Serializer ser) {
		
		try {
			
			ser.writeObjectHashID(SER_ID);	
			ser.writeVersion((short) 1);
			
			ser.writeCount(points.size());
			
			for(GeoPoint pt: points){
				ser.writeDouble(pt.getLatitude());
				ser.writeDouble(pt.getLongitude());
			}
			
			ser.writeInt(level);
			
			return super.serialize(ser);
			
		} catch (Exception e) {}
		
		return false;
	}	
}
