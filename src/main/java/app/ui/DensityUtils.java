/*
 * Converts dp to pixels plus 0.5 so an int cast rounds: 10dp at density 2 gives 20.5.
 */
package app.ui;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public class DensityUtils {

    public static float dpToPx(Resources res, float dp) {
        DisplayMetrics metrics = res.getDisplayMetrics();
        return dp * metrics.density + 0.5f;
    }
}
