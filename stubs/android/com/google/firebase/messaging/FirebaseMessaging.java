// Stand-in for the Firebase class com.google.firebase.messaging.FirebaseMessaging (Firebase can't run here).
// The registration token is made once per install (a random UUID kept in the app's private storage
// "com.google.firebase.messaging.stand_in", key "token"), either by getToken() or when the app's messaging service
// first starts; when getToken() makes it, the app's FirebaseMessagingService is started with the new-token action
// so that its onNewToken runs, as the real library does. Topics are kept in the same storage (key "topics").
// Test hook (not in the real API): getSubscribedTopics().
package com.google.firebase.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

public final class FirebaseMessaging {
    private static final String STORE = "com.google.firebase.messaging.stand_in";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_TOPICS = "topics";
    private static final Pattern TOPIC_NAME = Pattern.compile("[a-zA-Z0-9-_.~%]{1,900}");

    private final Context context;

    private FirebaseMessaging(Context context) {
        this.context = context;
    }

    public static FirebaseMessaging getInstance() {
        return new FirebaseMessaging(FirebaseApp.getInstance().getApplicationContext());
    }

    public Task<Void> subscribeToTopic(String topic) {
        if (topic != null && topic.startsWith("/topics/")) {
            topic = topic.substring("/topics/".length());
        }
        if (topic == null || !TOPIC_NAME.matcher(topic).matches()) {
            throw new IllegalArgumentException("Invalid topic name: " + topic
                    + " does not match the allowed format [a-zA-Z0-9-_.~%]{1,900}.");
        }
        synchronized (FirebaseMessaging.class) {
            SharedPreferences store = store(context);
            Set<String> topics = new HashSet<>(store.getStringSet(KEY_TOPICS, new HashSet<String>()));
            topics.add(topic);
            store.edit().putStringSet(KEY_TOPICS, topics).apply();
        }
        return Tasks.forResult(null);
    }

    public Task<String> getToken() {
        String made = makeTokenIfAbsent(context);
        if (made != null) {
            deliverNewToken(made);
        }
        return Tasks.forResult(store(context).getString(KEY_TOKEN, null));
    }

    /** Test hook: the topics subscribed so far on this install. */
    public Set<String> getSubscribedTopics() {
        return new HashSet<>(store(context).getStringSet(KEY_TOPICS, new HashSet<String>()));
    }

    /** Makes and keeps the install's token if there is none yet; returns it then, else null. */
    static synchronized String makeTokenIfAbsent(Context context) {
        SharedPreferences store = store(context);
        if (store.getString(KEY_TOKEN, null) != null) {
            return null;
        }
        String token = UUID.randomUUID().toString();
        store.edit().putString(KEY_TOKEN, token).commit();
        return token;
    }

    private void deliverNewToken(String token) {
        Intent query = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(query, 0);
        if (services.isEmpty()) {
            return;
        }
        Intent newToken = new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN)
                .setClassName(context.getPackageName(), services.get(0).serviceInfo.name)
                .putExtra(FirebaseMessagingService.EXTRA_TOKEN, token);
        context.startService(newToken);
    }

    private static SharedPreferences store(Context context) {
        return context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
    }
}
