/*
 * Robolectric tests of logging out, driven through HomeActivity against StandInServer, whose
 * state() JSON lists the tokens the server still holds. The first test sets up a Google sign-in, a
 * Facebook token, a delayed WorkManager job and two notifications, taps Logout, and checks that
 * each is cleared on the server and on the device. The second checks that a logout failing with
 * 503 keeps the user signed in, while a token the server rejects on Home's first request ends the
 * session and returns to the sign-in screen.
 */
package com.ralnovia.android.utils

import com.ralnovia.android.Support.shows
import android.app.NotificationManager
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.core.app.NotificationCompat
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.prefs.AppPrefs
import com.facebook.AccessToken
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.ralnovia.android.R
import com.ralnovia.android.Support
import com.ralnovia.android.services.post.ScheduleMessageWorker
import com.ralnovia.android.ui.activities.AccessAccountActivity
import com.ralnovia.android.ui.activities.HomeActivity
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
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SessionManagerTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = Support.reset()

    /**
     * The tokens object is keyed by token string, so has() tells whether the server still holds a
     * given token.
     */
    private fun serverTokens() = JSONObject(StandInServer.state()).getJSONObject("tokens")

    @Test
    fun logoutFromTheDrawerEndsTheSessionOnTheServerAndOnTheDevice() {
        Support.signIn()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Registers a Google sign-in result carrying an id and email, so there is an account for
        // logout to remove.
        GoogleSignIn.getSignedInAccountFromIntent(GoogleSignIn.getClient(home, GoogleSignInOptions.DEFAULT_SIGN_IN).signInIntent
            .putExtra(GoogleSignIn.EXTRA_ID, "g-1").putExtra(GoogleSignIn.EXTRA_EMAIL, "rider@example.com"))
        AccessToken.setCurrentAccessToken(AccessToken("fb-token", "10200", null))
        // The hour's delay keeps the job enqueued rather than run, so logout finds it pending;
        // result.get() waits until the enqueue is stored.
        val work = OneTimeWorkRequest.Builder(ScheduleMessageWorker::class.java).setInitialDelay(1, TimeUnit.HOURS).build()
        WorkManager.getInstance(app).enqueue(work).result.get()
        val notifications = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Notification ids 1 and 2 on an arbitrary channel, both of which logout must remove.
        for (id in 1..2) notifications.notify(id, NotificationCompat.Builder(app, "any").setSmallIcon(R.mipmap.ic_launcher).build())
        assertTrue(serverTokens().has("token-rider"))

        home.findViewById<View>(R.id.id_parent_button_logout).performClick()
        Support.waitUntil { home.isFinishing }
        assertEquals(AccessAccountActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertFalse(serverTokens().has("token-rider"))
        // Both the stored login and the in-memory MyApplication.loggedInFlag must be cleared.
        assertFalse(AppPrefs.getInstance().isLoggedIn() || MyApplication.loggedInFlag)
        assertEquals("", AppPrefs.getInstance().name)
        assertNull(GoogleSignIn.getLastSignedInAccount(app))
        assertNull(AccessToken.getCurrentAccessToken())
        assertEquals(WorkInfo.State.CANCELLED, WorkManager.getInstance(app).getWorkInfoById(work.id).get().state)
        assertTrue(shadowOf(notifications).allNotifications.isEmpty())
    }

    @Test
    fun aRejectedTokenLogsOutTheSameWayWhileOtherErrorsKeepTheSession() {
        Support.signIn()
        // Only the next logout call fails, with 503, an error that must be shown while the session
        // stays in place.
        StandInServer.failNext("/api/user/logout", 1, 503, "Logout is not possible right now")
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<View>(R.id.id_parent_button_logout).performClick()
        Support.waitUntil { shows(home, "Logout is not possible right now") }
        assertTrue(AppPrefs.getInstance().isLoggedIn() && !home.isFinishing)

        // a token the server doesn't know: Home's first request is answered 401
        Support.signIn(token = "token-unknown")
        val stale = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        Support.waitUntil { stale.isFinishing }
        val next = shadowOf(app).nextStartedActivity
        assertEquals(AccessAccountActivity::class.java.name, next.component!!.className)
        assertFalse(AppPrefs.getInstance().isLoggedIn())
    }
}
