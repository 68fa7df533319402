// Stand-in for the Maps SDK interface com.google.android.gms.maps.OnMapReadyCallback (Play services maps can't run here).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
