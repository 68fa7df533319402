// Stand-in for the Firebase class com.google.firebase.auth.FirebaseAuth (Firebase can't run here).
// Like the real one it keeps the signed-in user in the app's private storage; signOut forgets it.
package com.google.firebase.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

public final class FirebaseAuth {
    private static final String STORE = "com.google.firebase.auth.stand_in";

    private final SharedPreferences store;

    private FirebaseAuth(Context context) {
        store = context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
    }

    public static FirebaseAuth getInstance() {
        return new FirebaseAuth(FirebaseApp.getInstance().getApplicationContext());
    }

    public void signOut() {
        store.edit().clear().apply();
    }
}
