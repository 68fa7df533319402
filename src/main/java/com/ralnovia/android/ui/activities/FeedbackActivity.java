/*
 * Sends a typed feedback message, together with the profile read from AppPrefs at construction,
 * through the activity-scoped UserViewModel. On success it shows a long toast and leaves the
 * screen; on failure it shows the error in a snackbar and stays. The UiHelper and the view model
 * are created lazily on first use, and views are looked up once and then cached by id in
 * getCachedView. confirmOnBack decides whether back asks for confirmation, and the success path
 * clears it before calling onBackPressed so that call leaves at once.
 */
package com.ralnovia.android.ui.activities;

import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;

import com.ralnovia.android.R;
import com.ralnovia.android.customs.CustomButton;
import com.ralnovia.android.customs.CustomEditText;
import com.ralnovia.android.utils.UiHelper;

import core.lib.log.util.AppLogger;
import lib.android.ui.message.SnackbarMessages;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import app.model.UserProfileModel;
import app.viewmodel.UserViewModel;
import app.prefs.AppPrefs;
import lib.common.base.activity.BaseActivity;
import app.ui.AppDialog;
import app.ui.ToolbarHelper;
import app.callbacks.ResultCallback;
import app.events.EventAdapter;

import java.util.HashMap;

public final class FeedbackActivity extends BaseActivity {
    /**
     * Built on the first getUtilsHelper call; the same UiHelper, bound to this activity, is then
     * reused for the screen's life.
     */
    private final Lazy utilsLazy;
    private final Lazy viewModelLazy;
    /**
     * Maps a view id to the view found for it; created on the first lookup.
     */
    private HashMap viewCache;
    private UserProfileModel userProfile;
    /**
     * When true, back opens a yes/no dialog instead of leaving; false by default.
     */
    private boolean confirmOnBack;

    public FeedbackActivity() {
        utilsLazy = LazyKt.lazy(new UtilsProvider());
        // The profile is read once at construction, so a later change in AppPrefs is not
        // seen by this screen.
        userProfile = AppPrefs.getInstance().getProfile();
        viewModelLazy = LazyKt.lazy(new FeedbackViewModelProvider());
    }

    private final UiHelper getUtilsHelper() {
        return (UiHelper) this.utilsLazy.getValue();
    }

    private final UserViewModel getViewModel() {
        return (UserViewModel) this.viewModelLazy.getValue();
    }

    /**
     * True when the helper finds no length error in the message field, measured against the
     * minimum from R.integer.validation_min_message; the error text view is handed to the helper
     * along with it.
     */
    private final boolean isMessageValid() {
        return !getUtilsHelper().hasLengthError((CustomEditText) getCachedView(R.id.id_edit_message),
                getResources().getInteger(R.integer.validation_min_message),
                findViewById(R.id.id_text_error_message));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // Runs on every touch before normal dispatch, so touching anywhere hides the keyboard; the
        // dispatch result is returned unchanged.
        getUtilsHelper().hideKeyboard();
        return super.dispatchTouchEvent(motionEvent);
    }

    @Override
    public void cleanUp() {
        getViewModel().clear();
    }

    @Override
    public void onBackPressed() {
        if (this.confirmOnBack) {
            AppDialog appDialog = new AppDialog(this);
            appDialog.enableDefaults();
            appDialog.setDismissButton(R.string.string_button_name_no);
            appDialog.setMessageRes(R.string.string_message_alert_are_you_sure_go_back);
            appDialog.setCanceledOnTouchOutside(true);
            // Only the yes button gets a listener, ExitConfirmListener, which closes the dialog
            // and finishes the screen.
            appDialog.setConfirmButtonRes(R.string.string_button_name_yes_want, new ExitConfirmListener());
            appDialog.show();
        } else {
            super.onBackPressed();
        }
    }

