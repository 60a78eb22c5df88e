package com.calterix.android.maps;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;

public class GeoMath
{
	    /**
	     * Change of base, so log2(8) gives 3.
	     */
	    public static double log2( double val )
	    {
	        return Math.log( val ) / Math.log(2.0);
	    }
	    
	    // ----------------------------------- geometric methods ------------------------------------
	    
	    // ----------------------------------- function to filter points ------------------------------------
	    public static ArrayList<PointF> filter(ArrayList<PointF> pnts)
	    {
	    	// Smooths a polyline. Each output point is a weighted mean of neighbours whose summed
	    	// path distance stays within lamda, with weights falling linearly to zero at lamda.
	    	// The output has as many points as the input.
	    	ArrayList<PointF> result=new ArrayList<PointF>();
	    	
	    	int numPoints=pnts.size();
	    	
	    	// An empty list returns null, not an empty list.
	    	if(numPoints<1) return null;
	    	
	    	double[] x=new double[numPoints];
	    	double[] y=new double[numPoints];
	    	int i=0;
	    	for(PointF point: pnts)
	    	{
	    		x[i]=point.x;
	    		y[i]=point.y;
	    		i++;
	    	}
	    	// Smoothing radius, in the same units as the point coordinates.
	    	double lamda=80;
	    	double[] delta=new double[numPoints];
	    	{
	    		double xOld=x[0];
	    		double yOld=y[0];
	    		// delta[i] is the segment length from point i-1 to i. delta[0] has no segment
	    		// before it and is never read.
	    		delta[0]=Double.MAX_VALUE;
	    		for(i=1;i<numPoints;i++)
	    		{
	    			double x1=x[i];
	    			double y1=y[i];
	    			delta[i]=Math.sqrt((xOld-x1)*(xOld-x1)+(yOld-y1)*(yOld-y1));
	    			xOld=x1;
	    			yOld=y1;
	    		}
	    	}
	    	for(i=0;i<numPoints;i++)
	    	{
	    		int j=i;
	    		int k=i;
	    		double aktDeltaLeft=0;
	    		double aktDeltaRight=0;
	    		// A neighbour at summed distance 20 gets 0.5*(80-20)/80 = 0.375.
	    		double sumWeight=0.5;						// base weight of our own point (1/2) -> but since its always the center-point, we can proceed with half sum and result of mean = calculation(sum/half)
	    		double valX=x[i]*0.5;
	    		double valY=y[i]*0.5;
	    		boolean bDoLeft=true;
	    		boolean bDoRight=true;
	    		
	    		// Both sides step together and the window closes when either side passes lamda.
	    		// The first and last points therefore keep their own coordinates, since one index
	    		// leaves the array on the first step.
	    		while((bDoLeft) && (bDoRight))
	    		{
	    			j--;
	    			k++;
	    			// Near either end, the window is cut to the same number of steps on both
	    			// sides.
	    			if((j<0) || (k>=numPoints)) break;
	    			if(bDoLeft)
	    			{
	    				aktDeltaLeft=aktDeltaLeft+delta[j+1];
	    				// The side that passes lamda adds nothing this step. The other side still
	    				// gets this step before the loop condition ends the window.
	    				if(aktDeltaLeft>lamda) bDoLeft=false;
	    			}

	    			if(bDoLeft)
	    			{
	    				
	    				double weight=0.5*(lamda-aktDeltaLeft)/lamda;						// compute, how much wieght from total (1/2) this weight gets
	    				sumWeight=sumWeight+weight;
	    				valX=valX+x[j]*weight;
	    				valY=valY+y[j]*weight;
	    			}
	    			
	    			if(bDoRight)
	    			{
	    				aktDeltaRight=aktDeltaRight+delta[k];
	    				if(aktDeltaRight>lamda) bDoRight=false;
	    			}
	    			if(bDoRight)
	    			{
	    				double weight=0.5*(lamda-aktDeltaRight)/lamda;						// compute, how much wieght from total (1/2) this weight gets
	    				sumWeight=sumWeight+weight;
	    				valX=valX+x[k]*weight;
	    				valY=valY+y[k]*weight;
	    			}
	    		}
	    		
	    		// sumWeight is at least 0.5, so this never divides by zero.
	    		valX=valX/sumWeight;
	    		valY=valY/sumWeight;
	    		PointF p=new PointF((float)valX,(float)valY);
	    		result.add(p);
	    	}
	    	return result;
	    }
	    // -------------------------------------------------------------------------------------------
	    
