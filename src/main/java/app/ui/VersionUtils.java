/*
 * Reports whether the device runs API level 21 or newer, so callers can colour the status bar.
 */
package app.ui;

import android.os.Build;

public final class VersionUtils {

    private VersionUtils() {
    }

    /** Window.setStatusBarColor exists from API 21. */
    public static boolean supportsStatusBarColor() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
