/*
 * Records where four screen points fall in relative map coordinates under one projection. Later,
 * under a new projection, it builds a perspective Matrix that maps those points' old screen
 * positions to their new ones. createFixedPoints must run first; until then the matrix is null.
 */
package com.calterix.android.maps;

import android.graphics.Matrix;
import android.graphics.PointF;

import java.util.ArrayList;

class Map3DCache {

	private RelPoint relPoint1;
	private RelPoint relPoint2;
	private RelPoint relPoint3;
	private RelPoint relPoint4;
	protected final ArrayList<GeoAreaItem3D> cachedGeoAreaItem3Ds = new ArrayList<GeoAreaItem3D>();
	private Matrix transMatrix = null;
	/**
	 * Stored and returned only; nothing in this class reads it.
	 */
	private boolean blockMatrixForFixedPoints = false;
	protected double scaleFactor = 0;
	protected double rotateFactor = 0;
	
	public boolean isBlockMatrixForFixedPoints() {
		return blockMatrixForFixedPoints;
	}

	public void setBlockMatrixForFixedPoints(boolean val) {
		blockMatrixForFixedPoints = val;
	}
	
	public void createFixedPoints(RelProjection projection){
		// Calculate Fixed Point in Relative Coordinates (RelPoint)
		relPoint1 = projection.screenToRelPoint( 0f, 0f);
		relPoint2 = projection.screenToRelPoint(300f, 0f);
		relPoint3 = projection.screenToRelPoint( 0f,300f);
		relPoint4 = projection.screenToRelPoint(300f,300f);
	}
	
	public void createTransMatrixForFixedPoints(RelProjection relProjection){
		if(relPoint1==null){
			transMatrix = null;
		} else {
			float[] sourcePts = {0,0,300,0,0,300,300,300};
			PointF p1 = relProjection.relPointToScreen(relPoint1);
			PointF p2 = relProjection.relPointToScreen(relPoint2);
			PointF p3 = relProjection.relPointToScreen(relPoint3);
			PointF p4 = relProjection.relPointToScreen(relPoint4);
			float[] destPts = {p1.x,p1.y, p2.x,p2.y, p3.x,p3.y, p4.x,p4.y};
		
			transMatrix = new Matrix();
			// Four point pairs give setPolyToPoly a full perspective fit, so content placed under
			// the earlier view can be moved onto the current one with this matrix.
			transMatrix.setPolyToPoly(sourcePts, 0, destPts, 0, 4);
		}
	}
	
	public Matrix getTransMatrixForFixedPoints(){
		return transMatrix;
	}
}