	    // ----------------------------------- function return distance from point to rectangle (rel)------------------------------------
	    public static double distToRect(RelRect rect, RelPoint point)
	    {
		    double d;					// return value
		    
		    double x1=rect.left;		// get x/y coords from rectangle
		    double x2=rect.right;
		    double y1=rect.top;
		    double y2=rect.bottom;		// get x/y coords from rectangle
		    // Border points count as inside. This assumes left<=right and top<=bottom.
		    if((point.x>=x1) && (point.x<=x2) && (point.y>=y1) && (point.y<=y2))
		    {
		    	d=0;					// point inside rectangle -> distance=0
		    }
		    else
		    {
		    	// Clamping each coordinate to the rectangle gives the nearest rectangle point.
		    	// With rect (0,0)-(10,10) and point (13,14), the nearest point is (10,10) and the
		    	// distance is 5.
		    	double closestX, closestY;
		    	if(point.x<x1)
		    		closestX=x1;		// on left side of rect
		    	else
		    		if(point.x>x2)
		    			closestX=x2;		// on right-side of rect
		    		else
		    			closestX=point.x;		// between left and right border -> only the y-distance counts
	
		    	if(point.y<y1)
		    		closestY=y1;		// on top side of rect
		    	else
		    		if(point.y>y2)
		    			closestY=y2;		// on bottom-side of rect
		    		else
		    			closestY=point.y;		// between top and bottom border -> only the x-distance counts
	
		    	double vectorX=point.x-closestX;		// x-coord of vector from rect to point
		    	double vectorY=point.y-closestY;		// y-coord of vector from rect to point
		    	d=Math.sqrt(vectorX*vectorX+vectorY*vectorY);		// compute length of this vector (=distance)
		    }
		    return d;
	    }
	    
	    // ----------------------------------- function return a rectangle fitting all of the points in array (x1,y1,x2,y2,x3,y3,...) ------------------------------------
	    public static RectF createSurroundingRect(float[] pts)
	    {
	    	// pts holds x,y pairs and needs at least one pair. An odd length fails at pts[ind+1].
	    	// For example, {1,5, 3,2} gives left 1, top 2, right 3, bottom 5.
	    	float left=pts[0];
	    	float right=pts[0];
	    	float top=pts[1];
	    	float bottom=pts[1];
	    	
	    	int count=pts.length;
	    	for(int ind=2;ind<count;ind+=2)
	    	{
	    		float x=pts[ind];
	    		float y=pts[ind+1];
	    		if(x< left) left=x;
	    		if(x>right) right=x;
	    		if(y<top) top=y;
	    		if(y>bottom) bottom=y;
	    	}
	    	
	    	return new RectF(left, top, right, bottom);
	    }
	    
	    // ----------------------------------- function return the distance bewteen two RelPoints -> Pythagoras distance ------------------------------------
	    public static double distance(RelPoint p1, RelPoint p2)
	    {
	    	double dx=p1.x-p2.x;
	    	double dy=p1.y-p2.y;
	    	return Math.sqrt(dx*dx+dy*dy);
	    }

	    // ----------------------------------- function return the distance bewteen two Points -> Pythagoras distance ------------------------------------
	    public static double distance(Point p1, Point p2)
	    {
	    	double dx=p1.x-p2.x;
	    	double dy=p1.y-p2.y;
	    	return Math.sqrt(dx*dx+dy*dy);
	    }
	    
	    // ----------------------------------- function return the distance bewteen a Point and a PointF -> Pythagoras distance ------------------------------------
	    public static double distance(Point p1, PointF p2)
	    {
	    	double dx=p1.x-p2.x;
	    	double dy=p1.y-p2.y;
	    	return Math.sqrt(dx*dx+dy*dy);
	    }
	    
	    public static double distance(PointF p1, PointF p2)
	    {
	    	double dx=p1.x-p2.x;
	    	double dy=p1.y-p2.y;
	    	return Math.sqrt(dx*dx+dy*dy);
	    }
	    
