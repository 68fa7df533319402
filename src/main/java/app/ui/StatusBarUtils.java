package app.ui;

import android.app.Activity;
import android.view.Window;

import androidx.core.content.ContextCompat;

public class StatusBarUtils {

    /**
     * Does nothing unless VersionUtils.supportsStatusBarColor() is true. The color passes through
     * ContextCompat.getColor before reaching the window.
     */
    public static void setStatusBarColor(Activity activity, int color) {
        if (VersionUtils.supportsStatusBarColor()) {
            Window window = activity.getWindow();
            window.setStatusBarColor(ContextCompat.getColor(activity, color));
        }
    }
}
