/*
 * Treats the segments, in insertion order, as one path. It converts between positions, distances
 * along the path and fractions of its total length. Lengths are re-summed on each call. Segments
 * on another level report infinite distance in the nearest-segment searches.
 */
package com.calterix.android.routes;

import java.util.ArrayList;
import java.util.Iterator;

class Line3DCollection 
{
	private ArrayList<Line3D> items = new ArrayList<Line3D>();
	
	public void add( Line3D lineItem)
	{
		items.add(lineItem);
	}
	
	public float getLength()
	{
		float result = 0;
		Iterator<Line3D> it = items.iterator();
		while ( it.hasNext())
		{
			Line3D current = it.next();
			result = result + current.getLength();
		}
		
		return result;
	}
	
	protected Line3D getBestLine(Pos3D pPos)
	{
		Line3D result = null;
		float bestDistance = Float.POSITIVE_INFINITY;
		
		float length = 0;
		Iterator<Line3D> it = items.iterator();
		while ( it.hasNext())
		{
			Line3D current = it.next();
			float currentDist = current.distanceTo(pPos);
			
			// Ties go to the later segment because of <=. Infinite distances are skipped, so the
			// result is null when no segment shares the position's level.
			if (currentDist <= bestDistance && currentDist != Float.POSITIVE_INFINITY)
			{
				result = current;
				bestDistance = currentDist;
			}	
			
			length =  length + current.getLength();		}
		return result;
	}
	
	public float getDistance( Pos3D pPos )
	{
		// Stays infinite when the list is empty or no segment is on the position's level.
		float bestDistance = Float.POSITIVE_INFINITY;
		
		Iterator<Line3D> it = items.iterator();
		while ( it.hasNext())
		{
			Line3D current = it.next();
			float currentDist = current.distanceTo(pPos);
			
			if (currentDist < bestDistance)
				bestDistance = currentDist;

		}
		return bestDistance;	
	}
	
	/**
	 * Relative length (0..1) along the lines at the position of the nearest line within maxDistanceFromLines;
	 * 0 if no line is close enough.
	 * @param pPos Position
	 * @param maxDistanceFromLines Maximum distance of the position from a line.
	 * @return The relative length.
	 */
	
	public float getRelLengthAt( Pos3D pPos , float maxDistanceFromLines)
	{
		float result = 0;
		float bestDistance = maxDistanceFromLines;
		
		float length = 0;
		Iterator<Line3D> it = items.iterator();
		while ( it.hasNext())
		{
			Line3D current = it.next();
			float currentDist = current.distanceTo(pPos);
			
			// Example: with lengths 3 and 5 (total 8), a nearest position on the second segment at
			// 0.4 gives (3 + 5*0.4)/8 = 0.625. For this, length must hold the sum of the preceding
			// segments.
			if (currentDist <= bestDistance)
			{
				float relPos = current.getRelPosition(pPos);

				bestDistance = currentDist;
				
				result = (length + current.getLength()*relPos) / this.getLength();
			}	
			
			length =  length + current.getLength();
		}
		return result;	
	}
	
	public Pos3D getPosAtLength( float pLength)
	{
		Pos3D resultPos = null;
		
		if (pLength < 0)
			pLength = 0;
		if (pLength > this.getLength())
			pLength = this.getLength();
		
		Iterator<Line3D> it = items.iterator();
		while ( it.hasNext())
		{
			Line3D current = it.next();
			
			// Subtracts each whole segment length until the remainder fits. With lengths 3 and 5
			// and pLength 4, the first segment is skipped and the point 20% along the second is
			// returned.
			if (pLength > current.getLength())
			{
				pLength = pLength - current.getLength();
				continue;
			}
			
			float currentPercentage = pLength / current.getLength();
			resultPos = current.getPercentagePos(currentPercentage);
			return resultPos;
		}
		
		// Else
		if (!items.isEmpty())
			resultPos = items.get(items.size() -1).pos2;
		// Reached only if every segment was skipped. The last end point is returned then, or null
		// for an empty list.
		return resultPos;
	}
	
	public Pos3D getPosAtPercentage( float pPercentage)
	{
		if (pPercentage < 0)
			pPercentage = 0;
		if (pPercentage > 1)
			pPercentage = 1;
		
		float length = this.getLength() * pPercentage;
		
		return this.getPosAtLength(length);
	}
}