	    // ----------------------------------- function return the distance from a PointD p to a given tuple (x,y) -> Pythagoras distance ------------------------------------
	    public static double distance(PointD p1, double x, double y)
	    {
	    	double dx=p1.x-x;
	    	double dy=p1.y-y;
	    	return Math.sqrt(dx*dx+dy*dy);
	    }
	    
	    // ----------------------------------- math. polygon functions ------------------------------------
	    
	    // ----------------------------------- function return a matrix transformed point ------------------------------------
	    public static Point transform(Matrix m, Point p)
	    {
	    	float[] pts={p.x,p.y};
	    	m.mapPoints(pts);
	    	// The int casts truncate toward zero, so -0.7 becomes 0.
	    	return new Point((int)pts[0],(int)pts[1]);
	    }

	    // ----------------------------------- function return a matrix transformed pointF ------------------------------------
	    public static PointF transform(Matrix m, PointF p)
	    {
	    	float[] pts={p.x,p.y};
	    	m.mapPoints(pts);
	    	// The mapped coordinates are returned with their fractions.
	    	return new PointF(pts[0],pts[1]);
	    }
	    
	    // ----------------------------------- function return the value of cross product between point A-B and B-C ------------------------------------
	    public static float CrossProductLength(float Ax, float Ay,
		                                 float Bx, float By, float Cx, float Cy)
		{
		    // Get the vectors' coordinates.
		    float BAx = Ax - Bx;
		    float BAy = Ay - By;
		    // The sign of the result gives the turn direction at B, and zero means A, B and C are
		    // collinear.
		    float BCx = Cx - Bx;
		    float BCy = Cy - By;
	
		    // Calculate the Z coordinate of the cross product.
		    return (BAx * BCy - BAy * BCx);
		}
	
	    // ----------------------------------- function return, is polygon points in array Points are forming a convex polygon ------------------------------------
		public static boolean isConvex(PointF[] Points)
		{
		    // The polygon is convex when all nonzero cross products share one sign. Collinear
		    // triples are ignored, and fewer than three points return true.
		    boolean got_negative = false;
		    boolean got_positive = false;
		    int num_points = Points.length;
		    int B, C;
		    float cross_product;
	
		    for (int A = 0; A < num_points; A++)
		    {
		        // Indices wrap, so with 4 points A=3 gives B=0 and C=1.
		        B = (A + 1) % num_points;
		        C = (B + 1) % num_points;
	
		        cross_product =CrossProductLength(	Points[A].x, Points[A].y,
		                                    		Points[B].x, Points[B].y,
		                                    		Points[C].x, Points[C].y);
		        if (cross_product < 0)
		        {
		            got_negative = true;
		        }
		        else if (cross_product > 0)
		        {
		            got_positive = true;
		        }
		        if (got_negative && got_positive) return false;
		    }
	
		    // If we got this far, the polygon is convex.
		    return true;
		}
		
