// Stand-in for the Places SDK interface com.google.android.libraries.places.api.net.PlacesClient (it can't run here).
// Places.createClient gives one that answers from android.location.Geocoder.
package com.google.android.libraries.places.api.net;

import com.google.android.gms.tasks.Task;

public interface PlacesClient {
    Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request);

    Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request);
}
