/*
 * Tests the home screen under Robolectric against StandInServer in a wide w960dp configuration.
 * Each test resets state with freshStart, signs in, sets a last-known GPS fix, builds HomeActivity
 * and waits for its two lists, "my events" and nearby events, by their title counts. racingApi
 * makes direct HTTP calls as another client of the same user, so server state can change without
 * going through the app. titles and row read a list's laid-out rows by title and are internal so
 * the other tests in the package can reuse them. The tests cover list order and refresh, empty
 * state and expired session, the permission policy, update dialogs, stored races and row actions.
 */
package com.ralnovia.android.ui.activities

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.api.RaceRepository
import app.model.EventModel
import app.model.RaceTrackingModel
import app.prefs.AppPrefs
import com.ralnovia.android.R
import com.ralnovia.android.Support
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import standin.server.StandInServer
import java.net.HttpURLConnection
import java.net.URL
import java.time.LocalDate

/** Calls the racing API as another client of this user would (e.g. joining an event from another device). */
internal fun racingApi(method: String, path: String, body: String? = null, token: String = "token-rider"): String =
    with(URL("https://api.racing.example/api/user/$path").openConnection() as HttpURLConnection) {
        // The connection acts for whichever user the bearer token names.
        requestMethod = method
        setRequestProperty("AppKey", "YOUR_APP_KEY")
        setRequestProperty("Authorization", "Bearer $token")
        // A body is sent only when given; doOutput enables writing it as JSON.
        if (body != null) {
            doOutput = true
            setRequestProperty("Content-Type", "application/json")
            outputStream.use { it.write(body.toByteArray()) }
        }
        // Any status other than 200 throws IllegalStateException naming the path and code, so a
        // failed setup call stops the test at once.
        check(responseCode == 200) { "$path: $responseCode" }
        // The whole reply is returned as UTF-8 text.
        inputStream.readBytes().decodeToString()
    }

/**
 * A fresh server and a fresh install, as a new process would have them: the test sandbox keeps the repository's
 * event lists from one test to the next.
 */
internal fun freshStart() {
    Support.reset()
    // Both lists are emptied so a home screen never shows a previous test's events before its own
    // load.
    RaceRepository.getInstance().run { nearbyEvents.value = emptyList(); userEvents.value = emptyList() }
}

/**
 * Only rows the RecyclerView has laid out are read, in display order.
 */
internal fun titles(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.id_text_title).text.toString() }

/**
 * first throws NoSuchElementException when no laid-out row has this title.
 */
