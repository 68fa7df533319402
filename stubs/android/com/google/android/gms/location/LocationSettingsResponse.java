// Stand-in for the Play services location class com.google.android.gms.location.LocationSettingsResponse (it can't run here).
// SettingsClient answers with it when the device's location settings satisfy the request; it names the enabled providers.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LocationSettingsResponse {
    private final List<String> enabledProviders;

    LocationSettingsResponse(List<String> enabledProviders) {
        this.enabledProviders = Collections.unmodifiableList(new ArrayList<>(enabledProviders));
    }

    @Override
    public String toString() {
        return "LocationSettingsResponse{enabled providers=" + enabledProviders + "}";
    }
}
