/*
 * Builds and posts an ongoing notification on a fixed channel and group. A later call with the
 * same id replaces the one already shown, and DataUploader passes id 1 at each stage so the upload
 * keeps a single entry.
 */
package com.ralnovia.android.services.post;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import app.common.base.util.flavor.BuildVariant;
import app.model.RaceTrackingModel;

import com.ralnovia.android.R;
import com.ralnovia.android.ui.activities.FinishActivity;

public class NotificationHelper {

    public void show(Context context, int id, String title, String text, boolean openOnTap, RaceTrackingModel race) {
        PendingIntent contentIntent = null;
        // Only when openOnTap is true does tapping open FinishActivity, with the race under extra
        // "13"; otherwise no content intent is set. Request code 0 with FLAG_UPDATE_CURRENT makes
        // every call share one PendingIntent, whose extras become the latest race.
        if (openOnTap) {
            Intent finishIntent = new Intent(context, FinishActivity.class);
            finishIntent.putExtra("13", race);
            contentIntent = PendingIntent.getActivity(context, 0, finishIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // The channel is not created here, so it must already exist under this id for the
        // notification to appear on Android 8 and later.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "com.ralnovia.android.two.channel.two")
                .setContentTitle(title);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
        // Ongoing with auto-cancel off, so the notification cannot be swiped away and stays after
        // a tap; it goes only when another call or code cancels id 1.
        builder.setAutoCancel(false);
        builder.setOngoing(true);
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        builder.setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL);
        builder.setDefaults(NotificationCompat.DEFAULT_SOUND);
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        builder.setContentText(text);

        builder.setContentIntent(contentIntent);
        builder.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        // The small icon depends on the build variant, while the large icon is always the launcher
        // icon.
        builder.setSmallIcon(BuildVariant.isVdVariant()? R.drawable.icon_vd_logo : R.mipmap.ic_launcher);

        builder.setGroup("com.ralnovia.android.group.two");
        Notification notification = builder.build();

        // Posting under an id already in use updates that notification in place instead of adding
        // a new one.
        NotificationManagerCompat.from(context).notify(id, notification);
    }

}
