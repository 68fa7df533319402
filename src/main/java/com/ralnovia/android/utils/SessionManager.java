/*
 * Ends the user's session. logout clears local state and signs out of every provider, then opens
 * AccessAccountActivity and finishes the current activity. logoutRemote first asks the server to
 * log out and runs logout when it succeeds.
 */
package com.ralnovia.android.utils;

import android.app.Activity;
import android.content.Intent;

import androidx.core.app.NotificationManagerCompat;

import app.api.UserApi;
import app.events.EventAdapter;
import app.prefs.AppPrefs;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.ralnovia.android.R;
import com.ralnovia.android.services.post.ScheduleMessageWorker;
import com.ralnovia.android.ui.activities.AccessAccountActivity;

import lib.android.ui.message.AlertMessages;
import lib.android.ui.message.SnackbarMessages;

public final class SessionManager {

   public void logout(Activity activity) {
    // The success message is shown first, while the activity is still running.
    AlertMessages.getInstance().showSuccess(activity, activity.getString(R.string.string_toast_success_logout));
    AppPrefs.AppSession.getInstance().clearSession();
    GoogleSignIn.getClient(activity, (new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)).build()).signOut().addOnCompleteListener(activity, LogoutCompleteListener.instance);
    LoginManager.getInstance().logOut();
    FirebaseAuth.getInstance().signOut();
    ScheduleMessageWorker.cancelAllTasks(activity);
    NotificationManagerCompat.from(activity).cancel(1);
    NotificationManagerCompat.from(activity).cancel(2);
    // The caller receives extra "14" set to 1.
    activity.setResult(Activity.RESULT_OK, (new Intent()).putExtra("14", 1));
    activity.startActivity((new Intent(activity, AccessAccountActivity.class)));
    // finish comes last, after the result has been set and the next screen started.
    activity.finish();
  }

  public void logoutRemote(Activity activity, EventAdapter listener) {
    (new UserApi()).logout(new EventAdapter() {
      @Override
      public void onEvent(Object object) {
        super.onEvent(object);
        // The caller's listener is told before the local logout runs.
        listener.onEvent(object);
        SessionManager.this.logout(activity);
      }

      @Override
      public void onNamedEvent(Object object, String errorMessage) {
        super.onNamedEvent(object, errorMessage);
        listener.onNamedEvent(object, errorMessage);
        // A 401 counts as success: the listener then gets the error callback and onEvent both, and
        // the local logout still runs. Any other error only shows a snackbar and keeps the
        // session.
        if ((Integer)object == 401) {
          onEvent(object);
        } else {
          SnackbarMessages.getInstance().showError(activity, errorMessage);
        }

      }
    });
  }
}
