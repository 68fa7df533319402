/*
 * Drives the finish screen under Robolectric against StandInServer. Each test first builds a
 * finished race with finishedRace, which starts it through RaceTrackingRepository, fills in times,
 * checkpoints and an over-speed period, and stores it together with the participation UID. The
 * test then opens FinishActivity with that race in the "13" extra, either directly or while the
 * upload scheduled by ScheduleMessageWorker is still in flight. It checks the summary texts, the
 * server's result, the notification posted under id 1 and what StandInServer recorded. setUp must
 * run before finishedRace so that the race is created for the signed-in user.
 */
package com.ralnovia.android.ui.activities

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.api.RaceTrackingRepository
import app.events.EventAdapter
import app.model.DistanceModel
import app.model.EventModel
import app.model.RaceTrackingModel
import app.prefs.AppPrefs
import com.ralnovia.android.R
import com.ralnovia.android.Support
import com.ralnovia.android.services.post.ScheduleMessageWorker
import com.ralnovia.android.utils.AppFileStore
import core.lib.net.queue.RequestQueue
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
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
import org.robolectric.shadows.ShadowToast
import standin.server.StandInServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FinishActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val manager get() = app.getSystemService(NotificationManager::class.java)

    @Before
    fun setUp() {
        // Reset comes before sign-in, so the sign-in is not wiped and every test starts from the
        // same signed-in state.
        Support.reset()
        Support.signIn()
    }

    /** The race as the race screen leaves it: started on the server, start, two clues and the finish passed, stored. */
    private fun finishedRace(status: Int = 3, unit: Int = 1): RaceTrackingModel {
        // The event callback fills race; the wait below holds until it has, which is what makes
        // the later race!! non-null.
        var race: RaceTrackingModel? = null
        RaceTrackingRepository.getInstance().startRace("PU-1001-01", object : EventAdapter() {
            override fun onEvent(o: Any?) { race = o as RaceTrackingModel }
        })
        Support.waitUntil { race != null }
        return race!!.apply {
            // Start 09:30:00 and end 10:12:30 give the "00:42:30" time taken and the "09:30 AM" /
            // "10:12 AM" texts asserted in the summary test.
            raceStartTimeStamp = "2026-03-14 09:30:00"
            raceEndTimeStamp = "2026-03-14 10:12:30"
            // As asserted below, 3 shows "Race finished", 2 shows "Race aborted" and 4 shows "Time
            // is up".
            this.status = status
            // distanceUnit is written through reflection on EventModel's declared field: unit 1
            // shows "km"/"kmph" and unit 2 shows "Miles"/"mph" in the summary.
            EventModel::class.java.getDeclaredField("distanceUnit").apply { isAccessible = true }.setInt(eventModel, unit)
            distanceCovered = 1.25
            totalAverageSpeed = 18
            actualClueCount = 2
            // Every checkpoint except 104 is marked completed. The filtered index i gives a start
            // minute of 30+5i and an end minute of 35+5i, so i=0 ends at 09:35:00 and i=1 at
            // 09:40:00, the times shown in the first two clue rows.
            checkpoints.filter { it.checkPointId != 104 }.forEachIndexed { i, cp ->
                cp.isCompleted = true
                cp.startCheckPointId = if (i == 0) 0 else checkpoints[i - 1].checkPointId
                cp.startCheckPointTimeStamp = "2026-03-14 09:%02d:00".format(30 + i * 5)
                cp.endCheckPointTimeStamp = "2026-03-14 09:%02d:00".format(35 + i * 5)
                // This single over-speed period is what the server turns into overSpeedPenalty 10
                // and the screen shows as "-10".
                if (cp.checkPointId == 102) cp.overSpeedPeriod = 1
            }
            // The upload tests depend on this stored copy, because
            // ScheduleMessageWorker.scheduleRaceUpload receives only the application and not the
            // race.
            RaceTrackingRepository.getInstance().saveRaceLocally(this)
            AppPrefs.getInstance().setParticipationUid("PU-1001-01")
        }
    }

    /**
     * setup() takes the activity through create, start and resume, so the screen returned is
     * already laid out and showing the race passed as "13".
     */
    private fun open(race: RaceTrackingModel) =
        Robolectric.buildActivity(FinishActivity::class.java, Intent(app, FinishActivity::class.java).putExtra("13", race)).setup().get()

    /** Schedules the upload as the race's end does and opens the screen while it runs (replies held back unless [release]). */
    private fun uploading(race: RaceTrackingModel, release: Boolean = true): FinishActivity {
        // Stopping the queue holds the upload's request, so the "Uploading race data…"
        // notification can be awaited and the screen opened mid-upload.
        RequestQueue.getInstance().queue.stop()
        ScheduleMessageWorker.scheduleRaceUpload(app)
        Support.waitUntil { notified() == "Uploading race data…" }
        // With release false the caller restarts the queue itself, after checking the in-progress
        // state.
        return open(race).also { if (release) RequestQueue.getInstance().queue.start() }
    }

    /**
     * Id 1 is where the upload status is posted; this returns null once that notification is
     * cancelled, as the back test checks.
     */
    private fun notification(): Notification? = shadowOf(manager).getNotification(1)

    /**
     * Body text of that notification, or null when nothing is posted.
     */
    private fun notified() = notification()?.extras?.getCharSequence(Notification.EXTRA_TEXT)?.toString()

    private fun FinishActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * The bonus text stays empty until the result arrives, so a non-empty bonus means the result
     * is on screen.
     */
    private fun FinishActivity.resultShown() = text(R.id.id_text_bonus).isNotEmpty()

    private fun FinishActivity.tap(id: Int) = findViewById<View>(id).performClick()

    /**
     * Advances the main looper's clock by ms, running posted and delayed work that falls due in
     * that span.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Collects the texts of visible TextViews depth-first in child order. Hidden subtrees are
     * skipped, so only what is on screen counts.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView -> listOf(view.text.toString())
        else -> emptyList()
    }

    /**
     * Server-side state as JSON, used to check what the app actually sent.
     */
    private fun state() = JSONObject(StandInServer.state())

    @Test
    fun theSummaryShowsTheRaceInTheEventsUnit() {
        val finish = open(finishedRace())
        assertEquals(listOf("14-03-2026 09:30 AM", "14-03-2026 10:12 AM", "00:42:30", "2", "Race finished", "City Riders Club",
            "City Clue Rally : Bib No. 101", "1.25", "km", "18", "kmph"),
            listOf(R.id.id_text_start_time, R.id.id_text_end_time, R.id.id_text_time_taken, R.id.id_text_checkpoints,
                R.id.id_text_status, R.id.id_text_organizer, R.id.id_text_title, R.id.id_text_distance,
                R.id.id_text_distance_unit, R.id.id_text_speed, R.id.id_text_speed_unit).map { finish.text(it) })
        assertEquals(ContextCompat.getColor(app, R.color.colorRaceFinished), finish.findViewById<TextView>(R.id.id_text_status).currentTextColor)
        // Each clue row contributes its number, name and time in that order. take(6) is therefore
        // the first two rows, and entries 10 and 11 are the fourth row's name and time, where the
        // time falls back to the default string.
        val clues = texts(finish.findViewById(R.id.id_recycler_view))
        assertEquals(listOf("1.", "Start", "09:35:00", "2.", "Clock Tower", "09:40:00"), clues.take(6))
        assertEquals(listOf("Hidden Garden", finish.getString(R.string.string_value_by_default_time)), clues.subList(10, 12))

        // an aborted race in an event counted in miles (no bonus row), and a timed-out race
        val aborted = open(finishedRace(status = 2, unit = 2))
        assertEquals(listOf("Race aborted", "Miles", "mph"),
            listOf(R.id.id_text_status, R.id.id_text_distance_unit, R.id.id_text_speed_unit).map { aborted.text(it) })
        assertEquals(ContextCompat.getColor(app, R.color.colorRaceAbort), aborted.findViewById<TextView>(R.id.id_text_status).currentTextColor)
        // For an aborted race the whole bonus row is GONE, not just emptied.
        assertEquals(View.GONE, aborted.findViewById<View>(R.id.id_parent_bonus).visibility)
        assertEquals("Time is up", open(finishedRace(status = 4)).text(R.id.id_text_status))
    }

    @Test
    @Config(qualifiers = "xhdpi")
    fun theUploadTurnsIntoTheResultTheServerComputedWhichStaysAndIsListed() {
        val race = finishedRace()
        val finish = uploading(race, release = false)
        assertEquals("Uploading race data…", finish.text(R.id.id_text_message_desc))
        // Try again is hidden while uploading; the same button later carries "Finish and go home"
        // and opens the rating.
        assertEquals(View.GONE, finish.findViewById<View>(R.id.id_button_try_again).visibility)
        RequestQueue.getInstance().queue.start()
        Support.waitUntil { finish.resultShown() }
        assertEquals(listOf("+20", "-10", "Finish and go home"),
            listOf(R.id.id_text_bonus, R.id.id_text_speed_penalty, R.id.id_button_try_again).map { finish.text(it) })
        // After 3 s of looper time the result image is expected at its medium size; the xhdpi
        // qualifier fixes the pixel value that dimension resolves to.
        idle(3000)
        assertEquals(finish.resources.getDimensionPixelSize(R.dimen.dimen_icon_size_med),
            finish.findViewById<View>(R.id.id_image_result).layoutParams.height)
        // computed from what the server received: 3 checkpoints, bonus 20, one over-speed break
        val result = state().getJSONObject("participations").getJSONObject("PU-1001-01").getJSONObject("result")
        // The server's own figures match the screen: bonus 20 shows as "+20" and penalty 10 as
        // "-10".
        assertEquals(listOf(3, 20, 10, 310), listOf("checkpointCompleted", "bonus", "overSpeedPenalty", "totalScore").map { result.getInt(it) })
        // A fresh screen on the same race shows "+20" immediately, with no wait, so the result has
        // been kept.
        assertEquals("+20", open(race).text(R.id.id_text_bonus))
        val list = Robolectric.buildActivity(ResultActivity::class.java).setup().get()
        // The list fills asynchronously, so each poll idles 20 ms of looper time to let its
        // callbacks run.
        Support.waitUntil { idle(20); "City Clue Rally : Bib No. 101" in texts(list.window.decorView) }
    }

    @Test
    fun aFailedUploadShowsTryAgainWhichUploadsAgain() {
        // failNext makes the first call to racedata fail with 503 and this message, so the retry
        // below can get the normal reply.
        StandInServer.failNext("/api/user/race/racedata", 1, 503, "The race server is down")
        val finish = uploading(finishedRace())
        Support.waitUntil { ShadowToast.showedToast("The race server is down") }
        assertEquals(View.VISIBLE, finish.findViewById<View>(R.id.id_button_try_again).visibility)
        // Both the screen and the notification switch to the failure text.
        assertEquals(listOf("Uploading race data failed", "Uploading race data failed"), listOf(finish.text(R.id.id_text_message_desc), notified()))
        finish.tap(R.id.id_button_try_again)
        // The button hides as soon as it is tapped, before any reply arrives.
        assertEquals(View.GONE, finish.findViewById<View>(R.id.id_button_try_again).visibility)
        Support.waitUntil { finish.resultShown() }
        assertEquals("+20", finish.text(R.id.id_text_bonus))
    }

    @Test
    fun afterTheResultTheEventIsRatedAndTheScreenCloses() {
        val finish = uploading(finishedRace())
        Support.waitUntil { finish.resultShown() }
        // Once the result is shown, this button opens the rating dialog instead of uploading.
        finish.tap(R.id.id_button_try_again)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<RatingBar>(R.id.id_rating_bar).rating = 4f
        dialog.findViewById<EditText>(R.id.id_edit_review).setText("Well marked route")
        dialog.findViewById<View>(R.id.id_button_submit).performClick()
        Support.waitUntil { !dialog.isShowing }
        // 90 ms of looper time lets the delayed close run after the dialog goes away.
        idle(90)
        assertTrue(finish.isFinishing)
        // The review reaches the server with both UIDs, and the rating is read back as the string
        // "4".
        val review = state().getJSONArray("reviews").getJSONObject(0)
        assertEquals(listOf("EV1001", "PU-1001-01", "4", "Well marked route"),
            listOf("eventUID", "participantUID", "rating", "review").map { review.getString(it) })
    }

    @Test
    fun aRefusedRatingShowsTheServersMessageAndLaterResultsJustClose() {
        StandInServer.failNext("/api/user/race/review/create", 1, 503, "Reviews are closed")
        val race = finishedRace()
        val finish = uploading(race)
        Support.waitUntil { finish.resultShown() }
        finish.tap(R.id.id_button_try_again)
        val dialog = ShadowDialog.getLatestDialog()
        // Submitted without touching the rating or review fields.
        dialog.findViewById<View>(R.id.id_button_submit).performClick()
        Support.waitUntil { ShadowToast.showedToast("Reviews are closed") }
        // A refused review still closes the screen after the same delay.
        idle(90)
        assertTrue(finish.isFinishing)

        // reopened on the stored result, the button closes the screen without asking again
        val next = open(race)
        next.tap(R.id.id_button_try_again)
        idle(90)
        assertTrue(next.isFinishing)
        // The latest dialog is still the first one, so no second rating dialog was opened, and no
        // review was stored.
        assertEquals(dialog, ShadowDialog.getLatestDialog())
        assertEquals(0, state().getJSONArray("reviews").length())
    }

    @Test
    fun theRacesStoredPointsAreWrittenToTheLocationFile() {
        val race = finishedRace()
        // Two points with latitudes 12.9716 and 12.9743; i puts them at minutes 30 and 31.
        listOf(12.9716, 12.9743).forEachIndexed { i, lat ->
            RaceTrackingRepository.getInstance().saveDistance(DistanceModel(i + 1, lat, 77.5946, "2026-03-14 09:3$i:00", 30, 5, "0", "0", 0, 2, "", "", false))
        }
        // The count is read through Support.offMain, and both rows must be stored before the
        // screen opens.
        Support.waitUntil { Support.offMain { RaceTrackingRepository.getInstance().allDistances.size } == 2 }
        val finish = open(race)
        // The screen asks for permissions on opening. The test grants exactly what was asked and
        // feeds the grant back, after which the file is written.
        val request = shadowOf(finish).lastRequestedPermission
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        finish.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        val file = AppFileStore.getFile(app, "locationData.json")
        Support.waitUntil { file.length() > 0 }
        val content = JSONObject(file.readText())
        assertEquals("PU-1001-01", content.getString("participationUID"))
        val points = content.getJSONArray("locationData")
        // Sorted, so the order of points in the file does not matter.
        assertEquals(listOf(12.9716, 12.9743), (0 until 2).map { points.getJSONObject(it).getDouble("latitude") }.sorted())
        // raceData is a JSON string nested inside the file; its end time is the one finishedRace
        // set.
        assertEquals("2026-03-14 10:12:30", JSONObject(content.getString("raceData")).getString("raceEndTimeStamp"))
    }

    @Test
    fun theUploadIsNotifiedAndATapOpensTheStoredResult() {
        // The race is stored, but no screen is opened here.
        finishedRace()
        RequestQueue.getInstance().queue.stop()
        ScheduleMessageWorker.scheduleRaceUpload(app)
        Support.waitUntil { notified() == "Uploading race data…" }
        assertEquals("Race finished", notification()!!.extras.getCharSequence(Notification.EXTRA_TITLE))
        RequestQueue.getInstance().queue.start()
        Support.waitUntil { notified() == "Race data uploaded" }

        // The Intent wrapped by the notification's contentIntent starts the screen, as tapping the
        // notification would.
        val finish = Robolectric.buildActivity(FinishActivity::class.java, shadowOf(notification()!!.contentIntent).savedIntent).setup().get()
        assertEquals(listOf("+20", "City Clue Rally : Bib No. 101"), listOf(R.id.id_text_bonus, R.id.id_text_title).map { finish.text(it) })
        // The notification's channel must exist on the manager, not just be named.
        assertNotNull(manager.getNotificationChannel(notification()!!.channelId))
    }

    @Test
    fun backIsOnlyANoticeUntilTheResultThenItClearsTheRaceAndCloses() {
        val finish = open(finishedRace())
        // Before any result, back only shows the notice dialog and leaves the screen open.
        finish.onBackPressed()
        assertEquals(finish.getString(R.string.string_dialog_go_back_before_uploading_desc),
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.id_dialog_text).text.toString())
        assertFalse(finish.isFinishing)

        // Scheduled after the screen is open, with the queue running, so the result arrives on
        // this screen.
        ScheduleMessageWorker.scheduleRaceUpload(app)
        Support.waitUntil { finish.resultShown() && notification() != null }
        finish.onBackPressed()
        // After the result, back closes the screen, clears the stored race and result, and removes
        // the notification.
        assertTrue(finish.isFinishing)
        assertNull(AppPrefs.getInstance().raceModel)
        assertNull(AppPrefs.getInstance().raceResult)
        assertNull(notification())
    }
}
