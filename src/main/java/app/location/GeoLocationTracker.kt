package app.location

import app.model.SearchModel
import com.google.android.gms.maps.model.LatLng

/**
 * Receives positions from LocationTracker and places resolved by PlaceFetchSuccessListener.
 * Override the method you need; the first of each pair hands on to the second.
 */
abstract class GeoLocationTracker {

    open fun onLocationUpdate(pos: LatLng, speed: Double, accuracy: Int, bearing: Float, bearingAccuracy: Float) {
        onLocationChanged(pos, speed, accuracy, bearing, bearingAccuracy)
    }

    open fun onLocationChanged(pos: LatLng, speed: Double, accuracy: Int, bearing: Float, bearingAccuracy: Float) {
    }

    open fun onPlaceLocation(model: SearchModel) {
        onLocationFetched(model)
    }

    open fun onLocationFetched(model: SearchModel) {
    }
}
