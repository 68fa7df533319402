// Stand-in for the Play services location class com.google.android.gms.location.LocationCallback (it can't run here).
package com.google.android.gms.location;

public abstract class LocationCallback {
    public abstract void onLocationResult(LocationResult result);
}
