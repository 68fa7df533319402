/*
 * Asks the Google Distance Matrix web service for the driving distance and duration between two
 * coordinates, and hands the parsed reply to a DistanceCallback through DistanceResponseListener.
 * Only one request is held at a time, because each new request cancels the one before it.
 */
package com.ralnovia.android.utils;

import app.model.ParcelItem;
import app.prefs.AppPrefs;

import core.lib.net.request.ApiRequest;
import lib.android.net.volley.RequestUtils;
import core.lib.net.queue.RequestQueue;

public final class DistanceFetcher {
  private ApiRequest request;

  /**
   * A unitSystem of 2 selects imperial units and any other value selects metric. The map key is
   * read from session prefs each time a URL is built.
   */
  private final String buildDistanceUrl(double sourceLat, double sourceLng, double targetLat, double targetLng, int unitSystem) {
    return   "https://maps.googleapis.com/maps/api/distancematrix/json?mode=driving"+
            "&origins=" +
             sourceLat + "," + sourceLng +
            "&destinations=" + targetLat + "," + targetLng +
            "&units=" + (unitSystem == 2 ? "imperial" : "metric") +
            "&key=" + AppPrefs.AppSession.getInstance().getMapKey();
  }

  public final void cancelRequest(){
    RequestUtils.cancel(request);
  }

  public final void requestDistance(double sourceLat, double sourceLng, double targetLat, double targetLng, int unitSystem, DistanceCallback callback) {
    // Cancels the previous request first, so a late reply from it cannot reach the callback after
    // a newer request has been made.
    RequestUtils.cancel(request);
    String url = buildDistanceUrl(sourceLat, sourceLng, targetLat, targetLng, unitSystem);
    request= new ApiRequest(url, new DistanceResponseListener(callback)
    );
    RequestQueue.get().addToRequestQueue(request);
  }

  public  interface DistanceCallback {
    void onDirectionText(String instructionsRaw);
    void onDistanceResult(ParcelItem result);
  }

}
