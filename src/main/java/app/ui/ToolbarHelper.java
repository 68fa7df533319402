/*
 * Static helpers that set ActionBar title and up-button display, plus a hook that attaches a
 * scroll-threshold listener to the app bar. The toolbarCollapsed flag is one static value read and
 * written by ScrollThresholdListener, so all attached listeners in every activity share it, and it
 * keeps its value until a listener changes it. Its accessors ignore their ToolbarHelper argument.
 */
package app.ui;

import android.app.Activity;

import com.google.android.material.appbar.AppBarLayout;

import app.base.utils.WidgetIds;
import app.network.NullChecks;

public final class ToolbarHelper {

    /**
     * Starts false, so scrolling that stays below the threshold fires nothing and the first
     * crossing above it fires onCollapsed.
     */
    private static boolean toolbarCollapsed;

    public static final ToolbarHelper INSTANCE = new ToolbarHelper();

    public interface ScrollStateListener {
        void onExpanded();

        void onCollapsed();
    }

    private ToolbarHelper() {
    }

    // Collapsed state shared with ScrollThresholdListener
    public static final boolean isToolbarCollapsed(ToolbarHelper tb) {
        return toolbarCollapsed;
    }

    public static final void setToolbarCollapsed(ToolbarHelper tb, boolean flag) {
        toolbarCollapsed = flag;
    }

    /**
     * This is null-safe, and it differs from showCustomActionBar only in the argument passed to setDisplayHomeAsUpEnabled.
     */
    public static void hideCustomActionBar(androidx.appcompat.app.ActionBar supportActionBar) {
        if (supportActionBar != null) {
            supportActionBar.setDisplayShowTitleEnabled(false);
        }
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(false);
        }
    }

    public static AppBarLayout attachScrollListener(Activity activity, double threshold, ScrollStateListener scrollingListener) {
        // Requires the activity's layout to contain the app bar id, since the cast and listener
        // registration run on the found view.
        AppBarLayout appBarLayout = (AppBarLayout) activity.findViewById(WidgetIds.appBarLayout);
        appBarLayout.addOnOffsetChangedListener(new ScrollThresholdListener(threshold, scrollingListener));
        return appBarLayout;
    }

    public static androidx.appcompat.app.ActionBar showActionBarTitle(androidx.appcompat.app.ActionBar supportActionBar, int titleRes) {
        // Shows the up button and a title from a string resource; a null bar is returned
        // unchanged.
        if (NullChecks.isNotNull(supportActionBar)) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setTitle(titleRes);
            supportActionBar.setDisplayShowTitleEnabled(true);
        }
        return supportActionBar;
    }

    public static androidx.appcompat.app.ActionBar showActionBarTitleText(androidx.appcompat.app.ActionBar supportActionBar, String title) {
        if (NullChecks.isNotNull(supportActionBar)) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setTitle(title);
            supportActionBar.setDisplayShowTitleEnabled(true);
        }
        return supportActionBar;
    }

    /**
     * Hides the title while enabling the up button; each call is skipped for a null bar.
     */
    public static void showCustomActionBar(androidx.appcompat.app.ActionBar supportActionBar) {
        if (supportActionBar != null) {
            supportActionBar.setDisplayShowTitleEnabled(false);
        }
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
    }
}
