/*
 * Stores a scale factor and the screen pivot it applies around. applyTransformMatrix hands both to
 * a RelProjection's postScale.
 */
package com.calterix.android.maps;

class ScalePoint {
	public ScalePoint(float scalePosX, float scalePosY, float scaleFactor) {
		this.scaleFactor = scaleFactor;
		this.scalePosX = scalePosX;
		this.scalePosY = scalePosY;
	}

	public float getScaleFactor() {
		return scaleFactor;
	}

	public float getScalePosX() {
		return scalePosX;
	}

	public float getScalePosY() {
		return scalePosY;
	}

	public void applyTransformMatrix(RelProjection projection) {
		projection.postScale(scaleFactor, scaleFactor, scalePosX, scalePosY);
	}

	private float scaleFactor = 1.0f;
	private float scalePosX;
	private float scalePosY;
}
