// Stand-in for the Play services location class com.google.android.gms.location.SettingsClient (it can't run here).
// checkLocationSettings asks android.location.LocationManager: it succeeds when location is on and a provider
// (other than "passive") is enabled; otherwise it fails with a ResolvableApiException (status code 6,
// RESOLUTION_REQUIRED) whose resolution opens the system's location settings screen. Under Robolectric a test
// switches providers with ShadowLocationManager.setProviderEnabled / setLocationEnabled.
package com.google.android.gms.location;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class SettingsClient {

    private final Context context;

    SettingsClient(Activity activity) {
        this.context = activity;
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> enabled = new ArrayList<>();
        boolean locationOn = Build.VERSION.SDK_INT < 28 || locationManager.isLocationEnabled();
        if (locationOn) {
            for (String provider : locationManager.getProviders(true)) {
                if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                    enabled.add(provider);
                }
            }
        }
        if (!enabled.isEmpty()) {
            return Tasks.forResult(new LocationSettingsResponse(enabled));
        }
        int flags = Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0;
        PendingIntent resolution = PendingIntent.getActivity(context, 0,
                new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), flags);
        return Tasks.forException(new ResolvableApiException(
                new Status(CommonStatusCodes.RESOLUTION_REQUIRED, "Location settings are not satisfied.", resolution)));
    }
}
