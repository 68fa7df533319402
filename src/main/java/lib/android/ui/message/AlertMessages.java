/*
 * A single shared instance that shows a success text as a short toast through ToastManager, or a
 * string resource in a dialog whose one OK button only closes it.
 */
package lib.android.ui.message;

import android.app.Activity;
import android.app.AlertDialog;

import io.messages.toast.core.ToastManager;

/**
 * Short confirmations and alert dialogs with one OK button.
 */
public final class AlertMessages {

    private static final AlertMessages instance = new AlertMessages();

    private AlertMessages() {
    }

    public static AlertMessages getInstance() {
        return instance;
    }

    public void showSuccess(Activity activity, String message) {
        // Relies on ToastManager to drop a null activity or message and to post the toast from any
        // thread.
        ToastManager.getInstance().show(activity, message);
    }

    /**
     * @param messageId a string resource
     */
    public void show(Activity activity, int messageId) {
        // A null or finishing activity is skipped, so no dialog is attached to a screen that is
        // going away.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(messageId)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
