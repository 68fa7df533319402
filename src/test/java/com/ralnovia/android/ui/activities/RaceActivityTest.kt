/*
 * Checks RaceActivity through the Rider helpers, which prepare a race, feed locations and step the
 * looper; setUp builds the screen from Rider.startRace() and captures the GoogleMap. Markers
 * tagged with a CheckPoint are clues, untagged ones are route points, and a draggable marker is
 * the distance tool's pin. The tests drive the floating buttons, dialogs and popup, then read the
 * map, the on-screen texts and AppPrefs.
 */
package com.ralnovia.android.ui.activities

import android.content.Intent
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.model.CheckPoint
import app.prefs.AppPrefs
import app.sheets.ClueSheet
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.ralnovia.android.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class RaceActivityTest {
    private lateinit var race: RaceActivity
    private lateinit var map: GoogleMap

    @Before
    fun setUp() {
        Rider.setUp()
        race = Robolectric.buildActivity(RaceActivity::class.java, Rider.startRace()).setup().get()
        (race.supportFragmentManager.findFragmentById(R.id.id_map) as SupportMapFragment).getMapAsync { map = it }
        // One step lets the map callback assign map before any test reads it.
        Rider.run(1)
    }

    /**
     * Only markers tagged with a CheckPoint count as clues, which keeps out route points and the
     * distance pin.
     */
    private fun clueMarkers() = map.markers.filter { it.tag is CheckPoint }.map { it.title }

    private fun text(id: Int) = Rider.text(race, id)

    @Test
    fun theScreenFollowsTheServiceWithCluesRouteAndTheClueSheet() {
        Rider.waitFor { map.polylines.isNotEmpty() }
        // the route from the race's KML: its visible checkpoints and the line through them
        assertEquals(listOf("Start", "Clock Tower", "Old Bridge", "Finish"), map.markers.filter { it.tag == null }.map { it.title })
        // A speed of 10 m/s shows as 36, because 10 × 3.6 = 36 km/h; accuracy shows as a whole
        // number.
        Rider.feed(12.9722, 77.5946, accuracy = 12f, speed = 10f)
        // The last seconds digit is left open because time passes between the feed and the read.
        assertTrue(text(R.id.id_text_time).matches(Regex("01:59:5\\d")))
        assertEquals("36", text(R.id.id_text_speed))
        assertEquals("12", text(R.id.id_text_accuracy))
        assertEquals(listOf("Clock Tower", "Old Bridge"), clueMarkers())
        assertEquals("0", text(R.id.id_text_clue_count))
        // This fix sits near the Clock Tower, so reaching it raises the dialog with its name and a
        // time.
        Rider.feed(12.9743, 77.5946)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.findViewById<TextView>(R.id.id_dialog_text).text.matches(Regex("Clock Tower : +\\d\\d:\\d\\d:\\d\\d")))
        dialog.findViewById<View>(R.id.id_button_confirm).performClick()
        assertEquals("1", text(R.id.id_text_clue_count))
        // every mandatory clue done: the finish shows
        assertEquals(listOf("Clock Tower", "Old Bridge", "Finish"), clueMarkers())
        race.findViewById<View>(R.id.id_float_clues).performClick()
        Rider.run(1)
        val sheet = race.supportFragmentManager.findFragmentByTag(ClueSheet::class.java.simpleName) as ClueSheet
        assertEquals("1", sheet.requireView().findViewById<TextView>(R.id.id_text_clues_done).text.toString())
        val rows = sheet.requireView().findViewById<RecyclerView>(R.id.id_recycler_view)
        // Manual layout creates the child views, so getChildAt can reach every row.
        rows.measure(0, 0); rows.layout(0, 0, 1000, 2000)
        assertEquals(listOf("Start", "Clock Tower", "Old Bridge", "Finish"),
            (0 until rows.childCount).map { rows.getChildAt(it).findViewById<TextView>(R.id.id_text_name).text.toString() })
        // Row 2 is Old Bridge; tapping it moves the camera there and dismisses the sheet.
        rows.getChildAt(2).performClick()
        Rider.run(3)
        assertEquals(LatLng(12.9761, 77.5973), map.cameraPosition.target)
        // Either state is accepted, because the dismissal may still be in progress or may already
        // be complete.
        assertTrue(sheet.isRemoving || !sheet.isAdded)
    }

    @Test
    fun theCluesButtonWaitsForTheTrackingService() {
        // Built with create() alone, so none of the later lifecycle steps that setup() runs take
        // place, and the clue button opens no sheet.
        val unbound = Robolectric.buildActivity(RaceActivity::class.java, race.intent).create().get()
        unbound.findViewById<View>(R.id.id_float_clues).performClick()
        assertTrue(unbound.supportFragmentManager.fragments.none { it is ClueSheet })
    }

    @Test
    fun sosDistanceToolLayersRecentreAndAbort() {
        Rider.feed(12.9722, 77.5946)
        race.findViewById<View>(R.id.id_float_sos).performClick()
        assertEquals(Intent.ACTION_DIAL, shadowOf(Rider.app).nextStartedActivity.action)
        race.findViewById<View>(R.id.id_float_drag).performClick()
        val hang = map.markers.single { it.isDraggable }
        // Moving the pin 0.009° north is about 1.0 km, because a degree of latitude is about 111
        // km; the distance message below reflects this.
        map.dragMarker(hang, LatLng(12.9812, 77.5946))
        Rider.waitFor { text(R.id.id_text_view_overlay_lower_message).endsWith("away takes 2 mins") }
        assertTrue(text(R.id.id_text_view_overlay_lower_message).startsWith("1.0 km"))
        // Back first removes the distance pin rather than leaving the screen.
        race.onBackPressed()
        assertTrue(map.markers.none { it.isDraggable })

        race.findViewById<View>(R.id.id_float_map_layer).performClick()
        val menu = ShadowDialog.getLatestDialog() as AlertDialog
        // Item 0 opens the map type popup.
        shadowOf(menu.listView).performItemClick(0)
        val popup = shadowOf(Rider.app).latestPopupWindow!!
        popup.contentView.findViewById<RadioButton>(R.id.id_radio_button_satellite).performClick()
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.mapType)

        Rider.run(3)
        race.findViewById<View>(R.id.id_float_center_map).performClick()
        Rider.run(3)
        // Recentre returns the camera to the last fed location.
        assertEquals(LatLng(12.9722, 77.5946), map.cameraPosition.target)

        race.onBackPressed()
        // Back now opens the race menu; item 2 and then the cancel button end the race, which
        // starts FinishActivity and stores status 2.
        shadowOf((ShadowDialog.getLatestDialog() as AlertDialog).listView).performItemClick(2)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.id_button_cancel).performClick()
        Rider.waitFor { shadowOf(Rider.app).peekNextStartedActivity() != null }
        assertEquals(FinishActivity::class.java.name, shadowOf(Rider.app).nextStartedActivity.component!!.className)
        assertEquals(2, AppPrefs.getInstance().raceModel!!.status)
        // Waits for the ended race to be uploaded before the test finishes.
        Rider.waitForUpload()
    }
}
