/*
 * Opens ExploreEventActivity for events fetched from the server and checks what the details screen
 * shows and which intents its buttons start. The AddressBook shadow replaces Geocoder with a
 * shared list of addresses that each test sets. The runAddressService helper takes the service the
 * screen started from the application's queue and runs its intent on the test thread. The explore
 * helper converts the getdetails JSON into an EventModel and passes it with its uid. Results from
 * child screens are fed back with receiveResult, to check when the screen closes and what it
 * returns.
 */
package com.ralnovia.android.ui.activities

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.location.Address
import android.location.Geocoder
import android.provider.CalendarContract
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.http.json.JsonConverter
import app.model.EventModel
import app.prefs.AppPrefs
import com.ralnovia.android.R
import com.ralnovia.android.Support
import com.ralnovia.android.services.get.GetAddressService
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
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.text.SimpleDateFormat
import java.util.Locale

/** The device's geocoder answering with the addresses a test gives (Robolectric's own geocoder answers per instance). */
@Implements(Geocoder::class)
class AddressBook {
    companion object {
        /**
         * Kept in the companion, so one list serves every Geocoder instance the app creates.
         */
        var addresses: List<Address> = emptyList()
    }

    /**
     * Reverse lookups ignore the coordinates and return up to max entries of the list.
     */
    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, max: Int): List<Address> = addresses.take(max)

    /**
     * Forward lookups match case-insensitively on the first address line: for example, "residency
     * road" finds the entry "12 Residency Road, …", and the matches go to the listener.
     */
    @Implementation
    fun getFromLocationName(name: String, max: Int, listener: Geocoder.GeocodeListener) =
        listener.onGeocode(addresses.filter { name.lowercase() in it.getAddressLine(0).lowercase() }.take(max))
}

