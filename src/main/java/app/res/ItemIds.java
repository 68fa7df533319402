/*
 * Holds two named integer id constants, each a fixed compile-time value.
 */
package app.res;

public final class ItemIds {
    public static final int dialogThemeId = 2131820546;
    public static final int textId = 2131820787;
}
