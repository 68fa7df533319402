package app.common.core.base;

import androidx.fragment.app.Fragment;

/**
 * Base of the app's fragments.
 */
public abstract class BaseFragment extends Fragment {

    public BaseFragment() {
    }

    /** Hook for fragments that show a banner image; nothing to do by default. */
    public void loadBanner() {
    }
}
