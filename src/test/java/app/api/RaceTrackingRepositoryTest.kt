package app.api

import app.events.EventAdapter
import app.model.DistanceModel
import app.model.RaceTrackingModel
import com.ralnovia.android.Support
import com.ralnovia.android.jetpacks.room.DatabaseBuilder
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.server.StandInServer

@RunWith(RobolectricTestRunner::class)
class RaceTrackingRepositoryTest {
    /**
     * Builds a point whose latitude varies with its id and whose time is 10:00 plus second. For
     * example, point(3, 20) gives latitude 12.973 at 10:00:20.
     */
    private fun point(id: Int, second: Int, uploaded: Boolean = false) = DistanceModel(id, 12.97 + id / 1000.0, 77.59, 
        "2026-12-16 10:00:%02d".format(second), 30, 5, "0", "0", 0, 2, "", "", uploaded)
    private fun dao() = DatabaseBuilder.getDatabase(RuntimeEnvironment.getApplication()).distanceDao()

    @Test
    fun gpsPointsGoThroughRoomAndComeBackSortedThenClear() {
        val repository = RaceTrackingRepository.getInstance()
        // Point 4 sits at 0.0, 0.0 with the latest time, 10:00:40, so it would come first if it
        // were returned.
        listOf(point(1, 10), point(2, 30, uploaded = true), point(3, 20), DistanceModel(4, 0.0, 0.0, "2026-12-16 10:00:40",
            0, 0, "0", "0", 0, 2, "", "", false)).forEach { repository.saveDistance(it) }
        // Polls, running the main looper, until the three positioned rows can be read.
        Support.waitUntil { Support.offMain { repository.allDistances.size } == 3 }
        // newest first; rows without a position are left out
        assertEquals(listOf(2, 3, 1), Support.offMain { repository.allDistances.map { it.id } })
        val dao = dao()
        // Point 2 was saved as uploaded. Point 4, though saved with uploaded false, is not in the
        // batch either.
        assertEquals(setOf(1, 3), Support.offMain { dao.getNotUploadedBatch().map { it.id }.toSet() })
        repository.clearDistanceData()
        Support.waitUntil { Support.offMain { repository.allDistances.isEmpty() } }
    }

    @Test
    fun aFullBatchOfPointsTheServerRefusesStaysForLaterAndIsNotSentAgain() {
        Support.reset()
        Support.signIn()
        val dao = dao()
        // Inserts 100 rows straight through the DAO, with ids 1 to 100 and seconds wrapping at 60,
        // so id 61 gets 10:00:00 again.
        Support.offMain { dao.insert(*Array(100) { point(it + 1, it % 60) }) }
        // Makes the next request to the location endpoint fail with status 200 and an error text,
        // so the server refuses the batch rather than the connection failing.
        StandInServer.failNext("/api/user/race/update/location/v1", 1, 200, "Try again later")
        var done = false
        // Runs the upload on a separate thread while waitUntil keeps the main looper turning, and
        // flags when the call returns.
        Thread { RaceTrackingRepository.getInstance().uploadNotUploadedLocationData("PU-1001-01"); done = true }.start()
        Support.waitUntil { done }
        // The server holds no locations for the race, and all 100 rows are still unsent.
        assertFalse(JSONObject(StandInServer.state()).getJSONObject("locations").has("PU-1001-01"))
        assertEquals(100, Support.offMain { dao.getNotUploadedBatch().size })
    }

    @Test
    fun onlyCheckpointsTheServerTookAreMarkedUploaded() {
        Support.reset()
        Support.signIn()
        val repository = RaceTrackingRepository.getInstance()
        var race: RaceTrackingModel? = null
        var answers = 0
        val listener = object : EventAdapter() {
            override fun onEvent(o: Any?) { if (o is RaceTrackingModel) race = o else answers++ }
            override fun onNamedEvent(o: Any?, message: String?) { answers++ }
        }
        repository.startRace("PU-1001-01", listener)
        Support.waitUntil { race != null }
        // Destructuring needs the race from the server seed to have at least two checkpoints.
        val (first, second) = race!!.checkpoints
        first.isCompleted = true
        repository.postRaceData(race!!, listener)
        // the second checkpoint is completed while the first one's request is on its way
        second.isCompleted = true
        // Every listener answer other than the race itself counts once, so one answer means the
        // first postRaceData has finished.
        Support.waitUntil { answers == 1 }
        // Only the checkpoint completed before postRaceData was called is marked, so what gets
        // marked is fixed when the call is made.
        assertEquals(listOf(true, false), listOf(first.isResultUploaded, second.isResultUploaded))
        StandInServer.failNext("/api/user/race/racedata", 1, 200, "Try again later")
        // With the server refusing this request, the now-completed second checkpoint stays not
        // uploaded.
        repository.postRaceData(race!!, listener)
        Support.waitUntil { answers == 2 }
        assertFalse(second.isResultUploaded)
    }
}
