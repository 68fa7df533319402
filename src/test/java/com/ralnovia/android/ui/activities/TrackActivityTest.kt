/*
 * Robolectric tests of the pre-race screen, TrackActivity, driven through the Rider helpers.
 * Rider.setUp signs in with location permissions granted and a stored location far from the
 * events. event() loads an EventModel through RaceRepository, open() starts the screen with it,
 * and feed() delivers GPS fixes through the LocationManager shadow. The tests check the distance
 * and accuracy readout, the gate on Start, the double tap whose first press ticks the terms, the
 * countdown, navigation, the terms dialog, server refusals and the background-location request.
 * Server replies arrive on real threads, so waits pump the main looper through waitFor.
 */
package com.ralnovia.android.ui.activities

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.View
import android.widget.TextView
import app.api.RaceRepository
import app.events.EventAdapter
import app.model.EventModel
import app.prefs.AppPrefs
import androidx.work.WorkManager
import com.ralnovia.android.R
import com.ralnovia.android.Support
import lib.android.net.volley.ErrorMessages
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowToast
import standin.server.StandInServer
import java.time.Duration

/** The race as a rider drives it: helpers shared by the race tests. */
object Rider {
    val app get() = RuntimeEnvironment.getApplication()!!

    /**
     * Moves the main looper's fake clock forward, running the timers and posted work that fall due
     * within that span; the countdown test uses it to skip nearly two hours.
     */
    fun run(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** Waits for [done] while the main looper's clock moves on in 100 ms steps (replies come back on real threads). */
    fun waitFor(done: () -> Boolean) = Support.waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); done() }

    /** Signs in with location allowed; the device is far from every event. */
    fun setUp() {
        Support.reset()
        Support.signIn()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE)
        // This stored point, about 28.70 N, lies far from the start points near 12.9 N used below,
        // so until a fix arrives the screen shows a distance in KM.
        AppPrefs.getInstance().setLocation(28.7041, 77.1025)
        // the race screen binds the tracking service for real
        System.setProperty("robolectric.bindRealServices", "true")
    }

    /** The event as the server shows it to this user (its details screen passes it on). */
    fun event(uid: String): EventModel {
        var event: EventModel? = null
        // loadDetails answers through the adapter's onEvent; waitUntil blocks until that callback
        // has set the event.
        RaceRepository.getInstance().loadDetails(uid, object : EventAdapter() {
            override fun onEvent(data: Any?) { event = data as EventModel }
        })
        Support.waitUntil { event != null }
        return event!!
    }

    /** A GPS fix, fed through Robolectric's location shadow 3 s after the last one. */
    fun feed(latitude: Double, longitude: Double, accuracy: Float = 8f, speed: Float = 5f, bearing: Float = 0f) {
        run(3)
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER).also {
            it.latitude = latitude; it.longitude = longitude; it.accuracy = accuracy; it.speed = speed; it.bearing = bearing
            // Both timestamps are taken after the 3 s advance, so each fix carries the current
            // wall-clock and elapsed-realtime values.
            it.time = System.currentTimeMillis(); it.elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
        // idle() runs the callbacks the simulated fix posted, so callers can read the updated
        // views straight away.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Waits for an ended race's upload (checkpoints, result, then its GPS points), so none of it reaches the next test's server. */
    fun waitForUpload() = waitFor { AppPrefs.getInstance().raceResult != null &&
        WorkManager.getInstance(app).getWorkInfosForUniqueWork("task_upload_location").get().all { it.state.isFinished } }

    fun open(event: EventModel) = Robolectric.buildActivity(TrackActivity::class.java,
        Intent(app, TrackActivity::class.java).putExtra("13", event)).setup().get()

    fun text(activity: android.app.Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** From the pre-race screen at the start point, Start (the first tap ticks the terms) up to the race screen's intent. */
    fun startRace(uid: String = "EV1001"): Intent {
        // The fix lands on the start point, then Start is tapped twice.
        val track = open(event(uid))
        feed(12.9716, 77.5946)
        track.findViewById<View>(R.id.id_button_start).performClick()
        track.findViewById<View>(R.id.id_button_start).performClick()
        // The intent is only peeked while waiting, so the wait doesn't consume it;
        // nextStartedActivity then takes it.
        waitFor { shadowOf(app).peekNextStartedActivity()?.component?.className == RaceActivity::class.java.name }
        return shadowOf(app).nextStartedActivity
    }
}

@RunWith(RobolectricTestRunner::class)
class TrackActivityTest {
    @Before
    fun setUp() = Rider.setUp()

    @Test
    fun atTheStartPointStartOpensTheRaceTheServerBuilt() {
        val track = Rider.open(Rider.event("EV1001"))
        // With no fix yet, the distance comes from the stored location and is shown in KM, and the
        // Start row stays hidden.
        assertEquals("City Clue Rally : Bib No. 101", Rider.text(track, R.id.id_text_title))
        assertEquals("60 kmph", Rider.text(track, R.id.id_text_speed))
        assertEquals("02:00:00", Rider.text(track, R.id.id_text_duration))
        assertEquals("Distance from you", Rider.text(track, R.id.id_text_distance_title))
        assertTrue(Rider.text(track, R.id.id_text_distance_remain).endsWith(" KM"))
        assertEquals(View.GONE, track.findViewById<View>(R.id.id_parent_button).visibility)
        // A fix on the start point with 8 m accuracy, within the 20 m limit shown, switches the
        // readout to accuracy and reveals Start.
        Rider.feed(12.9716, 77.5946, accuracy = 8f)
        assertEquals("Checking GPS accuracy(<=20)", Rider.text(track, R.id.id_text_distance_title))
        assertEquals("8 Meters", Rider.text(track, R.id.id_text_distance_remain))
        assertEquals("The race has started", Rider.text(track, R.id.id_text_message))
        assertEquals(View.VISIBLE, track.findViewById<View>(R.id.id_parent_button).visibility)
        // the reminder is spoken once, not restarted by each later fix
        Rider.feed(12.97165, 77.5946, accuracy = 8f)
        assertEquals(1, shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).spokenTextList.size)
        track.findViewById<View>(R.id.id_button_start).performClick()
        track.findViewById<View>(R.id.id_button_start).performClick()
        // After the double tap the screen finishes with RESULT_OK and starts the race screen.
        // AppPrefs then holds the 5 checkpoints the server built and the participation UID, and
        // the server has recorded a start for that participation.
        Rider.waitFor { track.isFinishing }
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(track).resultCode)
        val race = shadowOf(Rider.app).nextStartedActivity
        assertEquals(RaceActivity::class.java.name, race.component!!.className)
        assertEquals(5, AppPrefs.getInstance().raceModel!!.checkpoints.size)
        assertEquals("PU-1001-01", AppPrefs.getInstance().participationUid)
        val participation = JSONObject(StandInServer.state()).getJSONObject("participations").getJSONObject("PU-1001-01")
        assertTrue(participation.has("startedAt"))
    }

    @Test
    fun theStartPointWantsAGoodFixAndARefusalOrAnEndedSessionIsShown() {
        val track = Rider.open(Rider.event("EV1001"))
        // 30 m accuracy is above the 20 m limit, so Start stays hidden even this close to the
        // start point.
        Rider.feed(12.9718, 77.5946, accuracy = 30f)
        assertEquals("30 Meters", Rider.text(track, R.id.id_text_distance_remain))
        assertEquals("Reach the start point to start the race", Rider.text(track, R.id.id_text_message))
        assertEquals(View.GONE, track.findViewById<View>(R.id.id_parent_button).visibility)
        Rider.feed(12.9716, 77.5946, accuracy = 8f)
        // failNext makes only the next racestart call fail, with 400 and this message. The message
        // must reach a toast while Start stays visible and the progress bar is gone.
        StandInServer.failNext("/api/user/race/racestart", 1, 400, "This event has ended")
        val start = track.findViewById<View>(R.id.id_button_start)
        start.performClick()
        start.performClick()
        Rider.waitFor { ShadowToast.getTextOfLatestToast() == "This event has ended" }
        assertEquals(View.VISIBLE, start.visibility)
        assertEquals(View.GONE, track.findViewById<View>(R.id.id_progress_bar).visibility)
        // a race the server starts without checkpoints can't be run: shown as a failure, Start stays usable
        StandInServer.event("""{"UID":"EV1001","checkpoints":[]}""")
        // The terms were ticked by the earlier first tap, so from here a single tap starts the
        // race.
        start.performClick()
        Rider.waitFor { ShadowToast.getTextOfLatestToast() == ErrorMessages.getInstance().serverError }
        assertEquals(View.VISIBLE, start.visibility)
        // A 401 is handled as an ended session: the screen finishes, the sign-in screen opens and
        // the stored login is cleared.
        StandInServer.failNext("/api/user/race/racestart", 1, 401, "Your session has expired")
        start.performClick()
        Rider.waitFor { track.isFinishing }
        assertEquals(AccessAccountActivity::class.java.name, shadowOf(Rider.app).nextStartedActivity.component!!.className)
        assertFalse(AppPrefs.getInstance().isLoggedIn())
    }

    @Test
    fun beforeTheStartTheCountdownRunsAndNavigateAndTheTermsHelpGetThere() {
        val track = Rider.open(Rider.event("EV1002"))
        // EV1002 starts about two hours after opening, so the timer reads 01:59 and some seconds.
        assertTrue(Rider.text(track, R.id.id_text_race_timer).matches(Regex("01:59:\\d\\d")))
        Rider.feed(12.9352, 77.6245, accuracy = 8f)
        assertEquals("8 Meters", Rider.text(track, R.id.id_text_distance_remain))
        assertEquals("The race is about to start", Rider.text(track, R.id.id_text_message))
        track.findViewById<View>(R.id.id_button_navigate).performClick()
        // Navigate hands the start point's coordinates to a google.navigation URI.
        assertEquals("google.navigation:q=12.9352,77.6245", shadowOf(Rider.app).nextStartedActivity.dataString)
        track.findViewById<View>(R.id.id_text_terms).performClick()
        assertTrue(ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.contains("track you during the event"))
        // Skipping two hours less 40 s leaves under 40 s on the timer, for example 00:00:3x; in
        // this last stretch the timer is drawn in the error colour.
        Rider.run(2 * 60 * 60 - 40)
        assertTrue(Rider.text(track, R.id.id_text_race_timer).matches(Regex("00:00:[0-3]\\d")))
        assertEquals(track.getColor(R.color.colorErrorMessage), track.findViewById<TextView>(R.id.id_text_race_timer).currentTextColor)
        // Another 60 s passes the start time, so the message changes and Start appears without a
        // new fix.
        Rider.run(60)
        assertEquals("The race has started", Rider.text(track, R.id.id_text_message))
        assertEquals(View.VISIBLE, track.findViewById<View>(R.id.id_parent_button).visibility)
    }

    @Test
    fun withoutBackgroundLocationStartShowsThePolicyAsksAndSendsARefusalToTheSettings() {
        // Only background location is denied; the foreground permissions granted in setUp stay in
        // place.
        shadowOf(Rider.app).denyPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        val track = Rider.open(Rider.event("EV1001"))
        Rider.feed(12.9716, 77.5946)
        val start = track.findViewById<View>(R.id.id_button_start)
        start.performClick()
        start.performClick()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val request = shadowOf(track).lastRequestedPermission
        assertTrue(Manifest.permission.ACCESS_BACKGROUND_LOCATION in request.requestedPermissions)
        // A reply denying every requested permission sends the user to the app's details page in
        // Settings.
        val denied = IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED }
        track.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied)
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(Rider.app).nextStartedActivity.action)
        shadowOf(Rider.app).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        // IntArray defaults to zeros, and PERMISSION_GRANTED is 0, so this reply grants everything
        // and the start goes through to the race screen.
        track.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(denied.size))
        Rider.waitFor { track.isFinishing }
        assertEquals(RaceActivity::class.java.name, shadowOf(Rider.app).nextStartedActivity.component!!.className)
    }
}
