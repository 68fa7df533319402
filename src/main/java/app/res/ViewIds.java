/*
 * Holds one named integer id constant, a fixed compile-time value.
 */
package app.res;

public final class ViewIds {
    public static final int noInternetMessageId = 2131755084;
}
