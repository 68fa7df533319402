package app.common.base.util.flavor;

/**
 * The app has a single build flavour, the one with vector-drawable icons.
 */
public final class BuildVariant {

    private BuildVariant() {
    }

    public static boolean isVdVariant() {
        return true;
    }
}
