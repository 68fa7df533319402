/*
 * Drives MyFirebaseMessagingService the way the messaging library does: it starts the service with
 * a MESSAGING_EVENT intent whose gcm.n extras carry the title, body and image, then reads what
 * NotificationManager was given. Each test first resets state, signs in and opens
 * LauncherActivity. The push helper returns the newest posted notification, or null if none was
 * posted. The tapOpensHome helper fires a notification's content intent and checks that
 * HomeActivity accepts the resulting intent. Separate tests cover the plain and big-picture
 * layouts, the fallbacks when an image cannot be fetched, silence for data-only messages or a
 * muted channel, and the new-token path.
 */
package com.ralnovia.android.services.get

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import app.prefs.PrefsManager
import android.graphics.Bitmap
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessaging
import com.ralnovia.android.R
import com.ralnovia.android.Support
import com.ralnovia.android.ui.activities.HomeActivity
import com.ralnovia.android.ui.activities.LauncherActivity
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

@RunWith(RobolectricTestRunner::class)
class MyFirebaseMessagingServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val notifications = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /** The app was opened once (its first screen makes the channels) and the user is signed in. */
    @Before
    fun setUp() {
        Support.reset()
        Support.signIn()
        Robolectric.buildActivity(LauncherActivity::class.java).setup()
    }

    /** Delivers a message as the messaging library does (a part left out is absent) and returns what is shown, if anything. */
    private fun push(title: String?, body: String?, image: String? = null): Notification? {
        val message = Intent("com.google.firebase.MESSAGING_EVENT")
        // Null parts are skipped rather than put as empty extras, so the service sees them as
        // absent; a push with both title and body null is data-only.
        mapOf("gcm.n.title" to title, "gcm.n.body" to body, "gcm.n.image" to image).forEach { (k, v) -> if (v != null) message.putExtra(k, v) }
        Robolectric.buildService(MyFirebaseMessagingService::class.java, message).create().startCommand(0, 1)
        // Notifications accumulate within a test, so lastOrNull gives the most recent one, and
        // returns null only when nothing has been posted at all.
        return shadowOf(notifications).allNotifications.lastOrNull()
    }

    private fun tapOpensHome(shown: Notification) {
        shown.contentIntent.send()
        val started = shadowOf(app).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, started.component!!.className)
        // The HomeActivity built from the started intent must not finish itself during setup,
        // which shows that the tap's intent is one it accepts.
        assertFalse(Robolectric.buildActivity(HomeActivity::class.java, started).setup().get().isFinishing)
    }

    @Test
    fun aPushedMessageShowsOnTheInAppChannelAndItsTapOpensHome() {
        val shown = push("Route open", "Registration for Hill Climb is open")!!
        assertEquals("com.ralnovia.android.one.channel.one", shown.channelId)
        assertEquals(R.mipmap.ic_launcher, shown.smallIcon.resId)
        assertEquals("Route open", shown.extras.getString(NotificationCompat.EXTRA_TITLE))
        assertEquals("Registration for Hill Climb is open", shown.extras.getString(NotificationCompat.EXTRA_TEXT))
        tapOpensHome(shown)
    }

    @Test
    fun aMessageWithAnImageShowsTheBigPictureFromTheImageHost() {
        val shown = push("Hill Climb", "New photos", "https://api.imagehost.example/events/EV1001/banner-1.png")!!
        // The big picture is stored as a decoded Bitmap, here 48 pixels wide, and the message
        // title and body move to the big-picture title and summary.
        assertEquals(48, (shown.extras.get(NotificationCompat.EXTRA_PICTURE) as Bitmap).width)
        assertEquals("Hill Climb", shown.extras.getString(NotificationCompat.EXTRA_TITLE_BIG))
        assertEquals("New photos", shown.extras.getCharSequence(NotificationCompat.EXTRA_SUMMARY_TEXT).toString())
        assertEquals(R.mipmap.ic_launcher, shown.smallIcon.resId)
        tapOpensHome(shown)
    }

    @Test
    fun anImageTheHostRefusesGivesThePlainMessageTitledWithTheAppName() {
        val shown = push(null, "Check your race time", "https://api.imagehost.example/events/EV1001/missing.txt")!!
        // With no title in the message, the app name is used instead, and a link the host refuses
        // leaves no picture in the extras.
        assertEquals(app.getString(R.string.string_app_name), shown.extras.getString(NotificationCompat.EXTRA_TITLE))
        assertEquals("Check your race time", shown.extras.getString(NotificationCompat.EXTRA_TEXT))
        assertNull(shown.extras.get(NotificationCompat.EXTRA_PICTURE))
    }

    @Test
    fun anImageLinkOverPlainHttpThatCannotBeFetchedGivesThePlainMessage() {
        val shown = push("Hill Climb", "New photos", "http://api.imagehost.example/events/EV1001/banner-1.png")!!
        assertEquals("New photos", shown.extras.getString(NotificationCompat.EXTRA_TEXT))
        assertNull(shown.extras.get(NotificationCompat.EXTRA_PICTURE))
    }

    @Test
    fun nothingIsShownForADataOnlyMessageOrOnASilencedInAppChannel() {
        assertNull(push(null, null))
        // Registering the same channel id again with IMPORTANCE_NONE mutes it, after which even a
        // full message posts nothing.
        notifications.createNotificationChannel(notifications.getNotificationChannel("com.ralnovia.android.one.channel.one")
            .apply { importance = NotificationManager.IMPORTANCE_NONE })
        assertNull(push("Route open", "Registration is open"))
    }

    @Test
    fun aNewTokenSubscribesToTheTopicAndIsStored() {
        // A data-only push posts nothing but brings the service up; the test then expects the
        // token flow to have subscribed to the topic and stored the token.
        push(null, null)
        val token = FirebaseMessaging.getInstance().token.result
        assertEquals(setOf("msg"), FirebaseMessaging.getInstance().subscribedTopics)
        // PrefsManager is made once per JVM, on the first test's application: read the file it writes.
        val prefs = PrefsManager::class.java.getDeclaredField("prefs").apply { isAccessible = true }
            .get(PrefsManager.getInstance()) as SharedPreferences
        // The value is compared against the SharedPreferences taken by reflection from
        // PrefsManager's private prefs field, which is the instance it writes to.
        assertEquals(token, prefs.getString("fcm", null))
        // With true as the default, this check passes only if fcm_sent was actually written as
        // false, so the new token is kept as not yet sent.
        assertFalse(prefs.getBoolean("fcm_sent", true))
        assertTrue(token.isNotEmpty())
    }
}
