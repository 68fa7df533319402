// Stand-in for the Facebook SDK class com.facebook.FacebookException (the Facebook SDK can't run here).
package com.facebook;

public class FacebookException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public FacebookException(String message) {
        super(message);
    }
}
