/*
 * Builds share-message strings for the app and for a single event by joining localized string
 * resources from the held Activity with the package name; the app text also ends with a fixed
 * store link after a blank line.
 */
package com.ralnovia.android.utils;

import android.app.Activity;

import app.model.EventModel;

import com.ralnovia.android.R;

import kotlin.jvm.internal.Intrinsics;

public final class ShareHelper {
  private final Activity activity;

  public ShareHelper(Activity activity) {
    Intrinsics.checkNotNullParameter(activity, "activity");
    this.activity = activity;
  }

  public final String getAppName() {
    return "Virtual Marshal";
  }

  public final String getAppShareText() {
    return this.activity.getString(R.string.string_data_share_description_start) + " " + this.activity
        .getString(R.string.string_app_name_caps) + this.activity
        .getString(R.string.string_data_share_description_end) + " " + this.activity
        .getPackageName() + "\n\nhttps://apps.apple.com/in/app/virtual-marshal/id1512776339";
  }

  public final String getModelShareText(EventModel model) {
    Intrinsics.checkNotNullParameter(model, "model");
    // Reads in order: description start, event name, the second-part string, event date,
    // description end, then the package name with no space before it.
    return this.activity.getString(R.string.string_data_share_description_start) + " " + model
        .getEventName() + " " + this.activity.getString(R.string.string_data_share_event_second) + " " + model
        .getEventDate() + " " + this.activity.getString(R.string.string_data_share_description_end) + this.activity
        .getPackageName();
  }
}
