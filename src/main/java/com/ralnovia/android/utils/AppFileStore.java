/*
 * Resolves named files inside one subdirectory of the app's internal files directory, creating
 * that directory on each lookup if it is missing; only a path object is returned, and the file
 * itself is not created.
 */
package com.ralnovia.android.utils;

import android.content.Context;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

public final class AppFileStore {
  public static final AppFileStore INSTANCE = new AppFileStore();

  private AppFileStore() {
  }

  private static File getAppDir(Context context) {
    File appDir = new File(context.getFilesDir(), "/Virtual Marshal/");
    appDir.mkdirs();
    return appDir;
  }

  public static File getFile(Context context, String fileName) {
    Intrinsics.checkNotNullParameter(context, "context");
    Intrinsics.checkNotNullParameter(fileName, "fileName");
    return new File(getAppDir(context), fileName);
  }
}
