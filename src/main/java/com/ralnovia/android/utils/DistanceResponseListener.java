/*
 * Reads a Distance Matrix reply and reports its first route. It goes through the first element of
 * the first row and copies the distance value and text into count and title, and the duration
 * value and text into index and note, on a new ParcelItem. Every missing or non-OK level ends the
 * parse quietly, with no callback.
 */
package com.ralnovia.android.utils;

import app.model.ParcelItem;
import app.network.NullChecks;

import core.lib.net.callback.ResponseCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DistanceResponseListener extends ResponseCallback {
 final DistanceFetcher.DistanceCallback callback;

  DistanceResponseListener(DistanceFetcher.DistanceCallback callback){
     super();
     this.callback = callback;
  }



  @Override
  public void onResponse(Object response, String body) {
    super.onResponse(response, body);
    if (NullChecks.isNotNull(response)) {
      JSONObject jsonObject = (JSONObject)response;
      try {
        ResponseParser.Companion parser = ResponseParser.companion;
        //status
        if (parser.getInstance().hasValue(jsonObject, "status") && "OK".equals(jsonObject.getString("status"))) {
          //rows
          if (parser.getInstance().hasValue(jsonObject, "rows")) {
            JSONArray rowArray = jsonObject.getJSONArray("rows");
            // An empty rows array or an empty elements array ends here with no callback.
            if (rowArray.length() > 0) {
              JSONArray elements = rowArray.getJSONObject(0).getJSONArray("elements");
              if (elements.length()>0){
                JSONObject object = elements.getJSONObject(0);
                ParcelItem result = new ParcelItem();
                //distance
                if (parser.getInstance().hasValue(object, "distance")) {
                  JSONObject distanceObject = object.getJSONObject("distance");
                  //text
                  if (parser.getInstance().hasValue(distanceObject, "text")) {
                    // Only text is checked before value is read, so a distance without a value
                    // throws a JSONException. That exception is caught below and neither callback
                    // runs.
                    result.setCount(distanceObject.getInt("value"));
                    result.setTitle(distanceObject.getString("text"));
                  }
                }
                //duration
                if (parser.getInstance().hasValue(object, "duration")) {
                  JSONObject durationObject = object.getJSONObject("duration");
                  //text
                  if (parser.getInstance().hasValue(durationObject, "text")) {
                    result.setIndex(durationObject.getInt("value"));
                    result.setNote(durationObject.getString("text"));
                    // Both callbacks fire only when the duration text is present, and the
                    // direction text always comes first. Example: a distance text of 12.3 km and a
                    // duration text of 18 mins give <b>12.3 km</b> away takes <b>18 mins</b>. When
                    // the distance is absent, title stays unset in the text and in the result.
                    String instructions = "<b>" + result.getTitle() + "</b> away takes <b>" + result.getNote() + "</b>";
                    callback.onDirectionText(instructions);
                    callback.onDistanceResult(result);
                  }
                }
              }
            }
          }
        }
      } catch (JSONException e) {
        e.printStackTrace();

      }
    }
  }
}
