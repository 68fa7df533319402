package app.api

import app.model.DistanceModel
import com.ralnovia.android.Support
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RaceRepository2Test {
    private fun point(id: Int, second: Int, uploaded: Boolean = false) = DistanceModel(id, 12.97 + id / 1000.0, 77.59, 
        "2026-12-16 10:00:%02d".format(second), 30, 5, "0", "0", 0, 2, "", "", uploaded)

    @Test
    fun gpsPointsGoThroughRoomAndComeBackSortedThenClear() {
        val repository = RaceRepository2.getInstance()
        listOf(point(1, 10), point(2, 30, uploaded = true), point(3, 20), DistanceModel(4, 0.0, 0.0, "2026-12-16 10:00:40",
            0, 0, "0", "0", 0, 2, "", "", false)).forEach { repository.saveDistance(it) }
        Support.waitUntil { Support.offMain { repository.allDistances.size } == 3 }
        // newest first; rows without a position are left out
        assertEquals(listOf(2, 3, 1), Support.offMain { repository.allDistances.map { it.id } })
        val dao = com.ralnovia.android.jetpacks.room.DatabaseBuilder.getDatabase(
            org.robolectric.RuntimeEnvironment.getApplication()).distanceDao()
        assertEquals(setOf(1, 3), Support.offMain { dao.selectAllNotUploaded().map { it.id }.toSet() })
        repository.clear()
        Support.waitUntil { Support.offMain { repository.allDistances.isEmpty() } }
    }
}
