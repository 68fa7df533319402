// Stand-in for the Facebook SDK class com.facebook.GraphResponse (the Facebook SDK can't run here).
package com.facebook;

import org.json.JSONObject;

public final class GraphResponse {
    private final JSONObject jsonObject;

    GraphResponse(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    /** The answer's JSON, or null when the request failed. */
    public JSONObject getJSONObject() {
        return jsonObject;
    }
}
