/*
 * Registers two notification channel groups and one high-importance channel in each when the
 * object is constructed on Android 8.0 or later. The constructor fetches the notification service
 * into a field that the two private helpers share, creates the groups, and then creates the
 * channels. On older versions nothing is registered.
 */
package app.notification.channel;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import core.lib.log.util.AppLogger;

public class NotificationChannelHelper {
    private NotificationManager notificationManager;

    public NotificationChannelHelper(Activity activity) {
        try {
            // Channels and groups exist only from API 26 onward, so below that the field stays
            // null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                // Groups are registered first so that the group ids set on each channel already
                // exist.
                createChannelGroups();
                // The group ids passed here must match the ids created in createChannelGroups.
                createChannel("com.ralnovia.android.group.one", "com.ralnovia.android.one.channel.one", "In-App",
                        "In-App notification notify you about your activities in app.");
                createChannel("com.ralnovia.android.group.two", "com.ralnovia.android.two.channel.two", "Event",
                        "Event channel provide you Gps Tracking, performance and Background Services for your Race Activities.");
            }
        } catch (Exception exception) {
            // Any failure is logged and construction still completes, possibly with no channels
            // registered.
            AppLogger.getInstance().logError(activity, exception.getMessage());
        }
    }

    private void createChannelGroups() {
        List<NotificationChannelGroup> notificationChannelGroups = new ArrayList<>();
        notificationChannelGroups.add(new NotificationChannelGroup("com.ralnovia.android.group.one", "In-App"));
        notificationChannelGroups.add(new NotificationChannelGroup("com.ralnovia.android.group.two", "Event"));
        notificationManager.createNotificationChannelGroups(notificationChannelGroups);
    }

    private void createChannel(String channelGroupId, String channelId, String channelName, final String channelDescription) {
        // Defining Channel, Needed Only for Oreo and Higher Version
        final NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.setDescription(channelDescription);
        notificationChannel.enableLights(true);
        notificationChannel.setGroup(channelGroupId);
        notificationChannel.setShowBadge(true);
        notificationChannel.setLightColor(Color.MAGENTA);
        notificationChannel.enableVibration(true);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        // The pattern alternates off and on durations in milliseconds: a 100 ms wait, 200 ms on,
        // 300 ms off, and so on.
        notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        // Re-registering an existing channel id does not reset lights, vibration or importance
        // that the system already holds for that channel.
        notificationManager.createNotificationChannel(notificationChannel);
    }
}
