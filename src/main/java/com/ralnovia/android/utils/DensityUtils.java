package com.ralnovia.android.utils;

import android.content.res.Resources;

public class DensityUtils {

  public static float dpToPx(Resources resources, float dp) {

    float density = resources.getDisplayMetrics().density;
    // Rounded to the nearest whole pixel: 10 dp at density 2.0 returns 20.
    return (int) (dp * density + 0.5f);
  }
}
