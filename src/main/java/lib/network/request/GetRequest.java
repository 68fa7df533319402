package lib.network.request;

import core.lib.net.callback.ResponseCallback;
import core.lib.net.request.ApiRequest;

/**
 * An {@link ApiRequest} that always uses GET.
 */
public class GetRequest extends ApiRequest {

    /** Reply parsed into type. */
    public GetRequest(String url, Class<?> type, ResponseCallback callback) {
        super(Method.GET, url, type, callback);
    }

    /** Reply as a JSONObject or JSONArray. */
    public GetRequest(String url, ResponseCallback callback) {
        super(url, callback);
    }
}
