/*
 * Holds one polygon area read from a serialized stream: its geographic vertices, a level, and
 * lazily built relative-coordinate copies. The vertices are converted once through MapTileSystem
 * into a flat x,y array, which in turn feeds a cached bounding rectangle. Neither cache is ever
 * reset, so both reflect the points present at their first call. Deserialization reads this
 * class's fields and then hands the rest of the stream to the base item.
 */
package com.calterix.android.maps;

import java.util.ArrayList;

class GeoAreaItem extends GeoItem
{
	/**
	 * Tag that must open this class's serialized record or the read fails.
	 */
	public static final int SER_ID = HashTools.GetHash("GeoAreaItem");

	private int level;
	private final ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();
	private double[] relPoints = null;
	private RelRect relSurroundingRect = null;
		
	public int getLevel()
	{
		return this.level;
	}
	
	public ArrayList<GeoPoint> getPoints()
	{
		return points;
	}
	
	public double[] getRelPoints()
	{
		if (this.relPoints == null)
		{
			int count = points.size();
			// Interleaved layout: three vertices give [x0,y0,x1,y1,x2,y2], six doubles.
			this.relPoints = new double[count*2];
			for (int ind=0; ind<count; ind++)
			{
				GeoPoint geoPoint = points.get(ind);
				RelPoint relPoint = MapTileSystem.latLongToRelPoint(geoPoint.getLatitude(), geoPoint.getLongitude());
				this.relPoints[ind*2] = relPoint.x;
				this.relPoints[ind*2+1] = relPoint.y;
			}
		}
		return this.relPoints;
	}
	
	public RelRect getRelSurroundingRect()
	{
		if (this.relSurroundingRect == null)
		{
			double[] relPoints = getRelPoints();
			this.relSurroundingRect = new RelRect();
			// Seeded from the first vertex, so at least one point is required; an empty list gives
			// a zero-length array.
			this.relSurroundingRect.left = relPoints[0];
			this.relSurroundingRect.right = relPoints[0];
			this.relSurroundingRect.top = relPoints[1];
			this.relSurroundingRect.bottom = relPoints[1];
			for (int ind=2; ind<relPoints.length; ind+=2)
			{
				this.relSurroundingRect.left = Math.min(relPoints[ind], this.relSurroundingRect.left);
				this.relSurroundingRect.right = Math.max(relPoints[ind], this.relSurroundingRect.right);
				// Top takes the smallest y and bottom the largest.
				this.relSurroundingRect.top = Math.min(relPoints[ind+1], this.relSurroundingRect.top);
				this.relSurroundingRect.bottom = Math.max(relPoints[ind+1], this.relSurroundingRect.bottom);
			}
		}
		return this.relSurroundingRect;
	}
				

    @Override
	public boolean deserialize(Deserializer des)
	{
    	boolean result = false;
    	try
    	{
        	if (des.readAndTestObjectHashID(SER_ID))
        	{
        		des.readAndTestVersion((short)1);
        		int count = des.readCount();
        		for (int ind=0; ind<count; ind++)
        		{
        			// Latitude is read before longitude because Java evaluates arguments left to
        			// right.
        			GeoPoint pt = new GeoPoint(des.readDouble(), des.readDouble());
        			points.add(pt);
        		}
        		this.level = des.readInt();
        		// The base record follows this class's fields in the stream, and its result
        		// becomes the overall result; a hash mismatch or any exception gives false.
        		return super.deserialize(des);
        	}
    	}
    	catch (Exception ex)
    	{
    	}
    	return result;
	}
}
