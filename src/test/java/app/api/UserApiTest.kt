package app.api

import android.provider.Settings
import org.robolectric.RuntimeEnvironment
import app.events.EventAdapter
import app.prefs.PrefsManager
import com.ralnovia.android.Support
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.server.StandInServer

@RunWith(RobolectricTestRunner::class)
class UserApiTest {
    private val events = mutableListOf<Any?>()
    private val listener = object : EventAdapter() {
        override fun onEvent(data: Any?) { events += data }
        override fun onNamedEvent(data: Any?, eventId: String?) { events += "$data:$eventId" }
    }

    @Before
    fun setUp() = Support.reset()

    @Test
    fun registerDeviceStoresTheIdTheServerGives() {
        // With the device id that reset puts in place, registration gives the listener 1 and
        // stores a positive app id.
        UserApi().registerDevice(listener)
        Support.waitUntil { events.isNotEmpty() }
        assertEquals(listOf<Any?>(1), events)
        assertTrue(PrefsManager.getInstance().appId > 0)
    }

    @Test
    fun refusedRegistrationReachesTheListenerWithTheServersMessage() {
        // Clears ANDROID_ID, so the server refuses registration. The named event carries code 3
        // with the server's text, and the app id stays 0.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver,
            Settings.Secure.ANDROID_ID, null)
        UserApi().registerDevice(listener)
        Support.waitUntil { events.isNotEmpty() }
        assertEquals("3:mobileDeviceId is required", events.single())
        assertEquals(0, PrefsManager.getInstance().appId)
    }

    @Test
    fun checkAppUpdateGivesTheOptionalThenTheForcedStatus() {
        UserApi().checkAppUpdate(listener)
        Support.waitUntil { events.size == 1 }
        // Raises the server's minimum version to 60, so the second check reports 2 where the first
        // reported 1.
        StandInServer.settings("{\"minimumVersion\":60}")
        UserApi().checkAppUpdate(listener)
        Support.waitUntil { events.size == 2 }
        assertEquals(listOf<Any?>(1, 2), events)
    }
}
