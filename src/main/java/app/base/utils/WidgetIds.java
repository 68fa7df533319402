/*
 * Gathers four layout view ids as constants under short names; the private constructor keeps the
 * holder from being instantiated.
 */
package app.base.utils;

import com.ralnovia.android.R;

/**
 * View ids that shared helpers look up.
 */
public final class WidgetIds {

    public static final int confirmButton = R.id.id_button_confirm;
    public static final int cancelButton = R.id.id_button_cancel;
    public static final int dialogText = R.id.id_dialog_text;
    public static final int appBarLayout = R.id.id_app_bar;

    private WidgetIds() {
    }
}