	    // ----------------------------------- function return is point within polygon ------------------------------------
		public static int isInsidePolygon(PointF point, PointF[] polygon)
		{
	    	// Returns 1 inside, 0 on an edge, and -1 outside or for an empty polygon. Other
	    	// multiples of 4 are returned as they are.
	    	int count=polygon.length;      // number of corner points of the polygon
	    	if(count==0) return -1;
	    	// Coordinates are truncated to ints before the test, so 0.9 counts as 0.
	    	int pX=(int)(point.x*1.0f);
	    	int pY=(int)(point.y*1.0f);
	    	int[] x=new int[count];
	    	int[] y=new int[count];
	    	int i;
	    	for(i=0;i<count;i++)
	    	{
	    		PointF p=polygon[i];
	    		// With the test point at the origin, quadrant membership follows from signs alone.
	    		x[i]=(int)(p.x*1.0f-pX);		// normalization to origin -> regarding poly = relpoints with point as origin(0;0)
	    		y[i]=(int)(p.y*1.0f-pY);		// normalization to origin -> regarding poly = relpoints with point as origin(0;0)
	    	}

	        final int OnPolygon=0;		// constant, that gets returned when test-point lies ON a edge of the polygon
	        final int OutPolygon=-1;		// constant, that gets returned when test-point lies OUTSIDE the polygon
	        final int InPolygon=1;		// constant, that gets returned when test-point lies INSIDE the polygon

	        int alpha=0;				// count the winding number for "point in poly"-problem
	        int x1 = x [count-1];		// get last point of polygon (origin = surface-point of test-point)
	        int y1 = y [count-1];		// get last point of polygon (origin = surface-point of test-point)
	        int q1;					// quadrant of last point of polygon
	        // Quadrant 0 is x<=0,y<=0, quadrant 1 is x>0,y<=0, quadrant 2 is x>0,y>0, and quadrant
	        // 3 is x<=0,y>0. Points on an axis fall by the <= rule.
	        if(y1<=0)					// define quadrant of last point of polygon
	        	if (x1<=0) q1=0;
	        	else	   q1=1;
	        else
	        	if (x1<=0) q1=3;
	        	else	   q1=2;
	        
	        for (i = 0; i < count; i++)		// loop over all points of polygon (starting from first)
	        {
	        	int q2;					// quadrant of actual point of polygon
	        	int x2 = x [i];			// get actual x, y of polygon
	        	int y2 = y [i];			// get actual x, y of polygon
	        	if(y2<=0)
	        		if (x2<=0) q2=0;
	        		else	   q2=1;
	        	else
	        		if (x2<=0) q2=3;
	        		else	   q2=2;
	        	// Subtraction binds tighter than &, so this is (q2-q1) mod 4. For example, q1=3
	        	// and q2=0 give -3&3 = 1, a quarter turn forward.
	        	switch(q2-q1&3)
	        	{
	        		case 1:	//+90 degree
	        			alpha++;
	        			break;
	        		case 2:
	        			// A zero cross product for an edge crossing opposite quadrants means the
	        			// edge passes through the test point.
	        			if((x2-x1)*y2==(y2-y1)*x2)
	        				return OnPolygon;       
	        			else
	        			{
	        				int qs;
	        				// These sign tests decide which intermediate quadrant the edge
	        				// crosses, so the turn counts as +2 or -2.
	        				int zaehler=(x1-x2)*y2+(y2-y1)*x2;
	        				int sigZ=(zaehler<0)?-1:1;		// sign of numerator (zero counts as positive)
	        		    	if((q1==2) || (q1==0))		// source quadrant -> 2 or 0
	        		    	{
	        		    		int nenner=x1-x2+y1-y2;
	        		    		int sigN=(nenner<0)?-1:1;
	        		    		if(sigZ*sigN>0) qs=3;		// check, is test-point (origin) is in wrong direction above or below our edge (use destination quadrant, to check the complete results)
	        		    		else	qs=1;
	        		    	}
	        		    	else																			// source quadrant -> 3 or 1
	        		    	{
	        		    		int nenner=x1-x2+y2-y1;
	        		    		int sigN=(nenner<0)?-1:1;
	        		    		if(sigZ*sigN>0) qs=2;		// check, is test-point (origin) is in wrong direction above or below our edge (use destination quadrant, to check the complete results)
	        		    		else	qs=0;
	        		    	}

	        		    	switch(qs-q1&3)
	        		    	{
	        		    		case 1:	//+180 degree
		        		    		alpha+=2;
		        		    		break;
	        		    		case 3:	//-180 degree
	        		    			alpha-=2;
		        		    		break;
	        		    	}
	        		    	// Without this break, control would fall into case 3 and subtract one
	        		    	// more.
	        		    	break;
	        			}
	        		case 3:	//-90 degree
	        			alpha--;
	        	}
	        	x1=x2;
	        	y1=y2;
	        	q1=q2;
	        }

	    	// One full wind around the point sums to +4 or -4, and 0 means it is not enclosed.
	    	switch(alpha)
	    	{
	    		case 4:
	    		case -4 :
	    			return	InPolygon;
	    		case  0 : 
	    			return	OutPolygon;
	    		default:
	    			// A count that is not a multiple of 4 throws.
	    			if((alpha&3)!=0) throw new IllegalArgumentException();
	    			return alpha;
	    	}
		}
	}
