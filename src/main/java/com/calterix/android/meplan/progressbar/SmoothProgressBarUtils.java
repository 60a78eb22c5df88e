/*
 * Builds a ShapeDrawable that paints a ColorsShape from the given colors and stroke width.
 */
package com.calterix.android.meplan.progressbar;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;

public final class SmoothProgressBarUtils {

  private SmoothProgressBarUtils() {

  }

  public static Drawable generateDrawableWithColors(int[] colors,
      float strokeWidth) {
    // With no colors there is nothing to draw, so callers receive null.
    if (colors == null || colors.length == 0) {
      return null;
    }

    return new ShapeDrawable(new ColorsShape(strokeWidth, colors));
  }

}
