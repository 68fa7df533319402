package app.callbacks;

import app.ui.AppDialog;

/**
 * Interface to provide call back of the DialogueBox
 */
public interface ResultCallback {
    /**
     * Called with the AppDialog the result belongs to.
     */
    void onResult(AppDialog dialog);
}
