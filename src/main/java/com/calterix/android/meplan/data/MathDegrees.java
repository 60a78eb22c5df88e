/*
 * Angle helpers for headings in degrees, measured from alpha to beta.
 */
package com.calterix.android.meplan.data;

public class MathDegrees {
	/**
	 * For example, alpha 350 and beta 10 give −340 + 360 = 20, while alpha 10 and beta 350 give
	 * 340.
	 */
	public static double getPositiveAngleBetween(double alpha, double beta) {
		double result = beta - alpha;
		if (result < 0)
			result = 360 + result;
		else
			result = result % 360;

		return result;
	}

	public static double getNegativeAngleBetween(double alpha, double beta) {
		// When both angles are equal this returns 360, not 0.
		return 360 - getPositiveAngleBetween(alpha, beta);
	}

	public static boolean isCCW(double alpha, double beta) {
		double positiveAngle = getPositiveAngleBetween(alpha, beta);

		// A positive turn under 180° counts as counter-clockwise; exactly 180 does not.
		return positiveAngle < 180;
	}
}
