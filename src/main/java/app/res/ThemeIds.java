/*
 * Holds two integer layout ids; AppDialog inflates dialogLayoutId as its content view.
 */
package app.res;

public final class ThemeIds {
    public static final int contentLayoutId = 2131427407;
    public static final int dialogLayoutId = 2131427427;
}
