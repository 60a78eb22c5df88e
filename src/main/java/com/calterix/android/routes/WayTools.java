package com.calterix.android.routes;

class WayTools {
	/**
	 * Get the distance from the position to the position on the way
	 * @param wayResult
	 * @param pos
	 * @return	Distance in meters
	 */
	public static float getDistanceToWay(WayResult wayResult, Pos3D pos) {
		// Projects pos onto the way's lines, then measures from pos to that projected point.
		float relPosOnWay = wayResult.getLines().getRelLengthAt(pos, 10000000);
		Pos3D posOnWay = wayResult.getLines().getPosAtPercentage(relPosOnWay);
		return pos.distanceTo(posOnWay);
	}
	
	/**
	 * Get the position projected on the way
	 * @param wayResult
	 * @param pos
	 * @return	Position on the way
	 */
	public static Pos3D getPosOnWay(WayResult wayResult, Pos3D pos) {
		// Projection goes through the relative length along the lines.
		float relPosOnWay = wayResult.getLines().getRelLengthAt(pos, 10000000);
		return wayResult.getLines().getPosAtPercentage(relPosOnWay);
	}
}
