/*
 * Drives LauncherActivity and LanguageActivity under Robolectric, with the main looper advanced by
 * hand through runFor. Each test starts from Support.reset(), builds the screen, then acts on it:
 * it clicks a dialog button or view, or calls a spinner listener directly. It then checks either
 * the views or the activity that was started next. The permission test must grant on the shadow
 * application and call onRequestPermissionsResult itself, because Robolectric does not answer a
 * permission request on its own.
 */
package com.ralnovia.android.ui.activities

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.AdapterView
import app.prefs.PrefsManager
import com.ralnovia.android.R
import com.ralnovia.android.Support
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class LauncherActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = Support.reset()

    /**
     * Moves the main looper's clock forward by the given seconds and runs every task that falls
     * due in that span, so posted delays in the activities only fire through this call.
     */
    private fun runFor(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Test
    fun signedInStartAsksForLocationWithTheRationaleThenEndsOnHome() {
        Support.signIn()
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        runFor(1)
        val request = shadowOf(launcher).lastRequestedPermission
        assertTrue(Manifest.permission.ACCESS_FINE_LOCATION in request.requestedPermissions)
        // The grant is recorded before the callback, so any permission check the activity makes in
        // response sees the permission as held.
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        launcher.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        runFor(2)
        assertEquals(HomeActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun offlineShowsTheConnectionPanelAndRetryChecksAgain() {
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Kept so that the same network can be restored before retry; a null active network is
        // what makes the launcher treat the device as offline.
        val online = connectivity.activeNetworkInfo
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, launcher.findViewById<View>(R.id.id_linear_connection).visibility)
        assertEquals(View.GONE, launcher.findViewById<View>(R.id.id_linear_parent).visibility)
        shadowOf(connectivity).setActiveNetworkInfo(online)
        // Retry checks connectivity again on the spot, so the panels swap back with no looper step
        // needed.
        launcher.findViewById<View>(R.id.id_button_retry).performClick()
        assertEquals(View.GONE, launcher.findViewById<View>(R.id.id_linear_connection).visibility)
        assertEquals(View.VISIBLE, launcher.findViewById<View>(R.id.id_linear_parent).visibility)
    }

    @Test
    fun aLanguagePickedIsSavedAndApplied() {
        val language = Robolectric.buildActivity(LanguageActivity::class.java,
            Intent(app, LanguageActivity::class.java).putExtra("14", true)).setup().get()
        runFor(1)
        val spinner = language.findViewById<AdapterView<*>>(R.id.id_spinner_language)
        // The listener is called directly with position 4, which should store language id 3 and
        // apply French; the spinner position and the stored id differ by one.
        spinner.onItemSelectedListener!!.onItemSelected(spinner, null, 4, 4)
        assertEquals(3, PrefsManager.getInstance().languageId)
        assertEquals(Locale.FRENCH.language, language.resources.configuration.locales[0].language)
        // Picking a language finishes the screen instead of starting another one.
        assertTrue(language.isFinishing)
    }
}
