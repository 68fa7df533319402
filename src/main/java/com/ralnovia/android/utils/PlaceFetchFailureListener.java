/*
 * One shared failure listener for place lookups: a failed fetch leaves the SearchModel as it was
 * and tells no one.
 */
package com.ralnovia.android.utils;

import com.google.android.gms.tasks.OnFailureListener;

final class PlaceFetchFailureListener
    implements OnFailureListener {
    @Override
  public final void onFailure(Exception it) {
    //do nothing
  }
  public static final PlaceFetchFailureListener instance = new PlaceFetchFailureListener();
}
