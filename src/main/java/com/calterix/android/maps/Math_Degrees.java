package com.calterix.android.maps;

class Math_Degrees {

	/**
	 * get positive angle between two angles.
	 * @param angleInDegrees1 : first angle
	 * @param angleInDegrees2 : second angle
	 * @return positive rotation angle between the two angles 
	 */
	public static double getPositiveAngleBetween(double angleInDegrees1, double angleInDegrees2) {
		double angle = angleInDegrees2 - angleInDegrees1;
		// Works in units of 360 per turn; e.g. going from 350 to 10 gives -340 + 360 = 20.
		return angle < 0 ? angle + 360 : angle % 360;
	}
	
	/**
	 * get negative angle between two angles.
	 * @param angleInDegrees1 : first angle
	 * @param angleInDegrees2 : second angle
	 * @return negative rotation angle between the two angles 
	 */
	public static double getNegativeAngleBetween(double angleInDegrees1, double angleInDegrees2) {
		// Complement of the positive angle; e.g. a positive angle of 20 gives 340.
		return 360 - getPositiveAngleBetween(angleInDegrees1, angleInDegrees2);
	}

	/**
	 * check if a rotation from the first angle to the second will be in counter clock wise or clock wise 
	 * @param angleInDegrees1 : first angle
	 * @param angleInDegrees2 : second angle
	 * @return true if rotation is counter clock wise
	 */
	public static boolean isCCW(double angleInDegrees1, double angleInDegrees2) {
		// Counter-clockwise when the positive turn is under half a turn; exactly 180 counts as
		// clockwise.
		return getPositiveAngleBetween(angleInDegrees1, angleInDegrees2) < 180;
	}
}
