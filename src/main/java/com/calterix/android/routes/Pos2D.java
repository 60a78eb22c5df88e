/*
 * A mutable planar point whose distance helpers delegate to GeoMath.
 */
package com.calterix.android.routes;

class Pos2D 
{	
	public float getX() {
		return x;
	}
	public void setX(float x) {
		this.x = x;
	}
	public float getY() {
		return y;
	}
	
	public Pos2D()
	{
		this.x = 0.0f;
		this.y = 0.0f;
	}
	public Pos2D( Pos2D pPos2D)
	{	
		this.x = pPos2D.x;
		this.y = pPos2D.y;
	}
	public Pos2D( float x_l, float y_l)
	{	
		this.x = x_l;
		this.y = y_l;
	}
	public void setY(float y) {
		this.y = y;
	}
	
	/**
	 * Compares both coordinates exactly. Taking a Pos2D parameter, it overloads rather than
	 * overrides Object.equals, so collections do not use it.
	 */
	public boolean equals( Pos2D p2)
	{
		if (this.x == p2.x && this.y == p2.y)
			return true;
		return false;
	}
	
	public float x;
	public float y;
	
	public float distanceTo( float px, float py)
	{
		return GeoMath.distance(this.x, this.y, px, py);
	}
	public float distanceTo( Pos2D pPos)
	{
		return GeoMath.distance(this, pPos);
	}
	
	
}
