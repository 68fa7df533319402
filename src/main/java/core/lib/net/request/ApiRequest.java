/*
 * Sends one JSON request to the app's servers through Volley. Every public constructor passes on
 * to the private one, which sets the timeout and turns retries off. parseNetworkResponse runs on
 * Volley's worker thread and wraps the parsed reply and its text in Parsed; deliverResponse
 * unwraps it on the main thread for the ResponseCallback or the Volley listener. Each failure
 * passes through deliverError, which takes the status and the server's message, records that
 * message and then calls the callback or the error listener. Headers come from AppPrefs, with a
 * bearer token from RequestQueue added when none is stored.
 */
package core.lib.net.request;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Header;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import app.http.json.JsonConverter;
import app.prefs.AppPrefs;
import core.lib.net.callback.ResponseCallback;
import core.lib.net.queue.RequestQueue;
import lib.android.net.volley.ErrorMessages;
import lib.android.net.volley.VolleyValues;

/**
 * A JSON request to the app's servers. The reply is parsed into the given class with the app's Gson,
 * or, without a class, into a JSONObject or JSONArray by its first character; the callback then gets
 * the parsed reply and the raw text. Method ids are Volley's: 0 GET, 1 POST, 2 PUT.
 */
public class ApiRequest extends Request<Object> {

    /**
     * Sent with every request, including GETs without a body.
     */
    private static final String CONTENT_TYPE = "application/json; charset=utf-8";

    /** What the network thread hands to the main thread: the parsed reply and its text. */
    private static final class Parsed {
        final Object value;
        final String body;

        Parsed(Object value, String body) {
            this.value = value;
            this.body = body;
        }
    }

    private final String body;
    private final Class<?> type;
    private final ResponseCallback callback;
    /**
     * Used only when callback is null, as in the listener constructor.
     */
    private final Response.Listener<JSONObject> listener;

    /** GET. */
    public ApiRequest(String url, ResponseCallback callback) {
        this(Method.GET, url, null, null, callback, null, null);
    }

    /** POST with a JSON body. */
    public ApiRequest(String url, String body, ResponseCallback callback) {
        this(Method.POST, url, body, null, callback, null, null);
    }

    /** GET, reply parsed into type. */
    public ApiRequest(String url, Class<?> type, ResponseCallback callback) {
        this(Method.GET, url, null, type, callback, null, null);
    }

    /** POST with a JSON body, reply parsed into type. */
    public ApiRequest(String url, String body, Class<?> type, ResponseCallback callback) {
        this(Method.POST, url, body, type, callback, null, null);
    }

    /** Any method, no body, reply parsed into type. */
    public ApiRequest(int method, String url, Class<?> type, ResponseCallback callback) {
        this(method, url, null, type, callback, null, null);
    }

    /** Any method; the body may be null. */
    public ApiRequest(int method, String url, String body, ResponseCallback callback) {
        this(method, url, body, null, callback, null, null);
    }

    /** Any method, the reply handed to Volley listeners as a JSONObject (e.g. a RequestFuture). */
    public ApiRequest(int method, String url, String body, Response.Listener<JSONObject> listener,
                      Response.ErrorListener errorListener) {
        // With callback null, delivery goes through listener and errorListener.
        this(method, url, body, null, null, listener, errorListener);
    }

    private ApiRequest(int method, String url, String body, Class<?> type, ResponseCallback callback,
                       Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.body = body;
        this.type = type;
        this.callback = callback;
        this.listener = listener;
        // A retry count of 0 makes each request go out once, with the timeout from VolleyValues;
        // the backoff factor then has no effect.
        setRetryPolicy(new DefaultRetryPolicy(VolleyValues.get().getTimeout(), 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A fresh map on each call, filled with the stored headers first.
        Map<String, String> headers = new HashMap<>();
        for (Header header : AppPrefs.getInstance().getHeaders()) {
            headers.put(header.getName(), header.getValue());
        }
        String token = RequestQueue.getInstance().getRequestToken();
        // A stored Authorization header wins. With none stored and a token of abc, the header
        // becomes "Bearer abc"; a null or empty token adds nothing.
        if (!headers.containsKey("Authorization") && token != null && !token.isEmpty()) {
            headers.put("Authorization", "Bearer " + token);
        }
        return headers;
    }

    @Override
    public String getBodyContentType() {
        return CONTENT_TYPE;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // A null body sends no body bytes.
        return body == null ? null : body.getBytes(Charset.forName("UTF-8"));
    }

    @Override
    protected Response<Object> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header, and defaults to UTF-8.
            String text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            Object value;
            if (type != null) {
                // Any exception from the converter ends in the catch below as a ParseError.
                value = JsonConverter.getInstance().fromJson(type, text);
            } else {
                value = parseJson(text);
            }
            // Cache headers come from the reply, so Volley's cache rules follow the server.
            return Response.success(new Parsed(value, text), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            // This ParseError has no networkResponse, so deliverError reports code 0 and the fixed
            // message.
            return Response.error(new ParseError(e));
        }
    }

    private static Object parseJson(String text) throws Exception {
        String trimmed = text.trim();
        // A reply that starts with neither bracket stays a trimmed String: a bare 42 arrives as
        // the text "42".
        if (trimmed.startsWith("[")) {
            return new JSONArray(trimmed);
        }
        if (trimmed.startsWith("{")) {
            return new JSONObject(trimmed);
        }
        return trimmed;
    }

    @Override
    protected void deliverResponse(Object response) {
        // Every success holds a Parsed, because parseNetworkResponse wraps each one that way.
        Parsed parsed = (Parsed) response;
        // The callback takes precedence; with neither a callback nor a listener, the reply is
        // dropped.
        if (callback != null) {
            callback.onResponse(parsed.value, parsed.body);
        } else if (listener != null) {
            if (parsed.value instanceof JSONObject) {
                listener.onResponse((JSONObject) parsed.value);
            } else {
                // The listener path accepts only JSON objects, so an array reply becomes a
                // ParseError that reaches errorListener through deliverError.
                deliverError(new ParseError(new IllegalStateException("reply is not a JSON object")));
            }
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        // Code 0 covers errors with no reply, such as timeouts, lost connections and the parse
        // errors above.
        int code = error.networkResponse != null ? error.networkResponse.statusCode : 0;
        String message = messageOf(error);
        // Stored on the shared ErrorMessages instance before delivery, even when no callback is
        // set.
        ErrorMessages.getInstance().lastErrorMessage = message;
        if (callback != null) {
            // This enters the ResponseCallback chain, which ends in onError(code, message) unless
            // a subclass stops it earlier.
            callback.onError(error, code, message);
        } else {
            super.deliverError(error);
        }
    }

    /** The reply's JSON "message", else the fixed server-error text. */
    private static String messageOf(VolleyError error) {
        NetworkResponse response = error.networkResponse;
        // A missing or empty error body skips parsing and uses the fixed text.
        if (response != null && response.data != null && response.data.length > 0) {
            try {
                String text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                JSONObject object = new JSONObject(text);
                // A "message" present but null, as in {"message":null}, also falls through to the
                // fixed text.
                if (object.has("message") && !object.isNull("message")) {
                    return object.getString("message");
                }
            } catch (Exception ignored) {
                // not JSON: the fixed text below
            }
        }
        return ErrorMessages.getInstance().serverError;
    }
}
