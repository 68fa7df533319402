// Stand-in for the Play services auth class com.google.android.gms.auth.api.signin.GoogleSignIn (it can't run here).
// GoogleSignInOptions and GoogleSignInAccount are the real classes of play-services-base.
// Sign-in answers with the account a test gives: GoogleSignInClient.getSignInIntent() is an intent with action
// ACTION_SIGN_IN in the app's package (no activity takes it under Robolectric; it carries the options under
// EXTRA_OPTIONS), and the result Intent the test gives back holds the account in these string extras:
//   EXTRA_ID (required), EXTRA_ID_TOKEN, EXTRA_EMAIL, EXTRA_DISPLAY_NAME, EXTRA_PHOTO_URL.
// getSignedInAccountFromIntent succeeds with that account (and keeps it for getLastSignedInAccount until
// GoogleSignInClient.signOut); without an id it fails with an ApiException: status 12501 (sign-in cancelled), or
// 8 (internal error) for a null intent.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;

public final class GoogleSignIn {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.stand_in.SIGN_IN";
    public static final String EXTRA_OPTIONS = "com.google.android.gms.auth.api.signin.stand_in.OPTIONS";
    public static final String EXTRA_ID = "com.google.android.gms.auth.api.signin.stand_in.ID";
    public static final String EXTRA_ID_TOKEN = "com.google.android.gms.auth.api.signin.stand_in.ID_TOKEN";
    public static final String EXTRA_EMAIL = "com.google.android.gms.auth.api.signin.stand_in.EMAIL";
    public static final String EXTRA_DISPLAY_NAME = "com.google.android.gms.auth.api.signin.stand_in.DISPLAY_NAME";
    public static final String EXTRA_PHOTO_URL = "com.google.android.gms.auth.api.signin.stand_in.PHOTO_URL";

    /** GoogleSignInStatusCodes.SIGN_IN_CANCELLED of the real API. */
    private static final int SIGN_IN_CANCELLED = 12501;
    private static final String STORE = "com.google.android.gms.auth.api.signin.stand_in";
    private static final long TOKEN_LIFETIME_SECONDS = 3600L;

    private static Context applicationContext;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        synchronized (GoogleSignIn.class) {
            applicationContext = activity.getApplicationContext();
        }
        return new GoogleSignInClient(activity, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.INTERNAL_ERROR)));
        }
        String id = data.getStringExtra(EXTRA_ID);
        if (id == null || id.isEmpty()) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED, "Sign in cancelled")));
        }
        Context context;
        synchronized (GoogleSignIn.class) {
            context = applicationContext;
        }
        if (context != null) {
            store(context).edit()
                    .putString(EXTRA_ID, id)
                    .putString(EXTRA_ID_TOKEN, data.getStringExtra(EXTRA_ID_TOKEN))
                    .putString(EXTRA_EMAIL, data.getStringExtra(EXTRA_EMAIL))
                    .putString(EXTRA_DISPLAY_NAME, data.getStringExtra(EXTRA_DISPLAY_NAME))
                    .putString(EXTRA_PHOTO_URL, data.getStringExtra(EXTRA_PHOTO_URL))
                    .commit();
        }
        return Tasks.forResult(account(id, data.getStringExtra(EXTRA_ID_TOKEN), data.getStringExtra(EXTRA_EMAIL),
                data.getStringExtra(EXTRA_DISPLAY_NAME), data.getStringExtra(EXTRA_PHOTO_URL)));
    }

    /** The account of the last sign-in on this install, or null when nobody is signed in. */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences store = store(context);
        String id = store.getString(EXTRA_ID, null);
        if (id == null) {
            return null;
        }
        return account(id, store.getString(EXTRA_ID_TOKEN, null), store.getString(EXTRA_EMAIL, null),
                store.getString(EXTRA_DISPLAY_NAME, null), store.getString(EXTRA_PHOTO_URL, null));
    }

    static void forgetAccount(Context context) {
        store(context).edit().clear().commit();
    }

    private static GoogleSignInAccount account(String id, String idToken, String email, String displayName, String photoUrl) {
        // play-services-base's factory: id, id token, email, display name, given name, family name, photo,
        // expiry (seconds), obfuscated id, granted scopes.
        return GoogleSignInAccount.zaa(id, idToken, email, displayName, null, null,
                photoUrl == null ? null : Uri.parse(photoUrl),
                System.currentTimeMillis() / 1000L + TOKEN_LIFETIME_SECONDS, id, new HashSet<Scope>());
    }

    private static SharedPreferences store(Context context) {
        return context.getApplicationContext().getSharedPreferences(STORE, Context.MODE_PRIVATE);
    }
}
