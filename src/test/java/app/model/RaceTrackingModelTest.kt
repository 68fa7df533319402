/*
 * Checks that a RaceTrackingModel parsed from JSON keeps its emergency number, map URL and status
 * through writeToParcel and CREATOR.
 */
package app.model

import android.os.Parcel
import app.http.json.JsonConverter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RaceTrackingModelTest {
    @Test
    fun aRacePassedThroughAParcelKeepsItsEmergencyNumberAndMap() {
        val race = JsonConverter.getInstance().fromJson(RaceTrackingModel::class.java,
            """{"emergencyContactNumber":"9876500009","kmlUrl":"kml/EV1001.kml","status":1}""") as RaceTrackingModel
        // Rewinds to position 0 after writing, or createFromParcel would start reading at the end
        // of the data.
        val parcel = Parcel.obtain().apply { race.writeToParcel(this, 0); setDataPosition(0) }
        val copy = RaceTrackingModel.CREATOR.createFromParcel(parcel)
        assertEquals(listOf("9876500009", "kml/EV1001.kml", 1), listOf(copy.emergencyContactNumber, copy.kmlUrl, copy.status))
    }
}
