/*
 * Models a straight segment on one level and projects positions onto it. The constructor
 * precomputes the slope, intercept and direction angle. getIntersectionPointOnLine uses them to
 * find the perpendicular foot, which distanceTo and getRelPosition build on. containsX and
 * containsY reject feet outside the segment's extent.
 */
package com.calterix.android.routes;

class Line3D
{
	public Line3D(Pos3D pPos1,Pos3D pPos2)
	{
		// The level comes from the first point; positions on any other z count as unreachable.
		this.z = pPos1.z;
		
		this.pos1 = pPos1;
		this.pos2 = pPos2;
		
		this.slope = (pPos1.y-pPos2.y) / (pPos1.x-pPos2.x);
		this.intercept = pPos1.y - (slope*pPos1.x);

		this.alphaInRadians = Math.atan2((pPos2.y-pPos1.y), (pPos2.x-pPos1.x));		
				
	}
	public final float z;
	
	public final Pos3D pos1;
	public final Pos3D pos2;
	
	public final double slope;
	public final double intercept;

	public final double alphaInRadians;

	
	protected boolean isVerticalLine()
	{
		if (pos1.x == pos2.x)
			return true;
		
		return false;
	}
	protected boolean isHorizontalLine()
	{
		if (pos1.y == pos2.y)
			return true;
		
		return false;
	}
	
	
	public Pos3D getPercentagePos( float pPercentage)
	{
		float x = pos1.x + (pos2.x - pos1.x) * pPercentage;
		float y = pos1.y + (pos2.y - pos1.y)* pPercentage;
		
		return new Pos3D(x,y,pos1.getZ());
	}
	public float getLength()
	{
		return GeoMath.distance(pos1, pos2);
	}
	public float getWidth()
	{
		return Math.abs(pos1.x - pos2.x);
	}
	public float getHeight()
	{
		return Math.abs(pos1.y - pos2.y);
	}
	
	public boolean containsX(float xValue) {
		float min = Math.min(pos1.x,pos2.x);
		float max = Math.max(pos1.x,pos2.x);
		
		if (xValue < min)
			return false;
		if (xValue > max)
			return false;
		
		return true;
	}
	public boolean containsY(float yValue) {
		float min = Math.min(pos1.y,pos2.y);
		float max = Math.max(pos1.y,pos2.y);
		
		if (yValue < min)
			return false;
		if (yValue > max)
			return false;
		
		return true;
		
	}

	public float getYAt( float x )
	{
		return (float) (slope*x+intercept);
	}
	
	public float distanceTo(Pos3D pPos)
	{
		if (pPos.z != z)
			return Float.POSITIVE_INFINITY;

		float dist = Float.POSITIVE_INFINITY;
		// The nearer endpoint is the fallback when the perpendicular foot lies outside the
		// segment.
		dist = Math.min(GeoMath.distance(pPos, pos1),GeoMath.distance(pPos, pos2));
		
		Pos3D intersectionPoint = this.getIntersectionPointOnLine(pPos);
		if (intersectionPoint != null)
			dist = Math.min(GeoMath.distance(pPos, intersectionPoint),dist);
		
		
		
		return dist;
	}
	public float getRelPosition ( Pos3D pPos )
	{
		Pos3D intersectionPoint = this.getIntersectionPointOnLine(pPos);
		
		float relativePos = 0.0f;
		if (intersectionPoint != null)
		{
			// The axis with the larger span is the divisor, so it is nonzero for horizontal or
			// vertical segments unless both points coincide. Example: from (0,0) to (4,1), the
			// foot (2,0.5) gives (2-0)/4 = 0.5.
			if (this.getWidth() > this.getHeight())
			{
				relativePos = intersectionPoint.x - pos1.x; 
				relativePos /= (pos2.x - pos1.x);
			}
			else
			{	
				relativePos = intersectionPoint.y - pos1.y; 
				relativePos /= (pos2.y - pos1.y);
			}
		}
		else
		{
			// Take start or end
			if (GeoMath.distance(pPos,pos1) < GeoMath.distance(pPos, pos2))
				relativePos  = 0.0f;
			else
				relativePos = 1.0f;
		}
		return relativePos;
	}
	
	public Pos3D getIntersectionPointOnLine( Pos3D pPos )
	{
		if (pPos.z != z)
			return null;

		Pos3D resultPos = null;
		
		// Vertical line
		if (isVerticalLine() == true)
		{
			// Vertical and horizontal segments are projected by copying one coordinate, without
			// using the slope or intercept.
			resultPos = new Pos3D(pos1.x,pPos.y,z);
		}
		else if (isHorizontalLine() == true)
		{
			resultPos = new Pos3D(pPos.x,pos1.y,z);
		}
		else
		{
			// alphaNormalLine
			final double alphaNormalInRadians = this.alphaInRadians + Math.PI*0.5;
			// Intersects the line with its normal through pPos: m is the normal's slope, t is its
			// intercept, and x solves slope*x+intercept = m*x+t. Example: for segment (0,0)-(2,2),
			// m = -1; for pPos (2,0), t = 2 and x = 1, so the foot is (1,1).
			final double m = Math.tan(alphaNormalInRadians);
			final float t = (float) (pPos.y - (m * pPos.x));

			// compute intersection
			float x = (float) ((t-intercept)/(slope-m));
			
			float y = this.getYAt(x);
			
			resultPos = new Pos3D(x,y,z);
		}
		
		// Both bounds are inclusive, so a foot exactly at an endpoint is kept.
		if (this.containsX(resultPos.x) == false)
			resultPos = null;
		else if (this.containsY(resultPos.y) == false)
			resultPos = null;
				
		return resultPos;
	}
	
}
