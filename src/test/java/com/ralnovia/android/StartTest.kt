package com.ralnovia.android

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import app.prefs.PrefsManager
import java.time.Duration
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ralnovia.android.ui.activities.AccessAccountActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The start (README): the stand-in server runs, Robolectric creates MyApplication and launches the manifest's
 * launcher; the main looper runs until the app settles, and each activity that comes in front is printed with its
 * visible texts. The device grants what the app asks for; a prompt started for a result that waits on the user is left
 * with back.
 */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun firstRunEndsOnTheSignInScreenWithTheDeviceRegistered() {
        Support.reset()
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(*app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions)
        val screens = mutableListOf<Activity>()
        var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
        while (intent != null) {
            @Suppress("UNCHECKED_CAST")
            val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
            screens += activity
            intent = settle()
            println("== ${activity.javaClass.simpleName}\n   " + (texts(activity.window.decorView) + dialogTexts()).joinToString(" | "))
            val caller = screens.getOrNull(screens.size - 2)
            if (intent == null && caller != null && shadowOf(caller).peekNextStartedActivityForResult()?.intent?.component == activity.componentName) {
                activity.onBackPressed()
                shadowOf(caller).receiveResult(activity.intent, Activity.RESULT_CANCELED, null)
                intent = settle()
            }
        }
        assertTrue(screens.last() is AccessAccountActivity)
        assertTrue(PrefsManager.getInstance().appId > 0)
    }

    /** Runs the main looper (30 s of app time at most, a tenth of it in real time) until an activity is started. */
    private fun settle(): Intent? {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        for (i in 0 until 300) {
            if (app.peekNextStartedActivity() != null) break
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
        return app.nextStartedActivity
    }

    private fun dialogTexts() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { texts(it.window!!.decorView) } ?: emptyList()

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
