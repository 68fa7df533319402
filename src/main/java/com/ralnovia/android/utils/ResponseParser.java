/*
 * Turns JSON server replies into EventAdapter callbacks and saved session data. Each handle method
 * ignores a response that is not a JSONObject, reports success through onEvent and sends failures
 * to handleError, which reports code 3 with the server's message or a generic server error. The
 * parse methods are thin entry points onto those handlers, while parseProfile maps a social-login
 * profile onto a UserProfileModel and saves it. One shared instance is made when the class loads,
 * and it is reached through companion or the static getters.
 */
package com.ralnovia.android.utils;

import com.facebook.internal.ImageRequest;

import app.events.EventAdapter;
import app.model.UserProfileModel;
import app.network.NullChecks;
import app.prefs.PrefsManager;
import app.prefs.AppPrefs;

import lib.android.net.volley.ErrorMessages;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Performs connections parsing of response for successful and if not shows appropriate error
 */
public final class ResponseParser {

  private final boolean isJsonObject(Object object) {
    return object instanceof JSONObject;
  }

  /**
   * Reports through code 3 only: the server's message when one exists, otherwise the generic
   * server error. A null listener gets nothing, and a JSON failure is swallowed.
   */
  private final void handleError(JSONObject jsonObject, EventAdapter listener) {
      try {
        if (this.hasValue(jsonObject, "message")) {
          if (!NullChecks.isNotNull(listener) || listener == null) {
            return;
          }
          listener.onNamedEvent(3, jsonObject.getString("message"));
        } else if (NullChecks.isNotNull(listener)) {
          if (listener == null) {
            return;
            }
          listener.onNamedEvent(3, ErrorMessages.getInstance().serverError);

        }
      } catch (JSONException e) {
        return ;
      }

  }

  /**
   * Check value exists if not null & with specific key in {@link JSONObject}
   * @param jsonObject object to look in
   * @param key key to look up
   * @return true = value exists
   */
  public final boolean hasValue(JSONObject jsonObject, String key) {
    // False for a null object, a missing key or a key that holds JSON null, so callers may read
    // the value once this returns true.
    return jsonObject != null
        && jsonObject.has(key)
            && !jsonObject.isNull(key);
  }

  /**
   * Formats a number to 2 digits & replaces the comma with a dot in case the default locale uses a comma
   * @param data Object
   * @return String in .00 format
   */
  public final String formatDecimal(Object data) {
    // data must be a floating-point type such as Double, Float or BigDecimal; an Integer throws
    // IllegalFormatConversionException. With the default locale, 3.14159 gives 3.14, and a comma
    // locale's 3,14 becomes 3.14.
    return String.format("%.2f", data).replace(",", ".");
  }

  /**
   * On success it saves deviceAppId as an int and sends onEvent(1); listener must not be null
   * here, as it is called with no check. A missing key goes to handleError, and an unreadable
   * value reports code 3 with the parse error.
   */
  public final void handleDeviceAppId(Object response, EventAdapter listener) {
    if (isJsonObject(response)) {
      try {
        JSONObject jsonObject = (JSONObject)response;
        String key = "deviceAppId";
        if (this.hasValue(jsonObject, key)) {
          PrefsManager.companion.getInstance().saveAppId(jsonObject.getInt(key));
          listener.onEvent(Integer.valueOf(1));
        } else {
          this.handleError(jsonObject, listener);
        }
      } catch (JSONException e) {
        listener.onNamedEvent(3, ErrorMessages.getInstance().parseError);
      }

    }

  }

  /**
   * Success needs both status and token. The listener then gets the numeric status itself: a
   * status of 1 with a token saves the token and sends onEvent(1).
   */
  public final void handleStatusToken(Object response, EventAdapter listener) {
    if (this.isJsonObject(response)) {
      try {
        JSONObject jsonObject = (JSONObject) response;
        if (this.hasValue(jsonObject, "status")) {
          int status = jsonObject.getInt("status");
          if (this.hasValue(jsonObject, "token")) {
            // The token is saved before the listener runs. A status without a token goes to
            // handleError, a parse error is reported as such, and a cast error is swallowed with
            // no callback.
            AppPrefs.AppSession.getInstance().saveLogin(jsonObject.getString("token"));
            listener.onEvent(status);
            return;
          }
        }
        this.handleError(jsonObject, listener);
      } catch (JSONException e) {
        listener.onNamedEvent(3, ErrorMessages.getInstance().parseError);
      } catch (ClassCastException e) {
      }

    }
  }

