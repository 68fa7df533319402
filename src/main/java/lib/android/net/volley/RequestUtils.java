package lib.android.net.volley;

import com.android.volley.Request;

public final class RequestUtils {

    private RequestUtils() {
    }

    /**
     * Cancels the request; null is allowed.
     */
    public static void cancel(Request<?> request) {
        if (request != null) {
            request.cancel();
        }
    }

    /**
     * Cancels each request given; null entries are allowed.
     */
    public static void cancelAll(Request<?>... requests) {
        if (requests == null) {
            return;
        }
        for (Request<?> request : requests) {
            cancel(request);
        }
    }
}
