/*
 * Forwards each result this ResultReceiver gets to a ResultListener, together with a stored
 * request code; ResultReceiver delivers through the Handler given to the constructor.
 */
package app.result;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

public class ResultCallbackReceiver extends ResultReceiver {
    private ResultListener listener;
    private int requestCode;

    public interface ResultListener {
        void onResult(int requestCode, int resultCode, Bundle resultData);
    }

    public ResultCallbackReceiver(Handler handler, ResultListener listener) {
        super(handler);
        this.listener = listener;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        // With a null listener every result is dropped without effect.
        if (listener != null) {
            listener.onResult(requestCode, resultCode, resultData);
        }
    }
}
