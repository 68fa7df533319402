/*
 * Follows the device location with the fused location provider and passes each fix to a
 * GeoLocationTracker; it also resolves a place id to coordinates. start() stores the activity,
 * mode and tracker, then calls startLocationRequest, which builds a LocationRequest from the mode
 * and checks the device location settings. Only a passed check leads on to startLocationUpdates,
 * which creates the client, replays the last known fix and registers locationCallback. Replayed
 * and live fixes alike go through processLocation. stop() unregisters the callback and reset()
 * drops the client, so the next start after a reset creates a new client.
 */
package com.ralnovia.android.utils;

import android.app.Activity;
import android.content.IntentSender;
import android.location.Location;
import android.os.Build;
import android.os.Looper;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;

import app.location.GeoLocationTracker;
import app.model.SearchModel;
import app.network.PermissionHelper;

import java.util.Collections;
import java.util.Iterator;
import java.util.Objects;

/**
 * Uses the Google fused client to track location updates and to resolve the coordinates
 * of a selected place.
 */
public final class LocationTracker {
    private int mode;
    /**
     * Gets fixes in batches on the main looper and hands each one, in order, to processLocation.
     */
    private LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            Iterator iterator = locationResult.getLocations().iterator();

            while (iterator.hasNext()) {
                Location location = (Location) iterator.next();
                LocationTracker.this.processLocation(location);
            }
        }
    };
    private LocationRequest locationRequest;
    private FusedLocationProviderClient fusedClient;
    private Activity activity;
    private boolean tracking;
    /**
     * Receives every fix; while it is null, fixes are dropped, not queued.
     */
    private GeoLocationTracker geoTracker;

    /**
     * Turns a Location into the tracker's arguments. Accuracy is rounded to whole metres, so 7.6
     * becomes 8 and 7.4 becomes 7. Bearing accuracy exists only from Android O, so older devices
     * pass 0.0 for it.
     */
    private final void processLocation(Location location) {
        LatLng pos = new LatLng(location.getLatitude(), location.getLongitude());
        GeoLocationTracker tracker;
        double speed;
        int accuracy;
        float bearing;
        float bearingAccuracy;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            tracker = this.geoTracker;
            if (tracker == null) {
                return;
            }

            speed = location.getSpeed();
            accuracy = Math.round(location.getAccuracy());
            bearing = location.getBearing();
            bearingAccuracy = location.getBearingAccuracyDegrees();
            tracker.onLocationChanged(pos, speed, accuracy, bearing, bearingAccuracy);
        } else {
            tracker = this.geoTracker;
            if (tracker == null) {
                return;
            }

            speed = location.getSpeed();
            accuracy = Math.round(location.getAccuracy());
            bearing = location.getBearing();
            bearingAccuracy = 0.0F;
            tracker.onLocationChanged(pos, speed, accuracy, bearing, bearingAccuracy);
        }

    }

    public final boolean isTracking() {
        return this.tracking;
    }

    public void startLocationUpdates() {
        // Both start paths use the same permission helper with request code 121. When it returns
        // false, nothing starts here.
        if (PermissionHelper.requestPermission(activity, 121)) {
            // Creating the client, setting tracking and replaying the last known location happen
            // only when no client exists yet, that is on the first start or after reset().
            if (this.fusedClient == null) {
                Activity currentActivity = this.activity;
                Objects.requireNonNull(currentActivity);
                this.fusedClient = LocationServices.getFusedLocationProviderClient(currentActivity);
                this.tracking = true;
                FusedLocationProviderClient client = this.fusedClient;
                if (client != null) {
                    Task lastLocationTask = client.getLastLocation();
                    if (lastLocationTask != null) {
                        Activity listenerActivity = this.activity;
                        Objects.requireNonNull(listenerActivity);
                        lastLocationTask.addOnSuccessListener(listenerActivity, new OnSuccessListener<Location>() {
                            @Override
                            public final void onSuccess(Location location) {
                                // getLastLocation can give null, for example when no fix has been
                                // recorded yet, so only a real location is passed on.
                                if (location != null) {
                                    LocationTracker.this.processLocation(location);
                                }

                            }
                        });
                    }
                }
            }

            FusedLocationProviderClient updatesClient = this.fusedClient;
            if (updatesClient != null) {
                // Registers the callback on every call, including repeat calls with an existing
                // client. It uses the request that startLocationRequest built, so start() must
                // have run before this.
                updatesClient.requestLocationUpdates(this.locationRequest, this.locationCallback, Looper.getMainLooper());
            }

        }
    }

    /**
     * Rebuilds the LocationRequest from mode on every start, then asks the settings client whether
     * the device settings can serve it.
     */
    private void startLocationRequest() {
        if (PermissionHelper.requestPermission(activity, 121)) {
            this.locationRequest = LocationRequest.create();
            LocationRequest currentRequest = this.locationRequest;
            if (currentRequest != null) {
                // mode 1 gives balanced power, 60000, 5.0F and 60000 in these four calls, and any
                // other mode gives high accuracy, 2000, 2.0F and 2000.
                currentRequest.setPriority(this.mode == 1 ? LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY : LocationRequest.PRIORITY_HIGH_ACCURACY);
            }

            currentRequest = this.locationRequest;
            if (currentRequest != null) {
                currentRequest.setInterval(this.mode == 1 ? 60000L : 2000L);
            }

            currentRequest = this.locationRequest;
            if (currentRequest != null) {
                currentRequest.setSmallestDisplacement(this.mode == 1 ? 5.0F : 2.0F);
            }

            currentRequest = this.locationRequest;
            if (currentRequest != null) {
                currentRequest.setFastestInterval(this.mode == 1 ? 60000L : 2000L);
            }

            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
            LocationRequest settingsLocationRequest = this.locationRequest;
            Objects.requireNonNull(settingsLocationRequest);
            builder.addLocationRequest(settingsLocationRequest);
            Activity clientActivity = this.activity;
            Objects.requireNonNull(clientActivity);
            SettingsClient client = LocationServices.getSettingsClient(clientActivity);
            LocationSettingsRequest request = builder.build();
            // The check runs asynchronously. Both listeners are bound to the activity, so the Task
            // drops them when the activity stops.
            Task task = client.checkLocationSettings(request);
            Activity listenerActivity = this.activity;
            Objects.requireNonNull(listenerActivity);
            task.addOnSuccessListener(listenerActivity, new OnSuccessListener<LocationSettingsResponse>() {
                @Override
                public final void onSuccess(LocationSettingsResponse response) {
                    // Location updates are started only from here, after the settings check has
                    // passed.
                    LocationTracker.this.startLocationUpdates();
                }
            });
            listenerActivity = this.activity;
            Objects.requireNonNull(listenerActivity);
            task.addOnFailureListener(listenerActivity, new OnFailureListener() {
                @Override
                public final void onFailure(Exception e) {
                    // Only RESOLUTION_REQUIRED is resolved, and its result returns to the activity's
                    // onActivityResult with request code 11. Other failures end the start
                    // silently.
                    if (((ApiException) e).getStatusCode() == CommonStatusCodes.RESOLUTION_REQUIRED) {
                        try {
                            ResolvableApiException resolvable = (ResolvableApiException) e;
                            resolvable.startResolutionForResult(LocationTracker.this.activity, 11);
                        } catch (IntentSender.SendIntentException ex) {
                            // the settings dialog could not be shown
                        }
                    }
                }
            });
        }

    }

    /**
     * Asks Places only for the LAT_LNG field of the place. placeId must not be null, and the
     * application must already be created, or getInstanceOrThrow throws. A failed fetch is
     * ignored, so geoLocationTracker hears nothing in that case.
     */
    public void fetchPlaceLocation(SearchModel placesModel, GeoLocationTracker geoLocationTracker) {
        FetchPlaceRequest request = FetchPlaceRequest.builder(Objects.requireNonNull(placesModel.getPlaceId()), Collections.singletonList(Place.Field.LAT_LNG)).build();
        MyApplication.companion.getInstanceOrThrow().createPlacesClient().fetchPlace(request).addOnSuccessListener(new PlaceFetchSuccessListener(placesModel, geoLocationTracker)).addOnFailureListener(PlaceFetchFailureListener.instance);
    }

    /**
     * Must be called before the other methods, because it sets the activity, mode and tracker that
     * they read.
     */
    public void start(Activity activity, int mode, GeoLocationTracker geoTracker) {
        this.mode = mode;
        this.geoTracker = geoTracker;
        this.activity = activity;
        startLocationRequest();
    }

    /**
     * Unregisters locationCallback but keeps the client. A restart without reset() therefore skips
     * the client setup and the last-location replay, and does not set tracking again.
     */
    public void stop() {
        tracking = false;
        FusedLocationProviderClient fusedClient = this.fusedClient;
        if (fusedClient != null) {
            fusedClient.removeLocationUpdates(this.locationCallback);
        }

    }

    /**
     * Removes no updates itself. Call stop() first so the old client's callback is unregistered
     * before the reference to that client is dropped.
     */
    public void reset() {
        this.tracking = false;
        this.fusedClient = null;
    }
}
