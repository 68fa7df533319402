// Stand-in for the Facebook SDK class com.facebook.GraphRequest (the Facebook SDK can't run here).
// newMeRequest answers, on the main thread, with the profile the token carries (see AccessToken), limited to the
// "fields" parameter when one is set (the id is always included, as the Graph API does). Without a token or a
// profile the callback gets a null object.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public final class GraphRequest {
    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        final JSONObject answer = answer();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(answer, new GraphResponse(answer));
                }
            }
        });
    }

    private JSONObject answer() {
        if (accessToken == null || accessToken.profile == null) {
            return null;
        }
        try {
            JSONObject profile = new JSONObject(accessToken.profile.toString());
            if (!profile.has("id")) {
                profile.put("id", accessToken.getUserId());
            }
            String fields = parameters == null ? null : parameters.getString("fields");
            if (fields == null) {
                return profile;
            }
            JSONObject limited = new JSONObject();
            limited.put("id", profile.get("id"));
            for (String field : fields.split(",")) {
                String name = field.trim();
                if (profile.has(name)) {
                    limited.put(name, profile.get(name));
                }
            }
            return limited;
        } catch (JSONException e) {
            return null;
        }
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
