// Stand-in for the Maps SDK class com.google.android.gms.maps.model.BitmapDescriptor (Play services maps can't run here).
// It keeps what the marker image is made from: the hue of a default marker.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }

    @Override
    public String toString() {
        return "BitmapDescriptor{hue=" + hue + "}";
    }
}
