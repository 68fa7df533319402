// Stand-in for the Facebook SDK class com.facebook.login.LoginManager (the Facebook SDK can't run here).
// logInWithReadPermissions starts, for result with request code 64206 (the real SDK's), an intent with action
// ACTION_LOGIN in the app's package (no activity takes it under Robolectric) that carries the asked permissions
// under EXTRA_PERMISSIONS. The login answer is the result Intent a test gives back (for example with Robolectric's
// shadowOf(activity).receiveResult(startedIntent, Activity.RESULT_OK, data)):
//   EXTRA_ACCESS_TOKEN  the token string,
//   EXTRA_USER_ID       the user's id,
//   EXTRA_PROFILE_JSON  the profile JSON (text) that GraphRequest.newMeRequest answers with (optional).
// RESULT_OK with token and user id: the token becomes current and the callback gets onSuccess; RESULT_CANCELED:
// onCancel; anything else (or unreadable profile JSON): onError.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.login.stand_in.LOGIN";
    public static final String EXTRA_PERMISSIONS = "com.facebook.login.stand_in.PERMISSIONS";
    public static final String EXTRA_ACCESS_TOKEN = "com.facebook.login.stand_in.ACCESS_TOKEN";
    public static final String EXTRA_USER_ID = "com.facebook.login.stand_in.USER_ID";
    public static final String EXTRA_PROFILE_JSON = "com.facebook.login.stand_in.PROFILE_JSON";
    private static final int LOGIN_REQUEST_CODE = 64206;

    private static LoginManager instance;

    LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent login = new Intent(ACTION_LOGIN)
                .setPackage(activity.getPackageName())
                .putStringArrayListExtra(EXTRA_PERMISSIONS,
                        new ArrayList<>(permissions == null ? new ArrayList<String>() : permissions));
        activity.startActivityForResult(login, LOGIN_REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        if (!(callbackManager instanceof CallbackManagerImpl)) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        }
        ((CallbackManagerImpl) callbackManager).registerCallback(LOGIN_REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                deliverLoginResult(resultCode, data, callback);
                return true;
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private void deliverLoginResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
            return;
        }
        String token = data == null ? null : data.getStringExtra(EXTRA_ACCESS_TOKEN);
        String userId = data == null ? null : data.getStringExtra(EXTRA_USER_ID);
        if (resultCode != Activity.RESULT_OK || token == null || token.isEmpty() || userId == null || userId.isEmpty()) {
            callback.onError(new FacebookException("Unexpected call to LoginManager.onActivityResult"));
            return;
        }
        JSONObject profile = null;
        String profileJson = data.getStringExtra(EXTRA_PROFILE_JSON);
        if (profileJson != null) {
            try {
                profile = new JSONObject(profileJson);
            } catch (JSONException e) {
                callback.onError(new FacebookException(e.getMessage()));
                return;
            }
        }
        AccessToken accessToken = new AccessToken(token, userId, profile);
        AccessToken.setCurrentAccessToken(accessToken);
        callback.onSuccess(new LoginResult(accessToken));
    }
}
