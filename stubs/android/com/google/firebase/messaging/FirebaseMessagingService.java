// Stand-in for the Firebase class com.google.firebase.messaging.FirebaseMessagingService (Firebase can't run here).
// A started service: an intent with action "com.google.firebase.MESSAGING_EVENT" becomes a RemoteMessage built from
// the intent's extras and is handed to onMessageReceived on the main thread; the new-token action hands its
// "token" extra to onNewToken. The first start on an install also makes the install's token and hands it to
// onNewToken. After each start the service stops itself.
// A test drives it with Robolectric.buildService(TheService.class, new Intent("com.google.firebase.MESSAGING_EVENT")
// .putExtra("gcm.n.title", ...).putExtra("gcm.n.body", ...).putExtra("gcm.n.image", ...)).create().startCommand(0, 1).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";
    public static final String EXTRA_TOKEN = "token";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String madeToken = FirebaseMessaging.makeTokenIfAbsent(this);
        if (madeToken != null) {
            onNewToken(madeToken);
        }
        if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
            onMessageReceived(new RemoteMessage(intent.getExtras() != null ? intent.getExtras() : new Bundle()));
        } else if (intent != null && ACTION_NEW_TOKEN.equals(intent.getAction()) && intent.getStringExtra(EXTRA_TOKEN) != null) {
            onNewToken(intent.getStringExtra(EXTRA_TOKEN));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /** Called for each message; the real base class does nothing here either. */
    public void onMessageReceived(RemoteMessage message) {
    }

    /** Called with a new token of this install; the real base class does nothing here either. */
    public void onNewToken(String token) {
    }
}
