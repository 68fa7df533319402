package com.ralnovia.android.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.Objects;

/**
 * Helps getting device and OS information for api calls
 */
public final class DeviceInfo {

  /**
   * Returns the SDK Version / {@link Build.VERSION}
   * @return SDK Version as String
   */
  public final String getSdkVersionInfo() {
    String release = Build.VERSION.RELEASE;
    // Example: SDK_INT 30 and RELEASE "11" give "Android SDK: 30 (11)".
    return "Android SDK: " + Build.VERSION.SDK_INT + " (" + release + ')';
  }

  /**
   * Returns the android id / {@link Settings.Secure#ANDROID_ID}
   * @return android id as String
   */
  public final String getAndroidId() {
    // Throws NullPointerException if called before the application's onCreate has stored the
    // context.
    Context context = MyApplication.companion.getAppContext();
    Objects.requireNonNull(context);
    return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
  }

  /**
   * Returns the device manufacturer name, and model name / {@link Build}
   * @return  manufacturer and model name
   */
  public final String getDeviceModel() {
    String manufacture = Build.MANUFACTURER;
    String model = Build.MODEL;
    // Avoids repeating the brand: "Acme" with model "Acme X1" gives "Acme X1", and with "X1" also
    // gives "Acme X1". The check is case-sensitive.
    return model.startsWith(manufacture) ? model
        : manufacture + ' ' + model;
  }

  // The names the device registration reads these by.

  public final String getDeviceId() {
    return getAndroidId();
  }

  public final String getModelName() {
    return getDeviceModel();
  }

  public final String getOsVersion() {
    return getSdkVersionInfo();
  }
}
