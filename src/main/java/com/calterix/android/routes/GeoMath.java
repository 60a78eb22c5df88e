/*
 * Plane geometry helpers on Pos2D and PointF: Euclidean distances, polyline lengths, resampling a
 * polyline at a fixed spacing, reversal, and a point-in-polygon test based on quadrant winding.
 * All methods are static and build new results without changing their inputs.
 */
package com.calterix.android.routes;

import android.graphics.PointF;

import java.util.ArrayList;

class GeoMath {
	
	public static float distance(Pos2D p1, Pos2D p2) {
		float dx = p1.getX() - p2.getX();
		float dy = p1.getY() - p2.getY();
		return (float) Math.sqrt(dx*dx + dy*dy);
	}
	
	public static float distance(PointF p1, PointF p2) {
		float dx = p1.x - p2.x;
		float dy = p1.y - p2.y;
		return (float) Math.sqrt(dx*dx + dy*dy);
	}

	public static float distance(float x1, float y1, float x2, float y2) {
		float dx = x1 - x2;
		float dy = y1 - y2;
		return (float) Math.sqrt(dx*dx + dy*dy);
	}

	/**
	 * Sums consecutive segment lengths; (0,0), (3,4), (3,10) gives 5 + 6 = 11, and fewer than two
	 * points give 0.
	 */
	public static float getLength(Pos2D[] points) {
		float result = 0;
		int len = points.length;
		if (len>=1)
		{
			Pos2D p1 = points[0];
			for (int i=1;i<len;i++)
			{
				Pos2D p2 = points[i];
				result += distance(p1, p2);
				p1 = p2;
			}
		}
		return result;		
	}
	
	public static PointF getCentre(PointF p1, PointF p2) {
		return new PointF(p1.x + (p2.x-p1.x)/2, p1.y + (p2.y-p1.y)/2);
	}
	
	/**
	 * Scales the step toward other by distance over the segment length, so distances past the
	 * segment land beyond other; coincident points give NaN coordinates.
	 */
	public static PointF getPointOnLineWithDistanceToStart(PointF start, PointF other, float distance)
	{
		float c = distance / distance(start, other);
		return new PointF(start.x + c * (other.x-start.x), start.y + c * (other.y-start.y));		
	}
	
	public static float getLength(ArrayList<Pos2D> points) {
		float result = 0;
		if (points.size()>=1)
		{
			Pos2D p1 = points.get(0);
			for (int i=1;i<points.size();i++)
			{
				Pos2D p2 = points.get(i);
				result += distance(p1, p2);
				p1 = p2;
			}
		}
		return result;		
	}	
	
	static float distanceToPoints(ArrayList<Pos2D> points, Pos2D pt) {
		// An empty list returns Float.MAX_VALUE.
		float nearestDistance = Float.MAX_VALUE;
		for (Pos2D p:points) {
			float dx = GeoMath.distance(p, pt);
			if (dx < nearestDistance)
				nearestDistance = dx;
		}
		return nearestDistance;
	}

	/**
	 * Walks the polyline emitting a point every detailLevel units of path length, with dist
	 * holding what remains until the next point. For (0,0), (10,0) and level 4 the result is
	 * (0,0), (4,0), (8,0); the last source point is added only when it falls on the spacing. A
	 * zero detailLevel never advances along a segment of nonzero length.
	 */
	public static ArrayList<Pos2D> detail(ArrayList<Pos2D> source, float detailLevel) {
		ArrayList<Pos2D> result = new ArrayList<Pos2D>();
		int sourceCount = source.size();
		if (sourceCount >= 1) {
			float dist = detailLevel;
			
			Pos2D last = source.get(0);
			result.add(last);
			
			int sourceIndex = 0;
			while(sourceIndex < sourceCount) {
				
				Pos2D current = source.get(sourceIndex);
				float d = distance(last,current);
				if (dist < d) {
					float dx = current.getX() - last.getX(); 
					float dy = current.getY() - last.getY();
					float x = last.getX() + (dx *	dist / d);
					float y = last.getY() + (dy * dist / d);
					last = new Pos2D(x, y);
					result.add(last);
					dist = detailLevel;
				}
				else {
					last = new Pos2D(current);
					dist = dist - d;
					sourceIndex++;
				}
			}
		}
		return result;
	}

