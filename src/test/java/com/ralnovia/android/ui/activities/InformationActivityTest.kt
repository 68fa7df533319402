/*
 * Tests the profile screen, InformationActivity, under Robolectric against StandInServer. It is
 * opened either after sign-in or with extra "14" set, fills in name, email, number and country
 * code, validates them on save, sends the profile and then starts HomeActivity. A Geocoder shadow
 * answers every address lookup with the place the test sets, so GetAddressService can be run by
 * hand and its upload read back from the server state. save clicks Save, then advances the main
 * looper in 100 ms steps until another activity is started.
 */
package com.ralnovia.android.ui.activities

import android.app.Activity
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.events.EventAdapter
import app.model.UserProfileModel
import app.sheets.CountrySheet
import app.viewmodel.UserViewModel
import app.prefs.AppPrefs
import app.prefs.PrefsManager
import com.google.android.gms.auth.api.credentials.Credential
import com.ralnovia.android.R
import com.ralnovia.android.Support
import com.ralnovia.android.services.get.GetAddressService
import org.json.JSONObject
import org.junit.Assert.assertEquals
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
import org.robolectric.shadows.ShadowToast
import standin.server.StandInServer
import java.time.Duration
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [InformationActivityTest.KnownPlaceGeocoder::class])
class InformationActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /** The device's geocoder, answering with [place] (Robolectric's own answers per instance only). */
    @Implements(Geocoder::class)
    class KnownPlaceGeocoder {
        // Ignores the coordinates and returns place, if set, capped at maxResults; otherwise it
        // returns an empty list.
        @Implementation
        fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> = listOfNotNull(place).take(maxResults)

        // Shared across instances and tests, so setUp clears it.
        companion object { var place: Address? = null }
    }

    @Before
    fun setUp() {
        Support.reset()
        KnownPlaceGeocoder.place = null
    }

    /**
     * Reads the user record by email from the server state, to check what was actually stored.
     */
    private fun user(email: String = "rider@example.com") = JSONObject(StandInServer.state()).getJSONObject("users").getJSONObject(email)
    /**
     * Without fromDrawer the "14" extra is absent altogether, not false.
     */
    private fun open(fromDrawer: Boolean) = Robolectric.buildActivity(InformationActivity::class.java,
        Intent(app, InformationActivity::class.java).apply { if (fromDrawer) putExtra("14", true) }).setup().get()
    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** Saves and lets the reply and the 90 ms hand-over run; returns the screen opened next. */
    private fun save(info: Activity): Intent {
        info.findViewById<View>(R.id.id_button_save).performClick()
        // Each poll advances the looper by 100 ms so the reply and the 90 ms hand-over can both
        // run.
        Support.waitUntil(5_000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            shadowOf(app).peekNextStartedActivity() != null
        }
        // nextStartedActivity consumes the entry, unlike the peek used in the wait.
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun aNewUserCompletesTheProfileTheServerStoresItAndHomeOpens() {
        // A user with no mobile number, who must complete the profile.
        Support.signIn("newbie@example.com", "token-newbie", "Nina New", null)
        AppPrefs.getInstance().setLocation(12.9716, 77.5946)
        val info = open(fromDrawer = false)
        assertEquals("Nina New", text(info, R.id.id_edit_name))
        assertEquals("newbie@example.com", text(info, R.id.id_text_email))
        assertEquals("", text(info, R.id.id_edit_number))
        // "+91" is the preset code when no number is stored.
        assertEquals("+91", text(info, R.id.id_text_country_code))
        info.findViewById<EditText>(R.id.id_edit_number).setText("9876500002")

        assertEquals(HomeActivity::class.java.name, save(info).component!!.className)
        assertTrue(info.isFinishing)
        assertEquals("9876500002", user("newbie@example.com").getString("mobileNumber"))
        assertEquals("9876500002", AppPrefs.getInstance().mobileNumber)
        // the next login finds the profile complete
        var status: Any? = null
        UserViewModel().login(UserProfileModel().apply { email = "newbie@example.com"; name = "Nina New" },
            "google-id-token", 1, object : EventAdapter() { override fun onEvent(data: Any?) { status = data } })
        // The callback sets status from another login; status 1 is asserted once it arrives.
        Support.waitUntil { status != null }
        assertEquals(1, status)
    }

    @Test
    fun nameAndNumberAreCheckedAndTheCountrySheetSetsTheCode() {
        Support.signIn()
        val info = open(fromDrawer = true)
        assertEquals("+91", text(info, R.id.id_text_country_code))
        val name = info.findViewById<EditText>(R.id.id_edit_name)
        val number = info.findViewById<EditText>(R.id.id_edit_number)
        // Sets both fields, presses Save and returns the texts of the visible errors, name error
        // first.
        fun errorsAfterSave(n: String, m: String): List<String> {
            name.setText(n); number.setText(m)
            info.findViewById<View>(R.id.id_button_save).performClick()
            return listOf(R.id.id_text_error_name, R.id.id_text_error_number)
                .map { info.findViewById<TextView>(it) }.filter { it.visibility == View.VISIBLE }.map { it.text.toString() }
        }
        assertEquals(listOf("This field can't be empty"), errorsAfterSave("", "9876543210"))
        assertEquals(listOf("Please enter minimum 3 Characters."), errorsAfterSave("As", "9876543210"))
        // The 11-digit "09876543210" is reported for its leading zero, not its length.
        assertEquals(listOf("Enter the number without a leading zero"), errorsAfterSave("Asha", "09876543210"))
        assertEquals(listOf("The mobile number must have 10 digits"), errorsAfterSave("Asha", "98765"))
        assertEquals(listOf("The mobile number should start with 6, 7, 8 or 9"), errorsAfterSave("Asha", "5876543210"))
        // None of the failed saves changed the stored name.
        assertEquals("Asha Rider", user().getString("name"))

        info.findViewById<View>(R.id.id_text_country_code).performClick()
        // Idling attaches the sheet fragment so it can be found.
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = info.supportFragmentManager.fragments.filterIsInstance<CountrySheet>().single()
        val list = sheet.requireView().findViewById<RecyclerView>(R.id.id_recycler_view)
        Support.waitUntil { list.adapter!!.itemCount == 7 }
        sheet.requireView().findViewById<EditText>(R.id.id_edit_search).setText("united")
        // The list has no window, so it is laid out by hand before its rows can be read.
        val rows = layOut(list)
        assertEquals(listOf("+1", "+44", "+971"), rows.map { it.findViewById<TextView>(R.id.id_text_code).text.toString() })
        rows[0].performClick()
        assertEquals("+1", text(info, R.id.id_text_country_code))

        // Under "+1" this 7-digit number is accepted, as the save below shows; the 10-digit and
        // leading-digit rules above were checked under "+91".
        number.setText("5550100")
        // a failed save leaves Save usable for another try
        StandInServer.failNext("/api/user/profileupdate", 1, 500, "Profile not saved")
        info.findViewById<View>(R.id.id_button_save).performClick()
        Support.waitUntil { ShadowToast.getTextOfLatestToast() == "Profile not saved" }
        // The failed save leaves Save enabled, so the next tap sends again.
        assertTrue(info.findViewById<View>(R.id.id_button_save).isEnabled)
        assertEquals(HomeActivity::class.java.name, save(info).component!!.className)
        // The code is stored as the integer 1, without the "+".
        assertEquals(1, user().getInt("countryCode"))
        assertEquals("5550100", user().getString("mobileNumber"))
    }

    @Test
    fun thePhoneHintFillsTheNumberAndTheLastLocationFillsTheAddress() {
        Support.signIn("newbie@example.com", "token-newbie", "Nina New", null)
        AppPrefs.getInstance().setLocation(12.3052, 76.6552)
        KnownPlaceGeocoder.place = Address(Locale.US).apply {
            setAddressLine(0, "5 Palace Road, Mysuru, Karnataka 570001, India"); locality = "Mysuru"; adminArea = "Karnataka"
            postalCode = "570001"; countryName = "India"; latitude = 12.3052; longitude = 76.6552
        }
        val info = open(fromDrawer = true)
        // Opening the screen starts GetAddressService. Robolectric only records that start, so the
        // test runs the service itself from the recorded intent.
        val lookup = shadowOf(app).nextStartedService
        Robolectric.buildService(GetAddressService::class.java, lookup).create().startCommand(0, 1)
        Support.waitUntil { user("newbie@example.com").optString("city") == "Mysuru" }
        assertEquals(listOf("Karnataka", "India", "570001", "12.3052"),
            listOf("state", "country", "pincode", "latitude").map { user("newbie@example.com").getString(it) })

        info.findViewById<View>(R.id.id_linear_layout_hint).performClick()
        val hint = shadowOf(info).lastIntentSenderRequest
        // The hint comes back as "+919812345678", and the field keeps only "9812345678", without
        // the "+91".
        shadowOf(info).callOnActivityResult(hint.requestCode, Activity.RESULT_OK,
            Intent().putExtra(Credential.EXTRA_KEY, Credential.Builder("+919812345678").build()))
        assertEquals("9812345678", text(info, R.id.id_edit_number))
    }

    @Test
    fun aLanguageChangedFromTheProfileBringsTheProfileBackInIt() {
        Support.signIn()
        val info = open(fromDrawer = true)
        info.findViewById<View>(R.id.id_text_language).performClick()
        val started = shadowOf(info).nextStartedActivity
        val language = Robolectric.buildActivity(LanguageActivity::class.java, started).setup().get()
        // A second of looper time lets work posted during setup run before the explicit selection.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val spinner = language.findViewById<android.widget.AdapterView<*>>(R.id.id_spinner_language)
        spinner.onItemSelectedListener!!.onItemSelected(spinner, null, 2, 2)
        // Selecting position 2 stores language id 2 at once.
        assertEquals(2, PrefsManager.getInstance().languageId)
        shadowOf(info).receiveResult(started, Activity.RESULT_OK, null)
        // An OK result makes the profile restart itself with "14" set and finish.
        val again = shadowOf(info).nextStartedActivity
        assertTrue(again.getBooleanExtra("14", false))
        assertTrue(info.isFinishing)
        val reopened = Robolectric.buildActivity(InformationActivity::class.java, again).setup().get()
        // The reopened screen's configuration uses "es", the language chosen.
        assertEquals("es", reopened.resources.configuration.locales[0].language)
    }

    /** Lays the list out as the sheet's window would and returns its rows. */
    private fun layOut(list: RecyclerView): List<View> {
        val exactly = View.MeasureSpec.EXACTLY
        // Exact 1080×1920 specs stand in for the sheet's window, so the RecyclerView creates and
        // attaches its rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, exactly), View.MeasureSpec.makeMeasureSpec(1920, exactly))
        list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }
}
