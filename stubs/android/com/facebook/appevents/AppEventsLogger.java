// Stand-in for the Facebook SDK class com.facebook.appevents.AppEventsLogger (the Facebook SDK can't run here).
// activateApp records the app-activation event in the app's private storage ("com.facebook.appevents.stand_in":
// "activations" = how many, "last_activation" = when), where the real SDK queues it for its server.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

public final class AppEventsLogger {
    private AppEventsLogger() {
    }

    public static void activateApp(Application application) {
        SharedPreferences events = application.getSharedPreferences("com.facebook.appevents.stand_in", Context.MODE_PRIVATE);
        events.edit()
                .putInt("activations", events.getInt("activations", 0) + 1)
                .putLong("last_activation", System.currentTimeMillis())
                .apply();
    }
}
