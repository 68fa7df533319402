/*
 * Checks GetAddressService when reverse geocoding fails. The UnreachableGeocoder shadow makes
 * every Geocoder.getFromLocation call throw IOException. The test starts the service with a
 * coordinate and a ResultReceiver in its intent, then expects exactly one reply, with result code
 * 0.
 */
package com.ralnovia.android.services.get

import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.os.Bundle
import android.os.ResultReceiver
import app.model.AddressModel
import com.ralnovia.android.Support
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [GetAddressServiceTest.UnreachableGeocoder::class])
class GetAddressServiceTest {
    /** The device's geocoder when its service can't be reached (no network). */
    @Implements(Geocoder::class)
    class UnreachableGeocoder {
        @Implementation
        fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> = throw IOException("Service not Available")
    }

    @Test
    fun aLookupTheGeocoderCannotServeRepliesThatNoAddressCameBack() {
        val replies = mutableListOf<Int>()
        // A null handler makes ResultReceiver call onReceiveResult on whichever thread calls send,
        // so replies fills from the service's own thread without any looper.
        val receiver = object : ResultReceiver(null) {
            override fun onReceiveResult(resultCode: Int, resultData: Bundle?) { replies += resultCode }
        }
        Robolectric.buildService(GetAddressService::class.java, Intent(RuntimeEnvironment.getApplication(), GetAddressService::class.java)
            .putExtra("13", AddressModel(null, null, null, null, null, null, 12.9716, 77.5946)).putExtra("15", receiver)).create().startCommand(0, 1)
        // Polls for up to 5000 ms, because the reply may come from another thread after
        // startCommand has returned.
        Support.waitUntil(5_000) { replies.isNotEmpty() }
        assertEquals(listOf(0), replies)
    }
}
