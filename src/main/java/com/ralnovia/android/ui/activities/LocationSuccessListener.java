/*
 * Stores the latitude and longitude of a last-known location in AppPrefs through one shared
 * stateless instance, and ignores a null result, which means no location was available.
 */
package com.ralnovia.android.ui.activities;

import android.location.Location;

import com.google.android.gms.tasks.OnSuccessListener;

import app.prefs.AppPrefs;

final class LocationSuccessListener implements OnSuccessListener<Location> {
    public static final LocationSuccessListener INSTANCE = new LocationSuccessListener();

    @Override
    public final void onSuccess(Location location) {
        if (location != null) {
            AppPrefs dataHolder = AppPrefs.getInstance();
            dataHolder.updateLocation(location.getLatitude(), location.getLongitude());
        }
    }
}
