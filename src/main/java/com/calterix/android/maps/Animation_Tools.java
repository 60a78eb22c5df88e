/*
 * Interpolation helpers shared by the map animations: linear blending of numbers and points, and
 * blending of angles along the shorter arc.
 */
package com.calterix.android.maps;

class Animation_Tools {

	/**
	 * Clamps time to the range 0 to 1, so start 10, end 20 and time 0.25 give 12.5.
	 */
	public static double getRelValue(double startValue, double endValue, double time) {
		if(time < 0) {
			time = 0;
		}
		double relTime = time>1?1:time;
		double diff = endValue-startValue;
		return startValue+(relTime*diff);
	}
	
	public static RelPoint getRelValue(RelPoint startValue, RelPoint endValue, double time) {
		double x = getRelValue(startValue.x, endValue.x, time);
		double y = getRelValue(startValue.y, endValue.y, time);
		return new RelPoint(x, y);
	}
	
	
	// signed shortest angle from start to end
	private static float getDiffInDegrees(double startAngleInDegrees, double endAngleInDegrees) {
		// Uses the positive angle unless it exceeds 180, then the negative one; the sign follows
		// the turning direction.
		float diff = (float)Math_Degrees.getPositiveAngleBetween(startAngleInDegrees, endAngleInDegrees);
		if(diff > 180) {
			diff = (float)Math_Degrees.getNegativeAngleBetween(startAngleInDegrees, endAngleInDegrees);
		}
		if(!Math_Degrees.isCCW(startAngleInDegrees, endAngleInDegrees)) {
			diff *= -1;
		}
		return diff;
	}
	
	/**
	 * Normalises both angles into 0 to 360, so -90 becomes 270. Time is not clamped here, and the
	 * result is not normalised again.
	 */
	public static double getRelInDegreesValue(double startAngleInDegrees, double endAngleInDegrees, double time) {
		while(startAngleInDegrees < 0) {
			startAngleInDegrees += 360;
		}
		while(endAngleInDegrees < 0) {
			endAngleInDegrees += 360;
		}
		startAngleInDegrees = startAngleInDegrees % 360;
		endAngleInDegrees = endAngleInDegrees % 360;
		float relAngleDiffInDegrees = getDiffInDegrees(startAngleInDegrees, endAngleInDegrees);
		return startAngleInDegrees+(relAngleDiffInDegrees*time);
	}

}
