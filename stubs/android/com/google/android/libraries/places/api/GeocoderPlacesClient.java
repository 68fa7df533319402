// Part of the stand-in for the Places SDK (it can't run here): the PlacesClient that Places.createClient gives.
// Autocomplete asks android.location.Geocoder.getFromLocationName for up to 5 addresses; each address with
// coordinates becomes a prediction with a new place id, and fetchPlace answers for the ids that predictions gave
// (ids are shared by all clients of the process). The Geocoder answers on the calling thread; the task's
// listeners run as the play-services-tasks library runs them (main thread unless an executor is given).
package com.google.android.libraries.places.api;

import android.location.Address;
import android.location.Geocoder;
import android.os.Build;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class GeocoderPlacesClient implements PlacesClient {
    private static final int MAX_PREDICTIONS = 5;
    private static final Map<String, LatLng> PREDICTED_PLACES = new ConcurrentHashMap<>();

    private final Geocoder geocoder;

    GeocoderPlacesClient(Geocoder geocoder) {
        this.geocoder = geocoder;
    }

    @Override
    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
        final String query = request.getQuery() == null ? "" : request.getQuery();
        final TaskCompletionSource<FindAutocompletePredictionsResponse> source = new TaskCompletionSource<>();
        if (Build.VERSION.SDK_INT >= 33) {
            geocoder.getFromLocationName(query, MAX_PREDICTIONS, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> addresses) {
                    source.setResult(predictions(addresses, query));
                }

                @Override
                public void onError(String errorMessage) {
                    source.setException(new ApiException(new Status(CommonStatusCodes.NETWORK_ERROR, errorMessage)));
                }
            });
        } else {
            try {
                source.setResult(predictions(geocoder.getFromLocationName(query, MAX_PREDICTIONS), query));
            } catch (IOException e) {
                source.setException(new ApiException(new Status(CommonStatusCodes.NETWORK_ERROR, e.getMessage())));
            }
        }
        return source.getTask();
    }

    @Override
    public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
        LatLng latLng = PREDICTED_PLACES.get(request.getPlaceId());
        if (latLng == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.ERROR,
                    "NOT_FOUND: no place with id " + request.getPlaceId())));
        }
        boolean withLatLng = request.getPlaceFields().contains(Place.Field.LAT_LNG);
        return Tasks.forResult(FetchPlaceResponse.newInstance(new Place(withLatLng ? latLng : null)));
    }

    private static FindAutocompletePredictionsResponse predictions(List<Address> addresses, String query) {
        List<AutocompletePrediction> predictions = new ArrayList<>();
        if (addresses != null) {
            for (Address address : addresses) {
                if (!address.hasLatitude() || !address.hasLongitude()) {
                    continue;
                }
                // Each search gives fresh random ids, so one address gets a new id every time,
                // unlike the real service's stable place ids.
                String placeId = UUID.randomUUID().toString();
                PREDICTED_PLACES.put(placeId, new LatLng(address.getLatitude(), address.getLongitude()));
                String line = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
                String primary = address.getFeatureName() != null ? address.getFeatureName() : line;
                String secondary = line != null && !line.equals(primary) ? line : joinArea(address);
                predictions.add(new AutocompletePrediction(placeId, primary == null ? "" : primary, secondary, query));
            }
        }
        return FindAutocompletePredictionsResponse.newInstance(predictions);
    }

    private static String joinArea(Address address) {
        StringBuilder text = new StringBuilder();
        for (String part : new String[]{address.getLocality(), address.getAdminArea(), address.getCountryName()}) {
            if (part != null && !part.isEmpty()) {
                if (text.length() > 0) {
                    text.append(", ");
                }
                text.append(part);
            }
        }
        return text.toString();
    }
}
