// Stand-in for the Play services auth class com.google.android.gms.auth.api.credentials.CredentialsClient (it can't run here).
// getHintPickerIntent gives a PendingIntent for an intent with action ACTION_HINT_PICKER in the app's package (no
// activity takes it under Robolectric) carrying the request under the EXTRA_* keys below. The picked hint is the
// result Intent a test gives back: a Credential (new Credential.Builder("+15550100").build()) under
// Credential.EXTRA_KEY, with Activity.RESULT_OK.
package com.google.android.gms.auth.api.credentials;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class CredentialsClient {
    public static final String ACTION_HINT_PICKER = "com.google.android.gms.auth.api.credentials.stand_in.HINT_PICKER";
    public static final String EXTRA_PHONE_NUMBER_IDENTIFIER_SUPPORTED =
            "com.google.android.gms.auth.api.credentials.stand_in.PHONE_NUMBER_IDENTIFIER_SUPPORTED";
    public static final String EXTRA_SHOW_ADD_ACCOUNT_BUTTON =
            "com.google.android.gms.auth.api.credentials.stand_in.SHOW_ADD_ACCOUNT_BUTTON";
    public static final String EXTRA_SHOW_CANCEL_BUTTON =
            "com.google.android.gms.auth.api.credentials.stand_in.SHOW_CANCEL_BUTTON";

    private final Context context;

    CredentialsClient(Activity activity) {
        this.context = activity;
    }

    public PendingIntent getHintPickerIntent(HintRequest request) {
        Intent picker = new Intent(ACTION_HINT_PICKER)
                .setPackage(context.getPackageName())
                .putExtra(EXTRA_PHONE_NUMBER_IDENTIFIER_SUPPORTED, request.phoneNumberIdentifierSupported)
                .putExtra(EXTRA_SHOW_ADD_ACCOUNT_BUTTON, request.pickerConfig.showAddAccountButton)
                .putExtra(EXTRA_SHOW_CANCEL_BUTTON, request.pickerConfig.showCancelButton);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
        return PendingIntent.getActivity(context, 2000, picker, flags);
    }
}
