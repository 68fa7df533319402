// Stand-in for the Facebook SDK interface com.facebook.FacebookCallback (the Facebook SDK can't run here).
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