    public final void onClickSubmit(View view) {
        // An invalid message stops here, before the button enters its loading state, so nothing is
        // sent.
        if (!isMessageValid()) {
            return;
        }

        // Puts the submit button in its loading state; both result callbacks later pass the same
        // button to setViewsEnabled.
        getUtilsHelper().showLoading((CustomButton) getCachedView(R.id.id_button_submit), null, false);
        UserViewModel userViewModel = getViewModel();
        CustomEditText editText = (CustomEditText) getCachedView(R.id.id_edit_message);
        // The Editable is turned into a String, and the outcome arrives on a SubmitResultAdapter
        // bound to this activity.
        userViewModel.sendFeedback(String.valueOf(editText.getText()), userProfile, new SubmitResultAdapter(this));
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_contact_us);
        // Toolbar first: setupTitle writes into getSupportActionBar, which setupToolbar installs.
        setupToolbar();
        setupTitle();
        setupData();
        setupListeners();
        setupViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cleanUp();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The helper sees the item first; super still handles it and supplies the return value.
        getUtilsHelper().handleHomeItem(menuItem);
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void setupTitle() {
        Button button = findViewById(R.id.id_button_submit);
        ToolbarHelper.showActionBarTitleText(getSupportActionBar(), getString(R.string.string_activity_name_feedback));
        button.setText(getString(R.string.string_button_name_send_feedback));
    }

    @Override
    public void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.id_app_bar);
        setSupportActionBar(toolbar);
    }

    /**
     * Memoizes findViewById per id. A null result is stored too, but because get then returns
     * null, that view is looked up again on the next call.
     */
    public View getCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    private final class UtilsProvider extends Lambda<UiHelper> implements Function0<UiHelper> {
        UtilsProvider() {
            super(0);
        }

        @Override
        public final UiHelper invoke() {
            return new UiHelper(FeedbackActivity.this);
        }
    }

    private final class FeedbackViewModelProvider extends Lambda<UserViewModel> implements Function0<UserViewModel> {
        FeedbackViewModelProvider() {
            super(0);
        }

        @Override
        public final UserViewModel invoke() {
            return new ViewModelProvider(FeedbackActivity.this).get(UserViewModel.class);
        }
    }

    /**
     * Result callback for sendFeedback: onEvent is the success path, onNamedEvent the failure path
     * with a message.
     */
    private final class SubmitResultAdapter extends EventAdapter {
        private final FeedbackActivity activity;

        SubmitResultAdapter(FeedbackActivity feedbackActivity) {
            this.activity = feedbackActivity;
        }

        @Override
        public void onEvent(Object object) {
            getActivityUtils(activity).setViewsEnabled(new View[]{activity.getCachedView(R.id.id_button_submit), null}, null, Boolean.FALSE);
            // Cleared before onBackPressed so that call takes the direct path and closes the
            // screen without the dialog.
            FeedbackActivity.setConfirmExit(activity, false);
            AppLogger.getInstance().showToast(activity, activity.getString(R.string.string_toast_successful_feedback), Toast.LENGTH_LONG);
            activity.onBackPressed();
        }

        @Override
        public void onNamedEvent(Object object, String errorMessage) {
            getActivityUtils(activity).setViewsEnabled(new View[]{activity.getCachedView(R.id.id_button_submit), null}, null, Boolean.FALSE);
            SnackbarMessages.getInstance().showError(activity, errorMessage);
        }
    }

    private final class ExitConfirmListener implements ResultCallback {
        ExitConfirmListener() {
        }

        @Override
        public final void onResult(AppDialog appDialog) {
            // Closes the dialog and clears the view model, then posts finish 90 ms later on a
            // Handler of the current thread.
            appDialog.dismiss();
            cleanUp();
            new Handler().postDelayed(new FinishRunnable(), 90L);
        }

        private final class FinishRunnable implements Runnable {
            FinishRunnable() {
            }

            @Override
            public final void run() {
                finish();
            }
        }
    }

    /**
     * Static accessors that let the inner result adapter reach the helper and confirmOnBack.
     */
    public static final UiHelper getActivityUtils(FeedbackActivity activity) {
        return activity.getUtilsHelper();
    }

    public static final void setConfirmExit(FeedbackActivity activity, boolean exit) {
        activity.confirmOnBack = exit;
    }
}
