/*
 * Exercises MapViewActivity on a tall screen, with the AddressBook shadow answering address
 * lookups and the Choreographer paused so that frames only run as waitFor steps time. setUp stores
 * a centre, signs in, grants fine location and waits until the list holds three events. The tests
 * then read the GoogleMap captured through getMapAsync, the bottom sheet's state and the list
 * rows. Camera moves are made with moveCamera, which stands for a drag. Address text appears only
 * after runAddressService, so a test first waits for the activity to start a service and then runs
 * it.
 */
package com.ralnovia.android.ui.activities

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.model.EventModel
import app.prefs.AppPrefs
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.ralnovia.android.R
import com.ralnovia.android.Support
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AddressBook::class], qualifiers = "h1800dp") // the three rows of the expanded list on screen
class MapViewActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var map: MapViewActivity
    /**
     * Set only inside the getMapAsync callback in setUp; every test reads markers and the camera
     * through it.
     */
    private lateinit var googleMap: GoogleMap
    /**
     * These are getters rather than stored values, so each read looks the view up again in the
     * current activity.
     */
    private val list get() = map.findViewById<RecyclerView>(R.id.id_recycler_view)
    private val sheet get() = BottomSheetBehavior.from(map.findViewById<View>(R.id.id_bottom_sheet))

    /** Opens the map as Home's map button does, at the place the app last stored, and waits for the first list. */
    @Before
    fun setUp() {
        freshStart()
        Support.signIn()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        AppPrefs.getInstance().setLocation(12.9716, 77.5946)
        AddressBook.addresses = listOf(place("Cubbon Park", "Kasturba Road, Bengaluru", 12.9763, 77.5929))
        ShadowChoreographer.setPaused(true) // the ripple repeats forever: frames run only as time is stepped
        map = Robolectric.buildActivity(MapViewActivity::class.java).setup().get()
        (map.supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync { googleMap = it }
        // Three adapter items mark the end of the first load around the stored centre; the tests
        // assume this order and count.
        waitFor { list.adapter!!.itemCount == 3 }
    }

    /** Runs the main looper in frame steps until [done] holds. */
    private fun waitFor(done: () -> Boolean) = Support.waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); done() }

    private fun markers() = googleMap.markers.map { it.title }
    private fun address() = map.findViewById<TextView>(R.id.id_text_address).text.toString()
    /**
     * Jumps straight to the point at zoom 15 without animation, so the camera's target equals the
     * given LatLng at once.
     */
    private fun dragTo(latitude: Double, longitude: Double) =
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.Builder().target(LatLng(latitude, longitude)).zoom(15f).build()))

    @Test
    fun theCameraLoadsNearbyEventsAsMarkersAndAListAndReloadsAfterMovingOverTenKilometres() {
        // The markers follow the order of the list loaded for the stored centre.
        assertEquals(listOf("City Clue Rally", "Hill Route Challenge", "Lake Night Trail"), markers())
        assertTrue(map.findViewById<View>(R.id.id_bottom_sheet).isShown)
        runAddressService()
        waitFor { address() == "Cubbon Park Kasturba Road Bengaluru" }
        // 5 km: the same list stays (a reload there would put the hill route first)
        dragTo(12.9352, 77.6245)
        // A started service shows that the activity has handled the camera move before the marker
        // order is read.
        waitFor { shadowOf(app).peekNextStartedService() != null }
        assertEquals("City Clue Rally", markers().first())
        // With no addresses left, the lookup yields nothing and the label shows its fallback text.
        AddressBook.addresses = emptyList()
        runAddressService()
        waitFor { address() == "Address not found" }
        // 12 km north: the events around the new centre replace the markers
        dragTo(13.0827, 77.5877)
        waitFor { markers().first() == "Lake Night Trail" }
        assertEquals(listOf("Lake Night Trail", "City Clue Rally", "Hill Route Challenge"), markers())
    }

    @Test
    fun aSearchedPlaceMovesTheCameraAndTheRecentreButtonReturnsToTheStoredPlace() {
        map.findViewById<View>(R.id.id_image_search).performClick()
        val opened = shadowOf(map).nextStartedActivityForResult
        val search = Robolectric.buildActivity(SearchActivity::class.java, opened.intent).setup().get()
        search.findViewById<EditText>(R.id.id_edit_search).setText("Cubbon")
        val rows = search.findViewById<RecyclerView>(R.id.id_recycler_view)
        waitFor { rows.childCount > 0 && !rows.isLayoutRequested }
        rows.getChildAt(0).performClick()
        // Robolectric does not pass one activity's result to another, so the search screen's code
        // and data are handed to the map by hand.
        shadowOf(map).receiveResult(opened.intent, shadowOf(search).resultCode, shadowOf(search).resultIntent)
        // LatLng equality compares both doubles exactly, so the camera must rest precisely on the
        // searched place.
        waitFor { googleMap.cameraPosition.target == LatLng(12.9763, 77.5929) }
        map.findViewById<View>(R.id.id_button_show_simple_map).performClick()
        // Recentre returns to the location stored in setUp, not to the searched place.
        waitFor { googleMap.cameraPosition.target == LatLng(12.9716, 77.5946) }
    }

    @Test
    fun theListTogglesItsRowsShareExploreAndRegisterAndCloseCollapsesItFirst() {
        map.findViewById<View>(R.id.id_button_show_list_map).performClick()
        // The tall-screen qualifier lets all three rows be laid out once the sheet is expanded.
        waitFor { sheet.state == BottomSheetBehavior.STATE_EXPANDED && list.childCount == 3 }
        assertEquals("Hide list", map.findViewById<TextView>(R.id.id_text_list).text)
        row(list, "Hill Route Challenge").findViewById<View>(R.id.id_parent_button_share).performClick()
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(map).nextStartedActivity.action)
        // Sharing collapses the list, which also flips the toggle label back.
        waitFor { sheet.state == BottomSheetBehavior.STATE_COLLAPSED }
        assertEquals("Show list", map.findViewById<TextView>(R.id.id_text_list).text)
        row(list, "Lake Night Trail").findViewById<View>(R.id.id_parent_button_explore).performClick()
        assertEquals(ExploreEventActivity::class.java.name, shadowOf(map).nextStartedActivityForResult.intent.component!!.className)
        row(list, "Lake Night Trail").findViewById<View>(R.id.id_parent_button_submit).performClick()
        val register = shadowOf(map).nextStartedActivityForResult
        assertEquals(ParticipateActivity::class.java.name, register.intent.component!!.className)
        // The chosen event travels as a Parcelable under the "13" extra; EV1003 belongs to the
        // Lake Night Trail row.
        assertEquals("EV1003", register.intent.getParcelableExtra<EventModel>("13")!!.uid)

        map.findViewById<View>(R.id.id_button_show_list_map).performClick()
        waitFor { sheet.state == BottomSheetBehavior.STATE_EXPANDED }
        // Close on an expanded sheet only collapses it, as the isFinishing check after the wait
        // shows.
        map.findViewById<View>(R.id.id_button_close_map).performClick()
        waitFor { sheet.state == BottomSheetBehavior.STATE_COLLAPSED }
        assertFalse(map.isFinishing)
        shadowOf(map).receiveResult(register.intent, Activity.RESULT_OK, Intent().putExtra("13", register.intent.getParcelableExtra<EventModel>("13")))
        // Only a RESULT_OK from the registration screen finishes the map, and the map passes
        // RESULT_OK on to its own caller.
        assertTrue(map.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(map).resultCode)
    }
}
