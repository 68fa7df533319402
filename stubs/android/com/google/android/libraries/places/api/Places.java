// Stand-in for the Places SDK class com.google.android.libraries.places.api.Places (it can't run here).
// Its clients answer from android.location.Geocoder (see GeocoderPlacesClient).
// Test hook (not in the real API): getGeocoder() gives the Geocoder the clients use, so a Robolectric test can
// give it addresses with shadowOf(Places.getGeocoder()).setFromLocation(...).
package com.google.android.libraries.places.api;

import android.content.Context;
import android.location.Geocoder;

import com.google.android.libraries.places.api.net.PlacesClient;

public final class Places {
    private static Geocoder geocoder;

    private Places() {
    }

    /** The key is kept by the real SDK for its web service; the device geocoder needs none. */
    public static synchronized void initialize(Context context, String apiKey) {
        geocoder = new Geocoder(context.getApplicationContext());
    }

    public static synchronized PlacesClient createClient(Context context) {
        if (geocoder == null) {
            throw new IllegalStateException("Places must be initialized first.");
        }
        return new GeocoderPlacesClient(geocoder);
    }

    /** Test hook: the Geocoder that the clients ask, or null before initialize. */
    public static synchronized Geocoder getGeocoder() {
        return geocoder;
    }
}
