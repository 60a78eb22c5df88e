package com.calterix.android.maps;

/**
 * A double-precision affine matrix like android.graphics.Matrix: x' = a*x + b*y + tx,
 * y' = c*x + d*y + ty. The post-methods apply their transformation after the current one.
 */
public class MatrixD {
	private double a = 1, b = 0, tx = 0;
	private double c = 0, d = 1, ty = 0;

	/** this = [na nb ntx; nc nd nty] * this */
	private void postConcat(double na, double nb, double ntx, double nc, double nd, double nty) {
		double a2 = na * a + nb * c, b2 = na * b + nb * d, tx2 = na * tx + nb * ty + ntx;
		double c2 = nc * a + nd * c, d2 = nc * b + nd * d, ty2 = nc * tx + nd * ty + nty;
		a = a2; b = b2; tx = tx2;
		c = c2; d = d2; ty = ty2;
	}

	public void postTranslate(double dx, double dy) {
		postConcat(1, 0, dx, 0, 1, dy);
	}

	public void postScale(double sx, double sy) {
		postConcat(sx, 0, 0, 0, sy, 0);
	}

	public void postScale(double sx, double sy, double px, double py) {
		postConcat(sx, 0, px - sx * px, 0, sy, py - sy * py);
	}

	/** Rotates about (px, py); positive degrees turn clockwise on screen, as in Android. */
	public void postRotate(double degrees, double px, double py) {
		double rad = Math.toRadians(degrees);
		double cos = Math.cos(rad), sin = Math.sin(rad);
		postConcat(cos, -sin, px - cos * px + sin * py, sin, cos, py - sin * px - cos * py);
	}

	/** Writes the inverse into inverse; false, leaving it unchanged, when this cannot be inverted. */
	public boolean invert(MatrixD inverse) {
		double det = a * d - b * c;
		if (det == 0)
			return false;
		double ia = d / det, ib = -b / det, ic = -c / det, id = a / det;
		inverse.a = ia; inverse.b = ib; inverse.tx = -(ia * tx + ib * ty);
		inverse.c = ic; inverse.d = id; inverse.ty = -(ic * tx + id * ty);
		return true;
	}

	public PointD transformPoint(double x, double y) {
		return new PointD(a * x + b * y + tx, c * x + d * y + ty);
	}

	/** Transforms interleaved x, y values into a new array. */
	public double[] transformPointsXY(double[] pts) {
		double[] result = new double[pts.length];
		for (int i = 0; i + 1 < pts.length; i += 2) {
			result[i] = a * pts[i] + b * pts[i + 1] + tx;
			result[i + 1] = c * pts[i] + d * pts[i + 1] + ty;
		}
		return result;
	}

	@Override
	public String toString() {
		return "MatrixD[" + a + "," + b + "," + tx + ";" + c + "," + d + "," + ty + "]";
	}
}
