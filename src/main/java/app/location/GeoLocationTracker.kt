package app.location

import app.model.SearchModel
import com.google.android.gms.maps.model.LatLng

/**
 * Receives positions from LocationTracker and places resolved by PlaceFetchSuccessListener.
 * Override the method you need.
 */
abstract class GeoLocationTracker {

    open fun onLocationChanged(pos: LatLng, speed: Double, accuracy: Int, bearing: Float, bearingAccuracy: Float) {
    }

    open fun onLocationFetched(model: SearchModel) {
    }
}
