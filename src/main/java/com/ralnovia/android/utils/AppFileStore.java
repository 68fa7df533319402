package com.ralnovia.android.utils;

import android.content.Context;

import java.io.File;

import h.y.c.h_2;

public final class AppFileStore {
  public static final AppFileStore INSTANCE = new AppFileStore();

  private AppFileStore() {
  }

  private final File getAppDir(Context context) {
    // The leading slash still resolves under the files directory.
    File appDir = new File(context.getFilesDir(), "/Virtual Marshal/");
    // Called every time so the folder exists; false for an existing folder is ignored.
    appDir.mkdirs();
    return appDir;
  }

  public final File getFile(Context context, String fileName) {
    h_2.d(context, "context");
    h_2.d(fileName, "fileName");
    return new File(getAppDir(context), fileName);
  }
}
