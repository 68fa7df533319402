// Stand-in for the Maps SDK class com.google.android.gms.maps.CameraUpdate (Play services maps can't run here).
// It carries the camera position that GoogleMap.moveCamera/animateCamera apply.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
