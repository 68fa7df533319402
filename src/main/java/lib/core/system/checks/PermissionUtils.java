package lib.core.system.checks;

import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Permission results and SDK checks.
 */
public final class PermissionUtils {

    private PermissionUtils() {
    }

    /**
     * True when there is at least one result and every one is granted.
     */
    public static boolean allGranted(int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the device runs SDK level sdk or newer.
     */
    public static boolean isAtLeast(int sdk) {
        return Build.VERSION.SDK_INT >= sdk;
    }
}
