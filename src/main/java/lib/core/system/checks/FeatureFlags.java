package lib.core.system.checks;

/**
 * SDK levels the screens test for.
 */
public final class FeatureFlags {

    /** Html.fromHtml(String, int) exists from API 24. */
    public static final int FLAG_HTML_ENABLED = 24;
    /** Android N, API 24. */
    public static final int N = 24;

    private FeatureFlags() {
    }
}
