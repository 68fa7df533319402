package core.lib.log.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import io.messages.toast.core.ToastManager;

/**
 * Debug log lines, and the short messages shown to the user.
 */
public final class AppLogger {

    private static final String TAG = "AppLogger";

    public static final AppLogger instance = new AppLogger();

    private AppLogger() {
    }

    public static AppLogger getInstance() {
        return instance;
    }

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void logCode(int code) {
        Log.d(TAG, "code " + code);
    }

    /**
     * @param duration 1 = long, anything else = short
     */
    public void showToast(Context context, String message, int duration) {
        ToastManager.getInstance().show(context, message, duration == 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
    }

    /**
     * @param type the kind of message (the race screen passes 1 finished, 0 timed out, 2 aborted)
     */
    public void showMessage(Context context, String message, int type) {
        log(message);
        ToastManager.getInstance().show(context, message, Toast.LENGTH_LONG);
    }

    public void showError(Context context, String message) {
        log(message);
        ToastManager.getInstance().show(context, message, Toast.LENGTH_LONG);
    }

    public void logError(Context context, String message) {
        Log.e(TAG, String.valueOf(message));
        ToastManager.getInstance().show(context, message, Toast.LENGTH_SHORT);
    }
}
