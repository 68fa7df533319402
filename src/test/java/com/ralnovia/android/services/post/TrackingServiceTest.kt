/*
 * Runs RaceActivity and its tracking on fixes and time supplied through Rider, and checks the
 * outcome in three places. These are the race model in AppPrefs, the checkpoints and GPS points
 * the server state holds per uid, and what the screen, notifications and speech show. The openRace
 * helper builds the screen from Rider.startRace() and calls Rider.run(1) before any fix. The
 * reported and points helpers return null until something has arrived for that uid.
 */
package com.ralnovia.android.services.post

import android.app.NotificationManager
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.work.WorkManager
import app.prefs.AppPrefs
import com.ralnovia.android.R
import com.ralnovia.android.Support
import com.ralnovia.android.jetpacks.room.DatabaseBuilder
import com.ralnovia.android.ui.activities.FinishActivity
import com.ralnovia.android.ui.activities.RaceActivity
import com.ralnovia.android.ui.activities.Rider
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech
import standin.server.StandInServer

@RunWith(RobolectricTestRunner::class)
class TrackingServiceTest {
    @Before
    fun setUp() = Rider.setUp()

    private fun openRace() = Robolectric.buildActivity(RaceActivity::class.java, Rider.startRace()).setup().also { Rider.run(1) }

    /** The checkpoints the server holds for the rider's race, by id, and the GPS points it was sent. */
    private fun reported(uid: String = "PU-1001-01") = JSONObject(StandInServer.state()).getJSONObject("raceData").optJSONObject(uid)
    private fun points(uid: String = "PU-1001-01") = JSONObject(StandInServer.state()).getJSONObject("locations").optJSONObject(uid)

    @Test
    fun theRaceStartsOnLeavingTheStartAndEndsAtTheFinishAfterTheCluesItNeeds() {
        // a thread dying of an uncaught exception would close the app on a device
        var crash: Throwable? = null
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        // Any thread dying of an uncaught exception is recorded here instead, and the final
        // assertion requires that none occurred across the whole race.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crash = e }
        openRace()
        // Neither the accuracy-60 fix nor the one at 12.97175 starts the race; the fix at 12.9722
        // does, and checkpoint 101 is then reported.
        Rider.feed(12.9730, 77.5946, accuracy = 60f)
        Rider.feed(12.97175, 77.5946)
        assertFalse(AppPrefs.getInstance().raceModel!!.isStarted)
        Rider.feed(12.9722, 77.5946)
        Rider.waitFor { reported()?.has("101") == true }
        assertTrue(AppPrefs.getInstance().raceModel!!.isStarted)
        // a clue with a heading: only a crossing in its direction counts
        Rider.feed(12.9761, 77.5973, bearing = 200f)
        Rider.feed(12.9762, 77.5973, bearing = 100f)
        Rider.waitFor { reported()!!.has("103") }
        assertEquals(100, reported()!!.getJSONObject("103").getInt("currentDirection"))
        // the finish counts only once every mandatory clue is done
        Rider.feed(12.9788, 77.6027)
        Rider.feed(12.9743, 77.5946)
        Rider.waitFor { reported()!!.has("102") }
        assertFalse(reported()!!.has("105"))
        // Returning to the finish now ends the race. FinishActivity opens, status becomes 3,
        // clueCount is 2, checkpoint 105 is reported and upload work is queued under
        // task_upload_race.
        Rider.feed(12.9788, 77.6027)
        Rider.waitFor { shadowOf(Rider.app).peekNextStartedActivity() != null }
        assertEquals(FinishActivity::class.java.name, shadowOf(Rider.app).nextStartedActivity.component!!.className)
        val ended = AppPrefs.getInstance().raceModel!!
        assertEquals(3, ended.status)
        assertTrue(ended.distanceCovered > 1.0)
        assertEquals(2, ended.clueCount)
        assertTrue(reported()!!.has("105"))
        assertTrue(WorkManager.getInstance(Rider.app).getWorkInfosByTag("task_upload_race").get().isNotEmpty())
        Rider.waitForUpload()
        Thread.setDefaultUncaughtExceptionHandler(handler)
        assertNull(crash)
    }

