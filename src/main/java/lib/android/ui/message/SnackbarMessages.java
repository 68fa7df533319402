/*
 * A single shared instance for all screens. A layout id, set through setCoordinatorLayoutId,
 * decides where showError puts a message. Each call looks that id up on the given activity. It
 * uses a long Snackbar when the view is there and a long toast otherwise.
 */
package lib.android.ui.message;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;

import io.messages.toast.core.ToastManager;

/**
 * Shows errors as a Snackbar on the screen's coordinator layout, or as a long toast on screens
 * without one.
 */
public final class SnackbarMessages {

    private static final SnackbarMessages instance = new SnackbarMessages();

    /**
     * Stays View.NO_ID until set, which sends every error to a toast.
     */
    private int coordinatorLayoutId = View.NO_ID;

    private SnackbarMessages() {
    }

    public static SnackbarMessages getInstance() {
        return instance;
    }

    public void setCoordinatorLayoutId(int coordinatorLayoutId) {
        this.coordinatorLayoutId = coordinatorLayoutId;
    }

    public void showError(Activity activity, String message) {
        if (activity == null || message == null) {
            return;
        }
        // The id is shared by all screens, so a screen whose layout lacks it gets null here and
        // falls back to the toast.
        View view = coordinatorLayoutId == View.NO_ID ? null : activity.findViewById(coordinatorLayoutId);
        if (view != null) {
            Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
        } else {
            ToastManager.getInstance().show(activity, message, Toast.LENGTH_LONG);
        }
    }
}
