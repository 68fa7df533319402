// Stand-in for the Play services auth class com.google.android.gms.auth.api.credentials.Credentials (it can't run here).
package com.google.android.gms.auth.api.credentials;

import android.app.Activity;

public final class Credentials {
    private Credentials() {
    }

    public static CredentialsClient getClient(Activity activity) {
        return new CredentialsClient(activity);
    }
}