    @Test
    fun overTheLimitABreakIsCountedAndWarnedThenTheClockTimesOut() {
        val race = openRace().get()
        Rider.feed(12.9722, 77.5946)
        // A fix with speed 20 turns the speed text to the error colour straight away.
        Rider.feed(12.9730, 77.5946, speed = 20f)
        assertEquals(ContextCompat.getColor(race, R.color.colorErrorMessage), race.findViewById<android.widget.TextView>(R.id.id_text_speed).currentTextColor)
        Rider.run(2)
        Rider.feed(12.9743, 77.5946)
        Rider.waitFor { reported()?.has("102") == true }
        // After Rider.run(2) spent over the limit, checkpoint 102 carries overSpeedDuration 1, and
        // exactly one entry is added to breakdownTimeStamps.
        assertEquals(1, reported()!!.getJSONObject("102").getInt("overSpeedDuration"))
        Rider.run(1)
        assertEquals(1, AppPrefs.getInstance().raceModel!!.breakdownTimeStamps.size)
        assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).spokenTextList.count { it == "You are over the speed limit" } >= 2)
        // A count of 2 * 60 * 60 matches the two hours that the Time left text starts from; after
        // it, the clock reads Time is up and status is 4.
        Rider.run(2 * 60 * 60)
        assertEquals("Time is up", Rider.text(race, R.id.id_text_time))
        assertEquals(4, AppPrefs.getInstance().raceModel!!.status)
    }

    @Test
    fun aTeamMemberStartsAtOnceAndAwayFromTheScreenTheRaceGoesOnInANotification() {
        Support.signIn(email = "team@example.com", token = "token-team", name = "Tariq Team", mobile = "9876500001")
        val screen = openRace()
        // No start fix is fed: for a team member, checkpoint 101 for PU-1001-02 is reported as
        // soon as the screen opens.
        Rider.waitFor { reported("PU-1001-02")?.has("101") == true }
        // While the screen is paused, a fix updates notification 2 with the checkpoint count, time
        // left, speed and accuracy; resuming removes the notification.
        screen.pause()
        Rider.feed(12.9716, 77.5950)
        val notification = shadowOf(Rider.app.getSystemService(NotificationManager::class.java)).getNotification(2)
        assertEquals("Race in progress, checkpoints 0", notification.extras.getString(NotificationCompat.EXTRA_TITLE))
        assertTrue(notification.extras.getString(NotificationCompat.EXTRA_TEXT)!!.matches(Regex("Time left: 01:59:\\d\\d \\| Speed: 18 \\| Accuracy: 8")))
        screen.resume()
        assertNull(shadowOf(Rider.app.getSystemService(NotificationManager::class.java)).getNotification(2))
    }

    @Test
    fun everyFixIsStoredAndUploadedOnceForTheParticipation() {
        openRace()
        // Nine fixes are fed, each 0.0002 degrees of latitude apart, and the checks run once the
        // server holds at least six of them.
        for (i in 0..8) Rider.feed(12.9722 + i * 0.0002, 77.5946)
        Rider.waitFor { (points()?.length() ?: 0) >= 6 }
        // Room refuses queries on the main thread by default, so this read runs off the main
        // thread.
        val stored = Support.offMain { DatabaseBuilder.getDatabase(Rider.app).distanceDao().getAllSortedByTime() }
        val sent = points()!!
        // rows the server acknowledged are marked, so none is sent again (a row sent again would say it was uploaded)
        assertEquals(sent.length(), stored.count { it.isUploaded })
        for (row in stored.filter { it.isUploaded }) {
            assertEquals(row.latitude, sent.getJSONObject("${row.id}").getDouble("latitude"), 1e-9)
            // Each uploaded row must match the server's copy by id and latitude, and that copy
            // must have been sent with is_uploaded false.
            assertFalse(sent.getJSONObject("${row.id}").getBoolean("is_uploaded"))
        }
    }
}