	/**
	 * Same resampling as the list version, over an array.
	 */
	public static ArrayList<Pos2D> detail(Pos2D[] source, float detailLevel) {
		ArrayList<Pos2D> result = new ArrayList<Pos2D>();
		int sourceCount = source.length;
		if (sourceCount >= 1) {
			float dist = detailLevel;
			
			Pos2D last = source[0];
			result.add(last);
			
			int sourceIndex = 0;
			while(sourceIndex < sourceCount) {
				
				Pos2D current = source[sourceIndex];
				float d = distance(last,current);
				if (dist < d) {
					float dx = current.getX() - last.getX(); 
					float dy = current.getY() - last.getY();
					float x = last.getX() + (dx *	dist / d);
					float y = last.getY() + (dy * dist / d);
					last = new Pos2D(x, y);
					result.add(last);
					dist = detailLevel;
				}
				else {
					last = new Pos2D(current);
					dist = dist - d;
					sourceIndex++;
				}
			}
		}
		return result;
	}
	
	public static ArrayList<Pos2D> invert(ArrayList<Pos2D> source)
	{
		ArrayList<Pos2D> result = new ArrayList<Pos2D>();
		for (int ind = source.size()-1;ind>=0;ind--)
			result.add(source.get(ind));
		return result;
	}
			
	/**
	 * Returns 1 inside, 0 on an edge, and -1 outside or for an empty polygon. Point and vertices
	 * are truncated to ints and shifted so the point is the origin; each vertex gets a quadrant
	 * numbered 0 to 3 counterclockwise in y-up axes, and alpha sums the quarter turns between
	 * consecutive vertices.
	 */
	public static int isInsidePolygon(Pos2D point, Pos2D[] polygon)
	{    		
		int count = polygon.length;
		if (count == 0)
			return -1;
				
		int alpha = 0;
		int pX = (int)(1.0F * point.x);
	    int pY = (int)(1.0F * point.y);
	    
		int[] x = new int[count];
		int[] y = new int[count];
	    				
		for (int i=0;i<count;i++)
		{		
			Pos2D p = polygon[i];
			x[i] = (int) ((1.0F * p.x) - pX);
			y[i] = (int) ((1.0F * p.y) - pY);
		}
		
		int x1 = x[count - 1];
		int y1 = y[count - 1];

		int q1;
		if (y1 <= 0)
		{
			if (x1 <= 0)
				q1 = 0;
			else
				q1 = 1;
		}
		else
		{
			if (x1 <= 0)
				q1 = 3;
			else
				q1 = 2;
		}

		// cycle through edges
		for (int i = 0; i < count; i++)
		{
			int x2 = x[i];
			int y2 = y[i];

			// normalization
			int q2;
			if (y2 <= 0)
			{
				if (x2 <= 0)
					q2 = 0;
				else
					q2 = 1;
			}
			else
			{
				if (x2 <= 0)
					q2 = 3;
				else
					q2 = 2;
			}

			// difference
			switch (q2 - q1 & 3)
			{
			case 1:
				alpha++;
				break;
			case 3:
				alpha--;
				break;
			case 2:
				// edge crosses the opposite quadrant
				if ((x2 - x1) * y2 == (y2 - y1) * x2)
					return 0; // (0,0) lies on the edge
				// For a diagonal jump, the side of the origin the edge passes decides the
				// intermediate quadrant qs, and the turn counts as two quarters in that direction.
				int qs;
				if ((q1 == 2) || (q1 == 0))
				{
					int zaehler = (x1 - x2) * y2 + (y2 - y1) * x2;
					int sigZ = (zaehler < 0) ? -1 : 1;
					int nenner = (x1 - x2) + (y1 - y2);
					int sigN = (nenner < 0) ? -1 : 1;
					if (sigZ * sigN > 0)
						qs = 3;
					else
						qs = 1;

				}
				else
				{
					int zaehler = (x1 - x2) * y2 + (y2 - y1) * x2;
					int sigZ = (zaehler < 0) ? -1 : 1;
					int nenner = (x1 - x2) + (y2 - y1);
					int sigN = (nenner < 0) ? -1 : 1;
					if (sigZ * sigN > 0)
						qs = 2;
					else
						qs = 0;
				}
				// consequence of shifting
				switch (qs - q1 & 3)
				{
				case 1:
					alpha += 2;
					break;
				case 3:
					alpha -= 2;
					break;
				}
				break;
			}
			// shifting for next edge
			x1 = x2;
			y1 = y2;
			q1 = q2;

		}
		// A unit square around the origin visits quadrants 0, 1, 2, 3, so alpha is 4, one full
		// turn, and the result is inside; other multiples of four are returned unchanged and any
		// other sum throws.
		switch (alpha)
		{
		case 4:
			return 1;
		case -4:
			return 1;
		case 0:
			return -1;
		}
		if ((alpha & 3) != 0)
			throw new IllegalArgumentException();
		return alpha;
		
	}
}