internal fun row(list: RecyclerView, title: String): View = (0 until list.childCount).map { list.getChildAt(it) }
    .first { it.findViewById<TextView>(R.id.id_text_title).text == title }

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h800dp") // the three cards of "my events" side by side
class HomeActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = freshStart()

    /** The device's last fix; with [grant] the location permission the launcher asked for is held. */
    private fun deviceAt(latitude: Double, longitude: Double, grant: Boolean = true) {
        if (grant) shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // The fix is dated to the current time.
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).apply { this.latitude = latitude; this.longitude = longitude; time = System.currentTimeMillis() })
    }

    private fun home() = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
    private fun mine(home: Activity) = home.findViewById<RecyclerView>(R.id.id_recycler_view_pending)
    private fun nearby(home: Activity) = home.findViewById<RecyclerView>(R.id.id_recycler_view)
    /**
     * Both counts must match at the same moment, so a half-loaded screen keeps the wait going.
     */
    private fun loaded(home: Activity, mine: Int, nearby: Int) = Support.waitUntil { titles(mine(home)).size == mine && titles(nearby(home)).size == nearby }
    /**
     * The latest dialog counts as the update dialog only if it has the update title view;
     * otherwise this gives null.
     */
    private fun updateDialog() = ShadowDialog.getLatestDialog()?.takeIf { it.findViewById<View>(R.id.id_dialog_text_title) != null }

    @Test
    fun myEventsKeepGoToStartBeforePendingAndNearbyEventsComeNearestFirst() {
        Support.signIn()
        deviceAt(12.9716, 77.5946)
        val home = home()
        loaded(home, 2, 3)
        assertEquals(listOf("City Clue Rally", "Hill Route Challenge"), titles(mine(home)))
        // Within "my events", the event that is ready to start comes before the one awaiting
        // approval.
        assertEquals(listOf("Go to start", "Approval pending"), mine(home).let { l -> (0 until l.childCount).map { l.getChildAt(it).findViewById<TextView>(R.id.id_text_button_submit).text.toString() } })
        assertEquals(listOf("City Clue Rally", "Hill Route Challenge", "Lake Night Trail"), titles(nearby(home)))
        // The device fix is stored in prefs; a delta of 0 requires the exact value.
        assertEquals(12.9716, AppPrefs.getInstance().getLatitude(), 0.0)
        // joined from elsewhere; a pull to refresh shows it among the events to go to, before the pending one
        racingApi("POST", "participate", """{"crewId":1,"eventUID":"EV1003","reference":""}""")
        val swipe = home.findViewById<SwipeRefreshLayout>(R.id.id_swipe_refresh)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        loaded(home, 3, 3)
        // The newly joined event is placed among the startable ones, ahead of the pending one.
        assertEquals(listOf("City Clue Rally", "Lake Night Trail", "Hill Route Challenge"), titles(mine(home)))
    }

    @Test
    fun withNoEventsTheEmptyStateShowsAndAnExpiredSessionLogsOut() {
        // A user with no mobile number and no events.
        Support.signIn(email = "newbie@example.com", token = "token-newbie", name = "Nina New", mobile = null)
        deviceAt(51.5074, -0.1278)
        val home = home()
        // The empty view shows and the list of own events is hidden.
        Support.waitUntil { home.findViewById<View>(R.id.id_linear_inbox_empty).isShown && !mine(home).isShown }
        assertFalse(home.findViewById<View>(R.id.id_parent_vertical).isShown)

        // A token the server does not know; loading home with it finishes the screen, opens
        // AccessAccountActivity and logs out.
        Support.signIn(token = "token-unknown")
        val again = home()
        Support.waitUntil { again.isFinishing }
        assertEquals(AccessAccountActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
        assertFalse(AppPrefs.getInstance().isLoggedIn())
    }

    @Test
    fun withoutLocationPermissionThePolicyComesFirstThenTheRequest() {
        StandInServer.settings("""{"currentVersion":53}""")
        Support.signIn()
        deviceAt(12.9716, 77.5946, grant = false)
        val home = home()
        // The policy dialog is up right after setup, and no permission has been requested yet.
        val policy = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Location Permission Policy", policy.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
        assertNull(shadowOf(home).lastRequestedPermission)
        policy.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling lets the request posted by the positive button run.
        shadowOf(Looper.getMainLooper()).idle()
        val request = shadowOf(home).lastRequestedPermission
        assertTrue(Manifest.permission.ACCESS_FINE_LOCATION in request.requestedPermissions)
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        // Feeding the grant back is what lets both lists load.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        loaded(home, 2, 3)
    }

    @Test
    fun aForcedUpdateCannotBeDismissedAndItsButtonOpensTheStore() {
        StandInServer.settings("""{"minimumVersion":60}""")
        Support.signIn()
        deviceAt(12.9716, 77.5946)
        val home = home()
        Support.waitUntil { updateDialog()?.isShowing == true }
        val dialog = updateDialog()!!
        assertEquals("Update required", dialog.findViewById<TextView>(R.id.id_dialog_text_title).text)
        // The dismiss button is hidden, and neither back nor the submit button closes the dialog.
        assertFalse(dialog.findViewById<View>(R.id.id_button_dismiss).isShown)
        dialog.onBackPressed()
        dialog.findViewById<View>(R.id.id_button_submit).performClick()
        assertTrue(dialog.isShowing)
        // Submit opens the store's market page for the app's package.
        assertEquals("market://details?id=com.ralnovia.android", shadowOf(home).nextStartedActivity.dataString)
    }

    @Test
    fun anOptionalUpdateIsOfferedOnceADay() {
        Support.signIn()
        deviceAt(12.9716, 77.5946)
        home()
        Support.waitUntil { updateDialog()?.isShowing == true }
        val dialog = updateDialog()!!
        assertEquals("Update available", dialog.findViewById<TextView>(R.id.id_dialog_text_title).text)
        dialog.findViewById<View>(R.id.id_button_dismiss).performClick()
        assertFalse(dialog.isShowing)
        // Dismissing stores today's date, which is what suppresses the dialog for the rest of the
        // day.
        assertEquals(LocalDate.now().toString(), AppPrefs.getInstance().dialogUpdate)
        // the same day again: the check answers (its settings get stored) but no dialog comes
        StandInServer.settings("""{"accuracyThreshold":33}""")
        home()
        Support.waitUntil { AppPrefs.getInstance().savedAccuracyThreshold == 33 }
        assertTrue(updateDialog() === dialog)
    }

    @Test
    fun aStoredEndedRaceOpensTheFinishScreenAndARunningOneResumesWithItsKillIntervalClosed() {
        Support.signIn()
        deviceAt(12.9716, 77.5946)
        // An ended race (status 3) stored in prefs makes home open FinishActivity for a result.
        AppPrefs.getInstance().raceModel = RaceTrackingModel().apply { status = 3; raceEndTimeStamp = "2026-01-10 10:30:00" }
        val finish = shadowOf(home()).nextStartedActivityForResult
        assertEquals(FinishActivity::class.java.name, finish.intent.component!!.className)
        assertEquals(3, finish.intent.getParcelableExtra<RaceTrackingModel>("13")!!.status)

        // A running race (status 1) with an open kill interval opens RaceActivity. The interval is
        // closed first: its start moves into killedTimeStamps with today's end, in both the extra
        // and the stored model.
        AppPrefs.getInstance().raceModel = RaceTrackingModel().apply { status = 1; killStartTimeStamp = "2026-01-10 10:00:00" }
        val race = shadowOf(home()).nextStartedActivityForResult
        assertEquals(RaceActivity::class.java.name, race.intent.component!!.className)
        for (model in listOf(race.intent.getParcelableExtra<RaceTrackingModel>("13")!!, AppPrefs.getInstance().raceModel!!)) {
            assertNull(model.killStartTimeStamp)
            assertEquals("2026-01-10 10:00:00", model.killedTimeStamps.single().startTimeStamp)
            assertEquals(LocalDate.now().toString(), model.killedTimeStamps.single().endTimeStamp.substring(0, 10))
        }
    }

    @Test
    fun rowActionsOpenRegisterGoShareAndExploreAndAnOkResultReloadsBothLists() {
        Support.signIn()
        deviceAt(12.9716, 77.5946)
        val home = home()
        loaded(home, 2, 3)
        // Checks the request code, the screen and the event UID carried in "13".
        fun opened(requestCode: Int, screen: Class<*>, uid: String) = shadowOf(home).nextStartedActivityForResult.also {
            assertEquals(requestCode, it.requestCode)
            assertEquals(screen.name, it.intent.component!!.className)
            assertEquals(uid, it.intent.getParcelableExtra<EventModel>("13")!!.uid)
        }
        row(nearby(home), "Lake Night Trail").findViewById<View>(R.id.id_parent_button_submit).performClick()
        // Request codes: 2 to register, 3 to go to the start, 4 to explore. Explore also passes
        // the UID as "1".
        val register = opened(2, ParticipateActivity::class.java, "EV1003")
        row(mine(home), "City Clue Rally").findViewById<View>(R.id.id_parent_button_submit).performClick()
        opened(3, TrackActivity::class.java, "EV1001")
        row(nearby(home), "Lake Night Trail").findViewById<View>(R.id.id_parent_button_explore).performClick()
        assertEquals("EV1003", opened(4, ExploreEventActivity::class.java, "EV1003").intent.getStringExtra("1"))
        row(nearby(home), "Hill Route Challenge").findViewById<View>(R.id.id_parent_button_share).performClick()
        // Sharing starts a plain chooser, not an activity for a result.
        val chooser = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("Hill Route Challenge", chooser.getStringExtra(Intent.EXTRA_TITLE))
        assertTrue("Hill Route Challenge" in chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!)

        racingApi("POST", "participate", """{"crewId":1,"eventUID":"EV1003","reference":""}""")
        // An OK result from registering reloads both lists, and the event joined through the API
        // now shows under "my events".
        shadowOf(home).receiveResult(register.intent, Activity.RESULT_OK, Intent().putExtra("13", register.intent.getParcelableExtra<EventModel>("13")))
        loaded(home, 3, 3)
        assertTrue("Lake Night Trail" in titles(mine(home)))
    }
}
