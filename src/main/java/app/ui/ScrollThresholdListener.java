/*
 * Turns AppBarLayout offset changes into collapsed and expanded callbacks, firing each only when
 * the scrolled fraction crosses the threshold. The last reported state lives in ToolbarHelper's
 * static flag, so every attached listener shares it.
 */
package app.ui;

import com.google.android.material.appbar.AppBarLayout;

final class ScrollThresholdListener implements AppBarLayout.OnOffsetChangedListener {
    final double threshold;
    final ToolbarHelper.ScrollStateListener listener;
    ScrollThresholdListener(double threshold, ToolbarHelper.ScrollStateListener listener) {
        this.threshold = threshold;
        this.listener = listener;
    }

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        int maxScroll = appBarLayout.getTotalScrollRange();
        // Fraction of the total scroll range: offset -150 with range 200 gives 0.75, which
        // collapses at threshold 0.7.
        double currentScroll = (float) Math.abs(offset) / maxScroll;
        ToolbarHelper helper = ToolbarHelper.INSTANCE;
        boolean last = ToolbarHelper.isToolbarCollapsed(helper);
        if (currentScroll >= this.threshold) {
            if (!last) {
                ToolbarHelper.setToolbarCollapsed(helper, true);
                listener.onCollapsed();
            }
            return;
        }

        if (last) {
            ToolbarHelper.setToolbarCollapsed(helper, false);
            listener.onExpanded();
        }
    }
}
