package com.calterix.android.routes;

/**
 * A position in metres on a location's local plane; z is the level times 3.
 */
class Pos3D extends Pos2D
{
	public float z;

	public Pos3D()
	{
	}

	public Pos3D(float x, float y, float z)
	{
		super(x, y);
		this.z = z;
	}

	public float getZ() {
		return z;
	}

	public void setZ(float z) {
		this.z = z;
	}
}
