package lib.core.base.ui;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Base of the app's bottom sheets. The sheets call the hooks from onViewCreated.
 */
public abstract class BaseSheet extends BottomSheetDialogFragment {

    public void setupViews() {
    }

    public void bindData() {
    }

    public void bindListeners() {
    }
}
