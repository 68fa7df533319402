/*
 * Robolectric tests of the navigation drawer hosted by HomeActivity. setUp resets state, signs in,
 * stores a remote profile image path and builds a fully set-up home screen. tap() clicks one
 * drawer entry and pops the intent it started from the activity's shadow, so each call returns the
 * newest intent. One test checks the header and the target of each entry; the other follows a
 * language change from the drawer through LanguageActivity and back to a restarted home screen.
 */
package com.ralnovia.android.ui.frags

import com.ralnovia.android.Support.texts
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.TextView
import app.prefs.AppPrefs
import app.prefs.PrefsManager
import com.ralnovia.android.R
import com.ralnovia.android.Support
import com.ralnovia.android.ui.activities.FeedbackActivity
import com.ralnovia.android.ui.activities.HomeActivity
import com.ralnovia.android.ui.activities.InformationActivity
import com.ralnovia.android.ui.activities.LanguageActivity
import com.ralnovia.android.ui.activities.MapViewActivity
import com.ralnovia.android.ui.activities.ResultActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class NavigationFragTest {
    /**
     * Rebuilt in setUp for each test, so drawer state never carries from one test to the next.
     */
    private lateinit var home: HomeActivity

    @Before
    fun setUp() {
        Support.reset()
        Support.signIn()
        // The image path is a remote URL, so the header picture is loaded asynchronously; the
        // first test waits for it to become a bitmap.
        AppPrefs.getInstance().imagePath = "https://api.imagehost.example/users/rider.png"
        home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
    }

    /** Taps the drawer entry and returns the intent it starts. */
    private fun tap(id: Int): Intent {
        home.findViewById<View>(id).performClick()
        return shadowOf(home).nextStartedActivity
    }

    @Test
    fun headerShowsTheUserAndEachEntryOpensItsScreen() {
        assertEquals("Asha Rider", home.findViewById<TextView>(R.id.id_text_name).text.toString())
        assertEquals("9876543210", home.findViewById<TextView>(R.id.id_text_number).text.toString())
        // The name and number are read straight after setup, but the picture is only checked once
        // its drawable has turned into a BitmapDrawable.
        Support.waitUntil { home.findViewById<ImageView>(R.id.id_image).drawable is BitmapDrawable }

        assertEquals(ResultActivity::class.java.name, tap(R.id.id_parent_button_results).component!!.className)
        assertEquals(MapViewActivity::class.java.name, tap(R.id.id_parent_button_near).component!!.className)
        // The profile entry is checked only by its boolean extra under key "14", which must be
        // true.
        assertTrue(tap(R.id.id_parent_button_profile).getBooleanExtra("14", false))
        assertEquals(FeedbackActivity::class.java.name, tap(R.id.id_parent_button_feedback).component!!.className)
        // The create-event link must use https and carry the signed-in user's email as a query
        // parameter.
        val organizer = tap(R.id.id_parent_button_create_event).data!!
        assertEquals("https", organizer.scheme)
        assertEquals("rider@example.com", organizer.getQueryParameter("email"))
        assertTrue(tap(R.id.id_parent_button_privacy).data.toString().endsWith("/privacy-policy"))
        assertTrue(tap(R.id.id_parent_button_terms).data.toString().endsWith("/terms-conditions"))
        // Rate opens the store listing addressed by this app's own package name.
        assertEquals("market://details?id=" + home.packageName, tap(R.id.id_parent_button_rate).dataString)
        val share = tap(R.id.id_parent_button_share)
        // Share wraps a text intent in a chooser, and the wrapped text must mention the package
        // name.
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        assertTrue(share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!.contains(home.packageName))
        home.findViewById<View>(R.id.id_parent_button_location).performClick()
        // The location entry opens a dialog rather than an activity, so the texts under its
        // window's decor view are searched for the policy title.
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("Location Permission Policy"))
    }

    @Test
    fun aLanguageChosenFromTheDrawerIsPreselectedNextTimeAndHomeComesBackInIt() {
        // The saved language is French with index 3, and LanguageActivity must preselect it in the
        // spinner.
        PrefsManager.getInstance().saveLanguage("French", 3)
        home.findViewById<View>(R.id.id_linear_change_language).performClick()
        val started = shadowOf(home).nextStartedActivity
        val language = Robolectric.buildActivity(LanguageActivity::class.java, started).setup().get()
        // Idling one second runs work the language screen posts after setup, before the spinner is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val spinner = language.findViewById<AdapterView<*>>(R.id.id_spinner_language)
        assertFalse(language.isFinishing)
        assertEquals("French (Fran\u00e7ais)", spinner.selectedItem)

        // The listener is called directly with position 3, after which the stored language id must
        // be 4.
        spinner.onItemSelectedListener!!.onItemSelected(spinner, null, 3, 3)
        assertEquals(4, PrefsManager.getInstance().languageId)
        // Delivering RESULT_OK from the language screen makes home finish and start a new
        // HomeActivity. That one is built from the same intent so its configuration can be read.
        shadowOf(home).receiveResult(started, Activity.RESULT_OK, null)
        assertTrue(home.isFinishing)
        val again = shadowOf(home).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, again.component!!.className)
        val newHome = Robolectric.buildActivity(HomeActivity::class.java, again).setup().get()
        assertEquals(Locale.GERMAN.language, newHome.resources.configuration.locales[0].language)
    }
}
