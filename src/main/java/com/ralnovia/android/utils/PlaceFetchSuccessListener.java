/*
 * Completes a place lookup started by LocationTracker.fetchPlaceLocation. It writes the fetched
 * coordinates onto the same SearchModel object that was passed in, then gives that model to the
 * GeoLocationTracker.
 */
package com.ralnovia.android.utils;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;

import app.location.GeoLocationTracker;
import app.model.SearchModel;
import app.network.NullChecks;

final class PlaceFetchSuccessListener implements OnSuccessListener<FetchPlaceResponse> {
    PlaceFetchSuccessListener(SearchModel placesModel, GeoLocationTracker geoLocationTracker) {
        this.placesModel = placesModel;
        this.geoTracker = geoLocationTracker;
    }


    @Override
    public final void onSuccess(FetchPlaceResponse response) {
        Place place = response.getPlace();
        // A place without coordinates ends the lookup with no callback. Latitude and longitude are
        // both set before the tracker is told.
        if (NullChecks.isNotNull(place.getLatLng())) {
            placesModel.setLongitude(place.getLatLng().longitude);
            placesModel.setLatitude(place.getLatLng().latitude);
            geoTracker.onLocationFetched(placesModel);
        }

    }

    final SearchModel placesModel;
    final GeoLocationTracker geoTracker;
}
