/*
 * Sets up app-wide services once per process and exposes static state to the rest of the code.
 * onCreate first stores itself and its application context in static fields, which Companion and
 * the static getters read. It then updates the security provider, starts Firebase, Facebook event
 * logging and the network stack, copies the saved request token into the request queue and loads
 * the logged-in flag from session prefs. Last, it initialises Places with the saved map key.
 * Companion holds no state of its own and only forwards to these same static fields.
 */
package com.ralnovia.android.utils;

import android.app.Application;
import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;

import app.prefs.AppPrefs;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.firebase.FirebaseApp;
import com.ralnovia.android.R;

import lib.android.net.setup.NetworkSetup;
import core.lib.net.queue.RequestQueue;
import lib.android.net.volley.VolleyValues;
import lib.android.ui.message.SnackbarMessages;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Objects;

import javax.net.ssl.SSLContext;

/**
 * Custom {@link Application} to store application wide references.
 */
public final class MyApplication extends Application {
  static {
    // Allows vector drawables to be loaded from resources
    AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
  }
  /**
   * Set in onCreate and null before that, which getInstanceOrThrow turns into a
   * NullPointerException.
   */
  private static MyApplication instance;
  public static Context appContext;
  /**
   * Whether the user is logged in
   */
  public static boolean loggedInFlag;
  public static boolean sessionFlag;
  /**
   * Companion holder
   */
  public static final Companion companion = new Companion();
  /**
   * The same object as companion, reachable under both names.
   */
  public static final Companion Companion = companion;

  /**
   * Builds a new client on every call. It depends on Places.initialize at the end of onCreate
   * having already run.
   */
  public final PlacesClient createPlacesClient() {
    return Places.createClient(this);
  }

  public final void configureVolley() {
    RequestQueue requestQueue = RequestQueue.get();
    requestQueue.setRequestToken(AppPrefs.AppSession.getInstance().getRequestToken());
  }

  /**
   * Copies the current prefs value into a static boolean, which does not follow later prefs
   * changes until this method or setLoggedInFlag runs again.
   */
  public final void refreshLoggedInFlag() {
    loggedInFlag = AppPrefs.AppSession.getInstance().isLoggedIn();

  }

  @Override
  public void onCreate() {
    super.onCreate();
    instance = this;
    appContext = this.getApplicationContext();
    // Updates the security provider and prepares a TLSv1.2 context
    SSLContext sslContext;
    // Each of the four failures is only printed, and startup goes on to initialise the remaining
    // services.
    try {
      ProviderInstaller.installIfNeeded(this.getApplicationContext());
      sslContext = SSLContext.getInstance("TLSv1.2");
      sslContext.init(null, null, null);
      sslContext.createSSLEngine();
    } catch (GooglePlayServicesRepairableException e) {
      e.printStackTrace();
    } catch (GooglePlayServicesNotAvailableException e) {
      e.printStackTrace();
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    } catch (KeyManagementException e) {
      e.printStackTrace();
    }
    FirebaseApp.initializeApp(this);
    AppEventsLogger.activateApp(this);
    NetworkSetup.init(this);
    VolleyValues.get().setTimeout(40000);
    configureVolley();
    refreshLoggedInFlag();
    SnackbarMessages.getInstance().setCoordinatorLayoutId(R.id.id_coordinator_layout);
    // Uses the map key stored in session prefs, and must run before any Places client is created.
    Places.initialize(this.getApplicationContext(), AppPrefs.AppSession.getInstance().getMapKey());
  }

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    // MultiDex is installed here because attachBaseContext runs before onCreate, which then uses
    // classes from the secondary dex files.
    MultiDex.install(this);
  }

  /**
   * Companion to contain static references.
   */
  public static final class Companion {


    /**
     * Only reads the static instance, and throws a NullPointerException when called before
     * onCreate.
     */
    public final synchronized MyApplication getInstanceOrThrow() {
      MyApplication application = getInstance();
      Objects.requireNonNull(application);
      return application;
    }

    public final Context getAppContext() {
      return MyApplication.getAppContext();
    }

    public final MyApplication getInstance() {
      return MyApplication.getInstance();
    }

    public final boolean getLoggedInFlag() {
      return MyApplication.getLoggedInFlag();
    }

    public final boolean getSessionFlag() {
      return MyApplication.getSessionFlag();
    }

    public final void setAppContext(Context appContext) {
      MyApplication.setAppContext(appContext);
    }

    public final void setLoggedInFlag(boolean loggedInFlag) {
      MyApplication.setLoggedInFlag(loggedInFlag);
    }

    public final void setSessionFlag(boolean sessionFlag) {
      MyApplication.setSessionFlag(sessionFlag);
    }

    private Companion() {
    }
  }

  public static Context getAppContext(){return appContext;}


  public static void setAppContext(Context context){appContext = context;}

  public static boolean getLoggedInFlag(){return loggedInFlag;}

  public static void setLoggedInFlag(boolean flag){loggedInFlag = flag;}

  public static boolean getSessionFlag(){return sessionFlag;}

  public static void setSessionFlag(boolean flag){sessionFlag = flag;}

  public static MyApplication getInstance(){return instance;}

  public static MyApplication getInstanceOrThrow(){return companion.getInstanceOrThrow();}

  public static Context getStoredContext(){return appContext;}

  public final static void setStoredContext(Context context){appContext = context;}
}
