/*
 * Turns incoming Firebase Cloud Messaging notification payloads into system notifications, and
 * handles registration-token refreshes. onMessageReceived passes the payload's title, body and
 * image URL to showLinkNotification. That method tries to download the image and routes to either
 * a big-picture or a plain text notification. Both builders fill the shared notificationBuilder
 * field and then call postNotification, which applies the common settings and posts the result, so
 * the builder must be set before postNotification runs. Exceptions anywhere in the message path
 * are swallowed, and a failing message simply shows nothing.
 */
package com.ralnovia.android.services.get

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.text.Html
import android.util.Patterns

import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder
import androidx.core.content.ContextCompat

import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.ralnovia.android.R
import com.ralnovia.android.ui.activities.HomeActivity
import app.prefs.PrefsManager

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

class MyFirebaseMessagingService : FirebaseMessagingService() {

    //region Private Members

    private var notificationBuilder: NotificationCompat.Builder? = null
    /**
     * Reset to 0 by showLinkNotification and used as the notification id, so each new post
     * replaces the one before it.
     */
    private var requestCode: Int = 0


    /**
     * Posts a notification that opens HomeActivity on top of its parent stack. A null title falls
     * back to the app name; a null body leaves the text empty.
     */
    private fun showNotification(title: String?, body: String?, notificationCode: Int) {

        // addParentStack puts HomeActivity's declared parent activities beneath it, so Back from
        // the opened screen walks that parent chain.
        val stackBuilder = TaskStackBuilder.create(this)
        stackBuilder.addParentStack(HomeActivity::class.java)
        val homeIntent = Intent(this@MyFirebaseMessagingService, HomeActivity::class.java)
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        stackBuilder.addNextIntent(homeIntent)
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent, which is updated in place.
        val resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)
        notificationBuilder = NotificationCompat.Builder(this, "com.ralnovia.android.one.channel.one")
        notificationBuilder?.setContentIntent(resultPendingIntent)
        if (title == null)
            notificationBuilder?.setContentTitle(getString(R.string.string_app_name))
        else
            notificationBuilder?.setContentTitle(title)
        notificationBuilder?.setContentText(body)
        val bigTextStyle = NotificationCompat.BigTextStyle()
        bigTextStyle.bigText(body)
        notificationBuilder?.setStyle(bigTextStyle)

        // A body longer than 40 characters swaps the big-text style for an inbox style that shows
        // the title as a line and the body as the expanded title; 40 characters or fewer, or a
        // null body (length 0), keeps BigTextStyle.
        if ((body?.length ?: 0) > 40) {
            val style = NotificationCompat.InboxStyle()
            style.addLine(title)
            style.setBigContentTitle(body)
            notificationBuilder?.setStyle(style)
        }
        postNotification(notificationCode.toLong())
    }

    private fun postNotification(notificationCode: Long) {
        // The !! calls throw if the builder was never set; both callers assign it before getting
        // here.
        notificationBuilder!!.setAutoCancel(true)
        notificationBuilder!!.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
        notificationBuilder!!.setDefaults(NotificationCompat.DEFAULT_VIBRATE or NotificationCompat.DEFAULT_SOUND)
        notificationBuilder!!.setPriority(NotificationCompat.PRIORITY_MAX)

        notificationBuilder!!.setSmallIcon(R.mipmap.ic_launcher)
        // The accent color tints the small icon and is applied only on Lollipop and above.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            val color = ContextCompat.getColor(this, R.color.colorPrimary)
            notificationBuilder!!.setColor(color)
        }

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // From Android O, the notification is posted only when the channel's importance is not
        // IMPORTANCE_NONE, meaning the user has not blocked it; otherwise the method returns
        // without notifying.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            if (notificationManager == null)
                return

            val notificationChannel = notificationManager.getNotificationChannel("com.ralnovia.android.one.channel.one")
            if (notificationChannel.importance != NotificationManager.IMPORTANCE_NONE)
                notificationBuilder!!.setChannelId("com.ralnovia.android.one.channel.one")
            else
                return
        }
        // The Long code is narrowed back to Int for the notification id.
        notificationManager.notify(notificationCode.toInt(), notificationBuilder!!.build())
    }

    /**
     * Opens a blocking HTTP connection on the calling thread. It returns null on an IOException,
     * or whatever decodeStream gives when the stream is not a decodable image; use closes the
     * stream even if decoding throws.
     */
    private fun downloadBitmap(urlString: String): Bitmap? {
        var bitmap: Bitmap? = null
        try {
            val url = URL(urlString)
            val connection = url.openConnection() as HttpURLConnection
            connection.doInput = true
            connection.connect()
            val input = connection.getInputStream()
            bitmap = input.use { BitmapFactory.decodeStream(it) }
            connection.disconnect()
        } catch (e: IOException) {
            return null
        }

        return bitmap
    }

    /**
     * Has four outcomes. A web URL whose image decodes gives a big-picture notification; a web URL
     * without an image falls back to plain text; a null link also gives plain text; and a link
     * that fails the web-URL pattern posts nothing.
     */
    private fun showLinkNotification(title: String?, body: String?, link: Uri?) {

        try {
            requestCode = 0
            if (link != null) {
                if (Patterns.WEB_URL.matcher(link.toString()).matches()) {
                    val linkImage = downloadBitmap(link.toString())
                    if (linkImage != null) {
                        showBigPictureNotification(linkImage, title, body, requestCode.toLong())
                    } else {
                        showNotification(title, body, requestCode)
                    }
                }
            } else {
                showNotification(title, body, 0)
            }
        } catch (e: Exception) {
        }

    }

    /**
     * Reuses notificationBuilder from an earlier showNotification, or starts one on the in-app
     * channel. HTML in the body is reduced to plain text for the summary.
     */
    private fun showBigPictureNotification(bigIcon: Bitmap, title: String?, body: String?, notificationCode: Long) {
        // This content intent has neither the parent back stack nor the flags used in
        // showNotification.
        val intent = Intent(this, HomeActivity::class.java)
        val style = NotificationCompat.BigPictureStyle()
        style.setBigContentTitle(title ?: getString(R.string.string_app_name))
        // A null body becomes an empty summary rather than failing.
        style.setSummaryText(Html.fromHtml(body ?: "").toString())
        style.bigPicture(bigIcon)
        val contentIntent = PendingIntent.getActivity(this@MyFirebaseMessagingService, requestCode, intent, 0)
        if (notificationBuilder == null)
            notificationBuilder = NotificationCompat.Builder(this, "com.ralnovia.android.one.channel.one")
        notificationBuilder!!.setAutoCancel(true)
        notificationBuilder!!.setContentIntent(contentIntent)
        notificationBuilder!!.setStyle(style)
        postNotification(notificationCode)
    }

    //endregion


    override fun onMessageReceived(remoteMessage: RemoteMessage) {

        try {
            // Only messages that carry a notification payload are handled; data-only messages
            // produce nothing.
            if (remoteMessage.notification != null) {
                val title = remoteMessage.notification!!.title
                val body = remoteMessage.notification!!.body
                val link = remoteMessage.notification!!.imageUrl
                showLinkNotification(title, body, link)
            }
        } catch (e: Exception) {
        }

    }


    /* Stores the refreshed registration token. */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // Each token refresh subscribes this install to the "msg" topic again, before the token is
        // saved to preferences.
        FirebaseMessaging.getInstance().subscribeToTopic("msg")
        PrefsManager.getInstance().saveFcmToken(token)
    }


}
