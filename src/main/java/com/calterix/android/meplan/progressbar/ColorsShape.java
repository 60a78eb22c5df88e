/*
 * Draws colors as equal-width rectangles side by side across the shape, in a band strokeWidth tall
 * centred vertically.
 */
package com.calterix.android.meplan.progressbar;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.shapes.Shape;

/**
 * A horizontal bar of strokeWidth height, split into equal segments, one per colour.
 */
public class ColorsShape extends Shape {
	private final float strokeWidth;
	private final int[] colors;

	public ColorsShape(float strokeWidth, int[] colors) {
		this.strokeWidth = strokeWidth;
		this.colors = colors;
	}

	@Override
	public void draw(Canvas canvas, Paint paint) {
		// Example: width 300 with three colours gives segments of 100, drawn at 0-100, 100-200 and
		// 200-300.
		float segment = getWidth() / colors.length;
		// Example: height 20 and strokeWidth 4 give top 8, so the band spans 8 to 12.
		float top = (getHeight() - strokeWidth) / 2;
		for (int i = 0; i < colors.length; i++) {
			paint.setColor(colors[i]);
			canvas.drawRect(i * segment, top, (i + 1) * segment, top + strokeWidth, paint);
		}
	}
}
