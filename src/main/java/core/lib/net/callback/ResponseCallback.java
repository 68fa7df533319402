package core.lib.net.callback;

import com.android.volley.VolleyError;

/**
 * Receives the outcome of an {@link core.lib.net.request.ApiRequest}. Each step hands on to the next
 * one, so a subclass overrides the form it wants and hears every outcome exactly once:
 * onResponse → onSuccess; onError(error, …) → onFailure(error, …) → onFailure(code, …) → onError(code, …).
 */
public abstract class ResponseCallback {

    public ResponseCallback() {
    }

    /**
     * @param response the parsed reply (a model, a JSONObject or a JSONArray)
     * @param body     the raw reply text
     */
    public void onResponse(Object response, String body) {
        onSuccess(response, body);
    }

    public void onSuccess(Object response, String body) {
    }

    /**
     * @param code    the HTTP status, 0 when there was no reply
     * @param message the server's message, or a fixed text
     */
    public void onError(VolleyError error, int code, String message) {
        onFailure(error, code, message);
    }

    public void onFailure(VolleyError error, int code, String message) {
        onFailure(code, message);
    }

    public void onFailure(int code, String message) {
        onError(code, message);
    }

    public void onError(int code, String message) {
    }
}
