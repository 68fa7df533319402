/*
 * Asks the user for a location or storage permission chosen by request code, showing an
 * explanation dialog first when Android reports that one is due. requestPermission maps the code
 * to a permission and message and passes them to requestPermissionWithRationale. That method
 * checks the current grant and either returns true or starts an asynchronous request and returns
 * false, so false means the answer has not arrived yet.
 */
package app.network;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.res.ItemIds;
import app.main.core.helpers.ui.DeviceChecks;

public class PermissionHelper {
    /**
     * Code 121 maps to fine location, 122 to write external storage, and 123 to background
     * location only when DeviceChecks.supportsBackgroundLocation() is true. Any other code,
     * including 123 on devices without that support, returns true without asking.
     */
    public static boolean requestPermission(Context context, int requestCode) {
        String permission = Manifest.permission.ACCESS_FINE_LOCATION;
        // Every branch that goes on to the request sets all three values again, so these initial
        // values never reach it.
        int permissionRequestCode = 121;
        String message = "Location Permission require for Race Features and to show Near by event.";
        if (requestCode == 121) {
            message = "Location Permission require for Race Features and to show Near by event.";
            permission = Manifest.permission.ACCESS_FINE_LOCATION;
            permissionRequestCode = 121;
        } else if (requestCode == 122) {
            message = "External storage permission is necessary without it you Cannot Access Images from Gallery Or Other File Manager";
            permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            permissionRequestCode = 122;
        }
        // Check that we should request this permission or not
        else if (requestCode == 123 && DeviceChecks.supportsBackgroundLocation()) {
            message = "Our App required this permission to access your Location in background to find checkpoints, speed and Location Accuracy.";
            permission = Manifest.permission.ACCESS_BACKGROUND_LOCATION;
            permissionRequestCode = 123;
        } else {
            return true;
        }
        return requestPermissionWithRationale(context, message, permission, permissionRequestCode);
    }

    /**
     * Request App Permissions
     *
     * @param context     is context
     * @param requestCode is a unique request code for each permission
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static boolean requestPermissionWithRationale(final Context context, String message, final String permission, final int requestCode) {
        // When runtime permissions are not required, the permission is treated as granted and true
        // is returned.
        if (DeviceChecks.requiresRuntimePermissions()) {
            int result = ContextCompat.checkSelfPermission(context, permission);
            if (result == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                // The context must be an Activity here, or this cast throws ClassCastException.
                final Activity activity = (Activity) context;
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    // Provide an additional rationale to the user. This would happen if the user denied the
                    // request previously, but didn't check the "Don't ask again" checkbox.
                    // Displaying alert message for permission
                    AlertDialog.Builder builder = new AlertDialog.Builder(context, ItemIds.dialogThemeId);
                    // Dismissing the dialog makes no request, and the method has already returned
                    // false.
                    builder.setCancelable(true);
                    builder.setTitle("Permission Requirement");
                    builder.setMessage(message);
                    // The request code is passed through unchanged, so the Activity's permission
                    // result callback can tell the requests apart. Apart from background location,
                    // the same three permissions are requested for both 121 and 122.
                    builder.setPositiveButton(android.R.string.yes, (dialog, which) -> {
                        if (permission.equals(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                            ActivityCompat.requestPermissions((Activity) context, new String[]{
                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                                    Manifest.permission.ACCESS_COARSE_LOCATION
                            }, requestCode);
                        } else {
                            // Request the permission.
                            ActivityCompat.requestPermissions((Activity) context, new String[]{
                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                            }, requestCode);
                        }
                    });
                    builder.create().show();
                } else {
                    // Request the permission. The result will be received in onRequestPermissionResult.
                    ActivityCompat.requestPermissions(activity, new String[]{permission, Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);
                }
                // Returns before the user answers; the result comes back later through the
                // Activity's permission callback.
                return false;
            }
        }
        return true;
    }
}
