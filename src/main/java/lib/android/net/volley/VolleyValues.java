package lib.android.net.volley;

/**
 * Settings shared by every request.
 */
public final class VolleyValues {

    private static final VolleyValues instance = new VolleyValues();

    private volatile int timeout = 40000;

    private VolleyValues() {
    }

    public static VolleyValues get() {
        return instance;
    }

    /**
     * @param timeout socket timeout of one request, in milliseconds
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getTimeout() {
        return timeout;
    }
}