  /**
   * Succeeds only when status holds boolean true, and then sends onEvent(1). A false or missing
   * status goes to handleError, and parse or cast failures report code 0 with an empty message
   * instead of code 3.
   */
  public final void handleBooleanStatus(Object response, EventAdapter listener) {
    if (isJsonObject(response)) {
      try {
        JSONObject jsonObject = (JSONObject)response;
        if (hasValue(jsonObject, "status") && jsonObject.getBoolean("status")) {
          if (listener != null) {
            listener.onEvent(Integer.valueOf(1));
          }
        } else {
          this.handleError(jsonObject, listener);
        }
      } catch (JSONException e) {
        if (listener == null) {
          return;
        }
        listener.onNamedEvent(0,"");
      } catch (ClassCastException e) {
        if (listener == null) {
          return;
        }
        listener.onNamedEvent(0,"");
      }

    }
  }

  /**
   * The listener gets appUpdateStatus before the three thresholds are read and saved. If one of
   * them is missing, the JSONException is swallowed after the listener has already run, and the
   * thresholds after it stay unsaved. A missing appUpdateStatus goes to handleError.
   */
  public final void handleAppUpdateStatus(Object response, EventAdapter listener) {
    if (this.isJsonObject(response)) {
      try {
        JSONObject jsonObject = (JSONObject) response;
        if (this.hasValue(jsonObject, "appUpdateStatus")) {
          int status = jsonObject.getInt("appUpdateStatus");
          listener.onEvent(status);
          AppPrefs.AppSession.getInstance().setAccuracyThreshold(jsonObject.getInt("accuracyThreshold"));
          AppPrefs.AppSession.getInstance().setAngleOffset(jsonObject.getInt("angleOffset"));
          AppPrefs.AppSession.getInstance().setCpAvailabilityTimeOffset(jsonObject.getInt("availabilityTimeOffset"));
        } else {
          this.handleError(jsonObject, listener);
        }
      } catch (JSONException e) {
        //do nothing
      } catch (ClassCastException e) {
        //do nothing
      }

    }

  }

  public final void parseDeviceRegistration(Object response, EventAdapter listener) {
    handleDeviceAppId(response, listener);
  }

  public final void parseLogin(Object response, EventAdapter listener) {
    handleStatusToken(response, listener);
  }

  public final void parseAppUpdate(Object response, EventAdapter listener) {
    handleAppUpdateStatus(response, listener);
  }

  /**
   * Returns true only once the profile has been saved. A missing id makes the email fallback or
   * the avatar step throw, and the method returns false, possibly after some model fields were
   * already set.
   */
  public final boolean parseProfile(JSONObject jsonObject, UserProfileModel profileModel){
    try {
      String email;
      // EMAIL SAVE
      if (this.hasValue(jsonObject, "email")){
        email = jsonObject.getString("email");
      } else{
        email = jsonObject.getString("id") + "@facebook.com";
      }
      profileModel.setEmail(email);
      // NAME SAVE
      if (this.hasValue(jsonObject, "first_name")) {
        // last_name is read with no check, so a first_name without a last_name throws and
        // parseProfile returns false.
        profileModel.setName(jsonObject.getString("first_name") + " " + jsonObject.getString("last_name"));
      }
      // GENDER SAVE
      if (this.hasValue(jsonObject, "gender")) {
        String value = jsonObject.getString("gender");
        if (value != null) {
          // Each case is confirmed with equals, so only the exact strings female and male give 2
          // and 1; any other value, including a different string with the same hash, gives 3. With
          // no gender key, the model's gender is left unchanged.
          switch (value.hashCode()) {
            case -1278174388:
              if (value.equals("female")) {
                profileModel.setGender(2);
              } else {
                profileModel.setGender(3);
              }
              break;
            case 3343885:
              if (value.equals("male")) {
                profileModel.setGender(1);
              } else {
                profileModel.setGender(3);
              }
              break;
            default:
              profileModel.setGender(3);
          }
        } else {
          profileModel.setGender(3);
        }
      }
      // AVATAR URL SAVE
      profileModel.setImagePath(ImageRequest.getProfilePictureUri(jsonObject.getString("id"), 400, 400).toString());
      // The avatar is the 400 by 400 profile picture URI built from id. It is also saved on its
      // own in session prefs before the whole profile is saved.
      String imagePath = profileModel.getImagePath();
      Objects.requireNonNull(imagePath);
      AppPrefs.AppSession.getInstance().setImagePath(imagePath);
      AppPrefs.AppSession.getInstance().saveProfile(profileModel);
      return true;
    } catch (JSONException e) {
      return false;
    }
  }

  public ResponseParser() {
  }
  public static final ResponseParser.Companion companion = new ResponseParser.Companion();
  public static final ResponseParser.Companion Companion = companion;
  /**
   * Created eagerly when the class loads, so the instance getters never return null.
   */
  private static volatile ResponseParser instance = new ResponseParser();

  public static class Companion {
    /**
     * Provides the shared instance.
     */
    public final synchronized ResponseParser getInstance() {
      // Gives back the same object as the static getInstance and getInstanceSynchronized.
      return ResponseParser.getInstance();
    }

    private Companion() { }
  }

  public static ResponseParser getInstance(){return instance;}

  public static synchronized ResponseParser getInstanceSynchronized(){return instance;}
}
