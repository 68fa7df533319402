/*
 * Exercises AccessAccountActivity's Google and Facebook sign-in. The signInWith helper clicks a
 * provider button and answers the provider screen with a chosen result and extras. It then waits
 * for the app to move on or hide its progress bar, and returns the next started screen or null.
 * Outcomes are checked in AppPrefs and MyApplication, and in the users and tokens held in the
 * server state.
 */
package com.ralnovia.android.ui.activities

import com.ralnovia.android.Support.shows
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import app.prefs.AppPrefs
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.ralnovia.android.R
import com.ralnovia.android.Support
import com.ralnovia.android.utils.MyApplication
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.server.StandInServer

@RunWith(RobolectricTestRunner::class)
class AccessAccountActivityTest {
    private val app = shadowOf(RuntimeEnvironment.getApplication())
    /**
     * Lazy, so the screen is built only after setUp's Support.reset, and the same instance is
     * reused when one test signs in twice.
     */
    private val signIn by lazy { Robolectric.buildActivity(AccessAccountActivity::class.java).setup().get() }

    @Before
    fun setUp() = Support.reset()

    private fun user(email: String) = JSONObject(StandInServer.state()).getJSONObject("users").optJSONObject(email)

    /** Taps [button] and answers the provider's screen with [data]; returns the screen the app opens next. */
    private fun signInWith(button: Int, resultCode: Int, data: Intent): Intent? {
        val activity = signIn
        activity.findViewById<View>(button).performClick()
        // The result is delivered against the provider intent that the click started, which is
        // taken here from the started-activity queue.
        shadowOf(activity).receiveResult(app.nextStartedActivity, resultCode, data)
        Support.waitUntil { app.peekNextStartedActivity() != null || activity.findViewById<View>(R.id.id_progress_bar).visibility != View.VISIBLE }
        // Idling the main looper runs any work the sign-in posted before the next screen is read.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        return app.nextStartedActivity
    }

    @Test
    fun googleSignInOfANewUserStoresTheTokenAndOpensTheProfileToComplete() {
        val next = signInWith(R.id.id_button_google, Activity.RESULT_OK, Intent().putExtra(GoogleSignIn.EXTRA_ID, "g-1")
            .putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "google-id-token").putExtra(GoogleSignIn.EXTRA_EMAIL, "Nova@Example.com")
            .putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, "Nova Rider"))!!
        assertEquals(InformationActivity::class.java.name, next.component!!.className)
        // The profile screen for a new user opens without the "14" extra.
        assertFalse(next.hasExtra("14"))
        assertTrue(AppPrefs.getInstance().isLoggedIn() && MyApplication.loggedInFlag)
        assertEquals("Nova Rider", AppPrefs.getInstance().name)
        assertEquals(1, user("nova@example.com").getInt("tokenType"))
        val tokens = JSONObject(StandInServer.state()).getJSONObject("tokens")
        // Exactly one issued token must map to the user, and the app's headers must carry it as a
        // Bearer value.
        val issued = tokens.keys().asSequence().single { tokens.getString(it) == "nova@example.com" }
        assertTrue(AppPrefs.getInstance().getHeaders().any { it.value == "Bearer $issued" })
        assertTrue(signIn.isFinishing)
    }

    @Test
    fun facebookSignInOfAKnownUserGoesThroughTheProfileParserToHome() {
        val profile = """{"id":"10200","first_name":"Asha","last_name":"Rider","email":"rider@example.com","gender":"female"}"""
        val next = signInWith(R.id.id_button_facebook, Activity.RESULT_OK, Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "fb-token")
            .putExtra(LoginManager.EXTRA_USER_ID, "10200").putExtra(LoginManager.EXTRA_PROFILE_JSON, profile))!!
        assertEquals(HomeActivity::class.java.name, next.component!!.className)
        assertEquals("Asha Rider", AppPrefs.getInstance().name)
        // The gender value female in the profile JSON becomes 2, and the picture path is built
        // from the Facebook id 10200.
        assertEquals(2, AppPrefs.getInstance().profile.gender)
        assertEquals("https://graph.facebook.com/10200/picture?height=400&width=400", AppPrefs.getInstance().imagePath)
        assertEquals(2, user("rider@example.com").getInt("tokenType"))
        assertTrue(AppPrefs.getInstance().isLoggedIn())
    }

    @Test
    fun aRefusedOrCancelledSignInStaysOnTheScreenWithTheServersMessage() {
        // A cancelled provider screen starts nothing; the blocked account then has the server's
        // refusal shown and stays signed out.
        assertNull(signInWith(R.id.id_button_google, Activity.RESULT_CANCELED, Intent()))
        val next = signInWith(R.id.id_button_google, Activity.RESULT_OK, Intent().putExtra(GoogleSignIn.EXTRA_ID, "g-2")
            .putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "google-id-token").putExtra(GoogleSignIn.EXTRA_EMAIL, "blocked@example.com")
            .putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, "Blocked User"))
        assertNull(next)
        Support.waitUntil { shows(signIn, "This account has been suspended by the organizers") }
        assertFalse(AppPrefs.getInstance().isLoggedIn() || signIn.isFinishing)
    }
}