/** Runs the address service the screen started, as the system would. */
internal fun runAddressService() =
    Robolectric.buildIntentService(GetAddressService::class.java, shadowOf(RuntimeEnvironment.getApplication()).nextStartedService).create().handleIntent()

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AddressBook::class])
class ExploreEventActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = freshStart()

    /** Opens the screen as the lists do: the event's row model and its uid. */
    private fun explore(uid: String): Activity {
        // The getdetails JSON is parsed into the row model, which is passed together with its uid.
        val model = JsonConverter.getInstance().fromJson(EventModel::class.java, racingApi("GET", "getdetails/$uid")) as EventModel
        return Robolectric.buildActivity(ExploreEventActivity::class.java,
            Intent(app, ExploreEventActivity::class.java).putExtra("13", model).putExtra("1", model.uid)).setup().get()
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun theDetailsShowTheEventTheDriveToItItsAddressAndItsCalendarDirectionsAndShareIntents() {
        Support.signIn()
        // The device location is set before the screen opens, so the screen can show the drive
        // distance and time to the event.
        AppPrefs.getInstance().setLocation(12.9716, 77.5946)
        AddressBook.addresses = listOf(Address(Locale.US).apply {
            setAddressLine(0, "12 Residency Road, Bengaluru, Karnataka 560025, India")
            postalCode = "560025"; locality = "Bengaluru"; adminArea = "Karnataka"; countryName = "India"
        })
        val explore = explore("EV1002")
        // The screen starts GetAddressService; running it resolves the address through
        // AddressBook.
        runAddressService()
        val pager = explore.findViewById<ViewPager>(R.id.id_view_pager)
        // Waits until the drive text is filled, the pager has a page and that page's image has
        // loaded as a bitmap.
        Support.waitUntil { explore.text(R.id.id_text_distance).isNotEmpty() && pager.childCount > 0 &&
            pager.getChildAt(0).findViewById<ImageView>(R.id.id_image).drawable is BitmapDrawable }
        assertEquals(1, pager.adapter!!.count)
        assertEquals("Hill Route Challenge", explore.text(R.id.id_text_title))
        assertEquals("Southern Trails", explore.text(R.id.id_text_organizer))
        assertEquals("03:00:00", explore.text(R.id.id_text_duration))
        assertEquals("40 mph", explore.text(R.id.id_text_speed_limit))
        assertEquals("1", explore.text(R.id.id_text_participated))
        assertEquals("/Out of 18 Users", explore.text(R.id.id_text_view_count))
        assertEquals("Registration: needs the organiser's approval", explore.text(R.id.id_text_confirmation))
        assertEquals("3.2 mi away takes 8 mins", explore.text(R.id.id_text_distance))
        assertEquals("An invitation route over the hills. Entries are approved by the organizer.", explore.text(R.id.id_text_description))
        // Reads the first chip of each of the three lists: classes, groups and category.
        assertEquals(listOf("Open", "Four wheeler", "Mixed"), listOf(R.id.id_recycler_view_classes, R.id.id_recycler_view_groups, R.id.id_recycler_view_category)
            .map { explore.findViewById<RecyclerView>(it).getChildAt(0).findViewById<TextView>(R.id.id_text).text.toString() })
        assertTrue(explore.text(R.id.id_text_address).startsWith("12 Residency Road"))
        // For EV1002 the registration awaits approval, so the bottom button reads Approval pending
        // and is disabled.
        assertEquals("Approval pending", explore.text(R.id.id_text_button_submit))
        assertFalse(explore.findViewById<View>(R.id.id_parent_button_submit).isEnabled)

        explore.findViewById<View>(R.id.id_parent_calendar).performClick()
        val calendar = shadowOf(explore).nextStartedActivityForResult.intent
        // The expected times are recomputed from the event. The start joins the first ten
        // characters of eventDate, its yyyy-MM-dd part, with eventTime. The end parses endDate
        // whole. Both use the device's default locale and zone.
        val stamp = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        val (start, end) = racingApi("GET", "getdetails/EV1002").let { JsonConverter.getInstance().fromJson(EventModel::class.java, it) as EventModel }
            .run { stamp.parse(eventDate!!.substring(0, 10) + " " + eventTime)!! to stamp.parse(endDate!!)!! }
        assertEquals(start.time, calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0))
        assertEquals(end.time, calendar.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0))
        assertEquals("Hill Route Challenge", calendar.getStringExtra(CalendarContract.Events.TITLE))
        // The start date and time fields show that start as the day of the month and a 12-hour
        // time.
        assertEquals(SimpleDateFormat("dd", Locale.getDefault()).format(start), explore.text(R.id.id_text_start_date))
        assertEquals(SimpleDateFormat("hh:mm a", Locale.getDefault()).format(start), explore.text(R.id.id_text_start_time))

        explore.findViewById<View>(R.id.id_text_directions).performClick()
        // Directions opens a geo URI that uses the event's coordinates as both the position and
        // the query.
        assertEquals("geo:12.9352,77.6245?q=12.9352,77.6245", shadowOf(explore).nextStartedActivity.dataString)
        // Share goes through a chooser whose inner intent's text includes the event title.
        shadowOf(explore).clickMenuItem(R.id.id_menu_share)
        val share = shadowOf(explore).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        assertTrue("Hill Route Challenge" in share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!)
    }

    @Test
    fun theBottomButtonRegistersOrGoesToTheStartAndTheirOkClosesTheScreenWithTheNewStatus() {
        Support.signIn()
        val open = explore("EV1003")
        // EV1003 is open to the signed-in user, so the button registers by opening
        // ParticipateActivity with the event model.
        assertEquals("Register", open.text(R.id.id_text_button_submit))
        open.findViewById<View>(R.id.id_parent_button_submit).performClick()
        val register = shadowOf(open).nextStartedActivityForResult
        assertEquals(ParticipateActivity::class.java.name, register.intent.component!!.className)
        assertEquals("EV1003", register.intent.getParcelableExtra<EventModel>("13")!!.uid)
        // the calendar's answer leaves the screen open
        open.findViewById<View>(R.id.id_parent_calendar).performClick()
        // An OK from the calendar screen is not taken as a registration, so the screen stays open.
        shadowOf(open).receiveResult(shadowOf(open).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent())
        assertFalse(open.isFinishing)
        // An OK from ParticipateActivity that carries the model closes the screen, which returns
        // OK and the model with status 2.
        shadowOf(open).receiveResult(register.intent, Activity.RESULT_OK, Intent().putExtra("13", register.intent.getParcelableExtra<EventModel>("13")))
        assertTrue(open.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(open).resultCode)
        assertEquals(2, shadowOf(open).resultIntent.getParcelableExtra<EventModel>("13")!!.status)

        val joined = explore("EV1001")
        // For EV1001, which the user has joined, the button opens TrackActivity instead.
        assertEquals("Go to start point", joined.text(R.id.id_text_button_submit))
        joined.findViewById<View>(R.id.id_parent_button_submit).performClick()
        val track = shadowOf(joined).nextStartedActivityForResult
        assertEquals(TrackActivity::class.java.name, track.intent.component!!.className)
        // the race screen takes over: the tracking screen answers OK without data
        shadowOf(joined).receiveResult(track.intent, Activity.RESULT_OK, null)
        assertTrue(joined.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(joined).resultCode)
    }
}
