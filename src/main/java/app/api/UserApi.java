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

    private static final class DeviceRegistrationListener extends ResponseCallback {

        final EventAdapter listener;

        DeviceRegistrationListener(EventAdapter eventAdapter) {
            this.listener = eventAdapter;
        }

        @Override
        public void onError(VolleyError uVar, int i, String str) {
            super.onError(uVar, i, str);
            this.listener.onNamedEvent(i, str);
        }

        @Override
        public void onSuccess(Object t, String str) {
            super.onSuccess(t, str);
            ResponseParser iParse = ResponseParser.companion.getInstance();
            iParse.parseDeviceRegistration(t, this.listener);
        }
    }

    private static final class LoginListener extends ResponseCallback {

        final EventAdapter listener;

        LoginListener(EventAdapter eventAdapter) {
            this.listener = eventAdapter;
        }

        @Override
        public void onFailure(int i, String str) {
            super.onFailure(i, str);
            // The code is logged before the caller is told, so failures are recorded even if the
            // listener throws.
            AppLogger.logCode(i);
            this.listener.onNamedEvent(i, str);
        }

        @Override
        public void onSuccess(Object t, String str) {
            super.onSuccess(t, str);
            ResponseParser.companion.getInstance().parseLogin(t, this.listener);
        }
    }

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
     * Holds only the latest request made through this class. An earlier one is replaced and can no
     * longer be cancelled here.
     */
    private ApiRequest request;

    public final void checkAppUpdate(EventAdapter listener) {
        // The version in the query is fixed in the URL. It is not read from the app-version string
        // resource that registerDevice sends.
        this.request = new ApiRequest("https://api.service.example/api/user/checkappupdate?version=53", new CheckUpdateListener(listener));
        RequestQueue.getInstance().add(this.request);
    }

    public final void registerDevice(EventAdapter listener) {
        // If a put throws, the registration is still sent with the fields added before it.
        JSONObject request2 = new JSONObject();
        try {
            DeviceInfo listener2 = new DeviceInfo();
            request2.put("mobileDeviceId", listener2.getDeviceId());
            request2.put("modelName", listener2.getModelName());
            Context context = MyApplication.Companion.getAppContext();
            request2.put("appVersion", context.getString(R.string.string_app_version));
            request2.put("osVersion", listener2.getOsVersion());
        } catch (JSONException e) {
        }
        this.request = new ApiRequest(1, "https://api.service.example/api/user/deviceregistration", request2.toString(), new DeviceRegistrationListener(listener));
        RequestQueue.getInstance().add(this.request);
    }

    public final void cancelRequest() {
        // Cancels only the latest request held in the field. Calls sent through ApiClient (logout,
        // contactUs, updateProfile) are not stored there.
        RequestUtils.cancel(this.request);
    }

    public final void logout(EventAdapter listener) {
        ApiClient.Companion.getInstance().get("https://api.service.example/api/user/logout", null, listener);
    }

    public final void contactUs(String message, UserProfileModel request2, EventAdapter listener) {
        JSONObject request3 = new JSONObject();
        try {
            // A null name or email from the profile leaves that key out of the body.
            request3.put("name", request2.getName());
            request3.put("email", request2.getEmail());
            request3.put("message", message);
        } catch (JSONException e) {
        }
        ApiClient.Companion.getInstance().get("https://api.service.example/api/user/contactus", request3, listener);
    }

    public final void login(UserProfileModel model, String token, int tokenType, EventAdapter listener) {
        JSONObject request2 = new JSONObject();
        try {
            request2.put("email", model.getEmail());
            request2.put("token", token);
            request2.put("tokenType", tokenType);
            request2.put("name", model.getName());
            request2.put("imagePath", model.getImagePath());
            // Includes the device app id from PrefsManager as it is at login time.
            request2.put("deviceAppId", PrefsManager.getInstance().getAppId());
        } catch (JSONException e) {
        }
        this.request = new ApiRequest(1, "https://api.service.example/api/user/login", request2.toString(), new LoginListener(listener));
        RequestQueue.getInstance().add(this.request);
    }

    public final void updateProfile(UserProfileModel request2, EventAdapter listener) {
        JSONObject request3 = new JSONObject();
        try {
            request3.put("name", request2.getName());
            request3.put("latitude", request2.getLatitude());
            request3.put("longitude", request2.getLongitude());
            // Null or empty optional fields are sent as explicit JSON null. The keys stay present
            // so the value can be cleared on the server.
            request3.put("state", NullChecks.isNullOrEmptyString(request2.getState()) ? JSONObject.NULL : request2.getState());
            request3.put("country", NullChecks.isNullOrEmptyString(request2.getCountry()) ? JSONObject.NULL : request2.getCountry());
            request3.put("city", NullChecks.isNullOrEmptyString(request2.getCity()) ? JSONObject.NULL : request2.getCity());
            request3.put("pincode", NullChecks.isNullOrEmptyString(request2.getPincode()) ? JSONObject.NULL : request2.getPincode());
            request3.put("mobileNumber", NullChecks.isNullOrEmptyString(request2.getMobileNumber()) ? JSONObject.NULL : request2.getMobileNumber());
            // countryCode and gender are sent as they are. A Java null would drop the key, because
            // org.json removes it.
            request3.put("countryCode", request2.getCountryCode());
            request3.put("gender", request2.getGender());
        } catch (JSONException e) {
        }
        ApiClient.Companion.getInstance().post("https://api.service.example/api/user/profileupdate", request3, listener);
    }
}
