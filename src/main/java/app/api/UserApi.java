/*
 * Sends the user-account calls: update check, device registration, login, logout, contact form and
 * profile update. The update check, registration and login build an ApiRequest, add it to the
 * shared RequestQueue and keep it in the request field. Their listener classes pass successes to a
 * ResponseParser parse method and failures to the adapter's onNamedEvent. Logout, contact and
 * profile update go through ApiClient instead and are not kept in that field, so cancelRequest
 * reaches only the latest of the first three.
 */
package app.api;

import android.content.Context;

import com.ralnovia.android.R;
import com.ralnovia.android.utils.ApiClient;
import com.ralnovia.android.utils.DeviceInfo;
import com.ralnovia.android.utils.MyApplication;
import com.ralnovia.android.utils.ResponseParser;

import app.events.EventAdapter;
import app.model.UserProfileModel;
import app.network.NullChecks;
import app.prefs.PrefsManager;

import core.lib.log.util.AppLogger;
import core.lib.net.callback.ResponseCallback;
import core.lib.net.queue.RequestQueue;
import lib.android.net.volley.RequestUtils;
import core.lib.net.request.ApiRequest;

import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserApi {

    /**
     * Overrides onError instead of onFailure, so error code and message reach the adapter through
     * the VolleyError path; successes are parsed by parseDeviceRegistration.
     */
    private static final class DeviceRegistrationListener extends ResponseCallback {

        final EventAdapter listener;

        DeviceRegistrationListener(EventAdapter eventAdapter) {
            this.listener = eventAdapter;
        }

        @Override
        public void onError(VolleyError error, int code, String message) {
            super.onError(error, code, message);
            this.listener.onNamedEvent(code, message);
        }

        @Override
        public void onSuccess(Object response, String body) {
            super.onSuccess(response, body);
            ResponseParser.companion.getInstance().parseDeviceRegistration(response, this.listener);
        }
    }

    /**
     * On failure it logs the code before notifying the adapter; successes are parsed by
     * parseLogin.
     */
    private static final class LoginListener extends ResponseCallback {

        final EventAdapter listener;

        LoginListener(EventAdapter eventAdapter) {
            this.listener = eventAdapter;
        }

        @Override
        public void onFailure(int code, String message) {
            super.onFailure(code, message);
            AppLogger.logCode(code);
            this.listener.onNamedEvent(code, message);
        }

        @Override
        public void onSuccess(Object response, String body) {
            super.onSuccess(response, body);
            ResponseParser.companion.getInstance().parseLogin(response, this.listener);
        }
    }

    /**
     * Logs the raw body and then has parseAppUpdate turn the response into adapter events.
     */
    private static final class CheckUpdateListener extends ResponseCallback {

        final EventAdapter listener;

        CheckUpdateListener(EventAdapter eventAdapter) {
            this.listener = eventAdapter;
        }

        @Override
        public void onFailure(int errorCode, String errorMessage) {
            super.onFailure(errorCode, errorMessage);
            this.listener.onNamedEvent(errorCode, errorMessage);
        }

        @Override
        public void onSuccess(Object response, String body) {
            super.onSuccess(response, body);
            AppLogger.log(body);
            ResponseParser instance = ResponseParser.companion.getInstance();
            instance.parseAppUpdate(response, this.listener);
        }
    }

    /**
     * Latest request from checkAppUpdate, registerDevice or login; each of those calls replaces
     * it, and cancelRequest acts on it.
     */
    private ApiRequest request;

    public final void checkAppUpdate(EventAdapter listener) {
        // The version sent is a fixed query value in the URL, whereas registerDevice reads
        // appVersion from a string resource.
        this.request = new ApiRequest("https://api.service.example/api/user/checkappupdate?version=53", new CheckUpdateListener(listener));
        RequestQueue.getInstance().add(this.request);
    }

    public final void registerDevice(EventAdapter listener) {
        JSONObject body = new JSONObject();
        try {
            // DeviceInfo supplies the device id, model name and OS version for the registration
            // body.
            DeviceInfo deviceInfo = new DeviceInfo();
            body.put("mobileDeviceId", deviceInfo.getDeviceId());
            body.put("modelName", deviceInfo.getModelName());
            Context context = MyApplication.Companion.getAppContext();
            // Reads appVersion from the app's string resources, which needs the MyApplication
            // context.
            body.put("appVersion", context.getString(R.string.string_app_version));
            body.put("osVersion", deviceInfo.getOsVersion());
        } catch (JSONException e) {
        }
        this.request = new ApiRequest(1, "https://api.service.example/api/user/deviceregistration", body.toString(), new DeviceRegistrationListener(listener));
        RequestQueue.getInstance().add(this.request);
    }

    public final void cancelRequest() {
        // Cancels only the latest stored request; calls sent through ApiClient are not affected.
        RequestUtils.cancel(this.request);
    }

    public final void logout(EventAdapter listener) {
        // Sends the logout through ApiClient.get with no body, and the adapter receives the result
        // from ApiClient.
        ApiClient.Companion.getInstance().get("https://api.service.example/api/user/logout", null, listener);
    }

    public final void contactUs(String message, UserProfileModel profile, EventAdapter listener) {
        JSONObject body = new JSONObject();
        try {
            body.put("name", profile.getName());
            body.put("email", profile.getEmail());
            body.put("message", message);
        } catch (JSONException e) {
        }
        // Passes the name, email and message body to ApiClient.get; ApiClient handles the response
        // for the adapter.
        ApiClient.Companion.getInstance().get("https://api.service.example/api/user/contactus", body, listener);
    }

    public final void login(UserProfileModel model, String token, int tokenType, EventAdapter listener) {
        JSONObject body = new JSONObject();
        try {
            body.put("email", model.getEmail());
            body.put("token", token);
            body.put("tokenType", tokenType);
            body.put("name", model.getName());
            body.put("imagePath", model.getImagePath());
            // Includes the device app id from PrefsManager as it is at login time.
            body.put("deviceAppId", PrefsManager.getInstance().getAppId());
        } catch (JSONException e) {
        }
        this.request = new ApiRequest(1, "https://api.service.example/api/user/login", body.toString(), new LoginListener(listener));
        RequestQueue.getInstance().add(this.request);
    }

    public final void updateProfile(UserProfileModel profile, EventAdapter listener) {
        JSONObject body = new JSONObject();
        try {
            body.put("name", profile.getName());
            body.put("latitude", profile.getLatitude());
            body.put("longitude", profile.getLongitude());
            // Null or empty address and phone fields are sent as explicit JSON null rather than
            // left out or sent as empty strings; latitude, longitude, country code and gender go
            // as they are.
            body.put("state", NullChecks.isNullOrEmptyString(profile.getState()) ? JSONObject.NULL : profile.getState());
            body.put("country", NullChecks.isNullOrEmptyString(profile.getCountry()) ? JSONObject.NULL : profile.getCountry());
            body.put("city", NullChecks.isNullOrEmptyString(profile.getCity()) ? JSONObject.NULL : profile.getCity());
            body.put("pincode", NullChecks.isNullOrEmptyString(profile.getPincode()) ? JSONObject.NULL : profile.getPincode());
            body.put("mobileNumber", NullChecks.isNullOrEmptyString(profile.getMobileNumber()) ? JSONObject.NULL : profile.getMobileNumber());
            body.put("countryCode", profile.getCountryCode());
            body.put("gender", profile.getGender());
        } catch (JSONException e) {
        }
        // Sends the body through ApiClient.post, which reports the result to the adapter.
        ApiClient.Companion.getInstance().post("https://api.service.example/api/user/profileupdate", body, listener);
    }
}
