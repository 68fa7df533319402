package com.ralnovia.android

import android.content.SharedPreferences
import android.os.Looper
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.work.Configuration
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import androidx.work.impl.WorkManagerImpl
import org.robolectric.shadows.ShadowNetworkCapabilities
import android.provider.Settings
import app.model.UserProfileModel
import app.prefs.AppPrefs
import app.prefs.PrefsManager
import com.ralnovia.android.jetpacks.room.DatabaseBuilder
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.server.StandInServer

/** Test support: the stand-in server, a device id, and waiting on the app's background work. */
object Support {
    init {
        StandInServer.start()
    }

    /**
     * A fresh server state, app state and device id (Robolectric has none). The app's preference singletons, its
     * database and LocalBroadcastManager outlive a test's Application, so they are emptied. What a device gives and Robolectric
     * doesn't: the app's process named after its package and a validated network, or WorkManager runs no work; and
     * the WorkManager the manifest's startup provider makes, made here for this test's Application (the provider
     * would hand back the JVM's first one).
     */
    fun reset() {
        val app = RuntimeEnvironment.getApplication()
        StandInServer.reset()
        AppPrefs.getInstance().clearSession()
        (PrefsManager::class.java.getDeclaredField("prefs").apply { isAccessible = true }
            .get(PrefsManager.getInstance()) as SharedPreferences).edit().clear().commit()
        DatabaseBuilder.getInstance()?.let { offMain { it.clearAllTables() } }
        LocalBroadcastManager::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
        app.applicationInfo.processName = app.packageName
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            listOf(NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_VALIDATED).forEach { c -> shadowOf(it).addCapability(c) }
        })
        val config = Configuration.Builder().build()
        WorkManagerImpl.setDelegate(WorkManagerImpl(app, config, WorkManagerTaskExecutor(config.taskExecutor)))
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-under-test")
    }

    /** Signs in as a user the stand-in server's seed holds (its token and profile), as a login leaves the app. */
    fun signIn(email: String = "rider@example.com", token: String = "token-rider", name: String = "Asha Rider", mobile: String? = "9876543210") {
        AppPrefs.getInstance().saveProfile(UserProfileModel().apply { this.email = email; this.name = name; mobileNumber = mobile; countryCode = 91 })
        AppPrefs.getInstance().saveLogin(token)
        PrefsManager.getInstance().markAppIdSet()
    }

    /** Runs the main looper until [done] holds, as the app's network and worker threads post to it. */
    fun waitUntil(timeoutMs: Long = 20_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** Runs [block] on a worker thread, as the app does for Room, and returns its value. */
    fun <T> offMain(block: () -> T): T {
        var result: Result<T>? = null
        Thread { result = runCatching(block) }.apply { start(); join() }
        return result!!.getOrThrow()
    }

    /** Whether [text] comes up on the screen (a snackbar waits for the one before it to leave). */
    fun shows(activity: android.app.Activity, text: String): Boolean {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200))
        return texts(activity.window.decorView).contains(text)
    }

    /** The texts of [view] and the views below it. */
    fun texts(view: android.view.View): List<String> = when (view) {
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        is android.widget.TextView -> listOf(view.text.toString())
        else -> emptyList()
    }
}
