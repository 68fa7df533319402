// Stand-in for the Facebook SDK interface com.facebook.CallbackManager (the Facebook SDK can't run here).
// The activity passes its onActivityResult here; it returns true when a registered callback took the result.
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        private Factory() {
        }

        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
