package core.lib.net.queue;

import com.android.volley.Request;

/**
 * Holds the app's one Volley queue (made by {@link lib.android.net.setup.NetworkSetup#init}) and the
 * token sent as Authorization when the stored headers carry none.
 */
public final class RequestQueue {

    private static final RequestQueue instance = new RequestQueue();

    private volatile com.android.volley.RequestQueue queue;
    private volatile String requestToken;

    private RequestQueue() {
    }

    public static RequestQueue getInstance() {
        return instance;
    }

    public static RequestQueue get() {
        return instance;
    }

    public void setQueue(com.android.volley.RequestQueue queue) {
        this.queue = queue;
    }

    public com.android.volley.RequestQueue getQueue() {
        return queue;
    }

    public <T> Request<T> add(Request<T> request) {
        return queue.add(request);
    }

    /**
     * For callers that keep their request in a field of type Object.
     */
    public Request<?> add(Object request) {
        return add((Request<?>) request);
    }

    public <T> Request<T> addToRequestQueue(Request<T> request) {
        return add(request);
    }

    public void setRequestToken(String requestToken) {
        this.requestToken = requestToken;
    }

    public String getRequestToken() {
        return requestToken;
    }
}
