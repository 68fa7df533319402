package app.main.core.helpers.ui;

import android.os.Build;

public final class DeviceChecks {

    private DeviceChecks() {
    }

    /** ACCESS_BACKGROUND_LOCATION exists from API 29. */
    public static boolean supportsBackgroundLocation() {
        return Build.VERSION.SDK_INT >= 29;
    }

    /** Dangerous permissions are asked at run time from API 23. */
    public static boolean requiresRuntimePermissions() {
        return Build.VERSION.SDK_INT >= 23;
    }
}
