/*
 * Startup screen that applies the stored language, then decides whether to show a connection or
 * permission message, run a first-time setup sequence, or open the home or account access screen.
 * checkConnectivityAndStart is the entry point, and it is rerun by the retry button, the
 * permission rationale and the permission result. The setup sequence is a progress bar advanced by
 * runnables posted every 200 ms on a Handler created there; it registers the device, opens
 * LanguageActivity, and opens the next screen once the bar passes 98. cleanUp removes both pending
 * runnables, and the location tracker is stopped on pause and on destroy.
 */
package com.ralnovia.android.ui.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.ralnovia.android.R;
import com.ralnovia.android.customs.CustomTextView;
import com.ralnovia.android.utils.LocationTracker;
import com.ralnovia.android.utils.MyApplication;

import lib.android.ui.message.SnackbarMessages;
import lib.core.system.checks.PermissionUtils;

import app.api.UserApi;
import app.prefs.PrefsManager;
import app.prefs.AppPrefs;
import lib.common.base.activity.BaseActivity;
import app.network.NetworkUtils;
import app.network.PermissionHelper;
import app.ui.PopupHelper;
import app.ui.StatusBarUtils;
import app.events.EventAdapter;

import java.util.HashMap;
import java.util.Locale;

public final class LauncherActivity extends BaseActivity {
    private HashMap viewCache;
    /**
     * Created only when checkConnectivityAndStart reaches its final branch; every runnable is
     * posted on it.
     */
    private Handler handler;
    /**
     * Progress steps; reposts itself until a step has to wait on the network or on
     * LanguageActivity.
     */
    private final Runnable runnable = new ProgressRunnable();
    /**
     * Posted one second after a start that finds an app id already stored.
     */
    private final Runnable runnableDelay = new OpenNextScreenRunnable();
    private LocationTracker locationTracker = new LocationTracker();

    /**
     * The login state chooses between home and account access. The launcher finishes, so back
     * does not return to it.
     */
    private final void openNextScreen() {
        Intent intent;
        if (MyApplication.Companion.getLoggedInFlag()) {
            intent = new Intent(this, HomeActivity.class);
        } else {
            intent = new Intent(this, AccessAccountActivity.class);
        }
        startActivity(intent);
        finish();
    }

    /**
     * When restartAfter is true, accepting the rationale reruns the startup check with the permission treated
     * as granted.
     */
    private final void requestLocationPermission(boolean restartAfter) {
        PopupHelper dialogUtils = new PopupHelper();
        dialogUtils.showRationale("Location Permission Policy",
                "-> Route Tracker app collects location information to enable competition participation even when the app is in background or not in use.\n\n-> We use your location based data like latitude longitude speed so that we can track you during the event.",
                this, new RationaleAdapter(restartAfter));
    }

    private final void showPermissionDenied() {
        // Reuses the connection layout with permission texts; its retry button reruns the whole
        // check with hasPermission false, so permission is checked again.
        showConnectionLayout();
        ((Button) getCachedView(R.id.id_button_retry)).setText(R.string.string_button_name_give_permission);
        ((TextView) getCachedView(R.id.id_text_header)).setText(R.string.string_message_permission_title);
        ((TextView) getCachedView(R.id.id_text_description)).setText(R.string.string_message_permission_description);
    }

    private final void fetchInitialData() {
        // The registration result arrives on InitialDataAdapter, which either resumes the bar at
        // 72 or shows the connection layout.
        new UserApi().registerDevice(new InitialDataAdapter());
    }

    private final void showConnectionLayout() {
        // Black status bar for the message layout; checkConnectivityAndStart restores colorPrimary
        // when it hides that layout again.
        StatusBarUtils.setStatusBarColor(this, R.color.colorBlack);
        RelativeLayout relativeLayout = (RelativeLayout) getCachedView(R.id.id_linear_parent);
        relativeLayout.setVisibility(View.GONE);
        LinearLayout linearLayout = (LinearLayout) getCachedView(R.id.id_linear_connection);
        linearLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Same id-to-locale table as LanguageActivity: 2 to 7 map to Spanish, French, German, Arabic,
     * Japanese and Russian, and any other id maps to English.
     */
    private final void applyLocale(int i) {
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        Locale locale;
        switch (i) {
            case 2:
                locale = new Locale("es");
                break;
            case 3:
                locale = Locale.FRENCH;
                break;
            case 4:
                locale = Locale.GERMAN;
                break;
            case 5:
                locale = new Locale("ar");
                break;
            case 6:
                locale = Locale.JAPANESE;
                break;
            case 7:
                locale = new Locale("ru");
                break;
            default:
                locale = Locale.ENGLISH;
                break;
        }
        Locale.setDefault(locale);
        // Only reached from API 17 on, where Configuration.setLocale exists; onCreate checks the
        // version before calling.
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        configuration.locale = locale;
    }

    @Override
    public void cleanUp() {
        // Null until startup reaches its final branch, in which case nothing has been posted yet.
        Handler handler = this.handler;
        if (handler != null) {
            handler.removeCallbacks(this.runnableDelay);
            handler = this.handler;
            handler.removeCallbacks(this.runnable);
        }
    }

    @Override
    public void setupViews() {
        ((Button) getCachedView(R.id.id_button_retry)).setOnClickListener(new RetryClickListener());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 5 is the LanguageActivity launch from ProgressRunnable. Any result code
        // resumes the bar at 96, and the next step of 4 reaches 100, which opens the next screen.
        if (requestCode == 5) {
            ProgressBar progressBar = (ProgressBar) getCachedView(R.id.id_progress_bar);
            progressBar.setProgress(96);
            this.handler.postDelayed(this.runnable, 200L);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super, removing any pending progress or open-next-screen runnable so none
        // starts a screen after leaving.
        cleanUp();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Applied before setContentView so the layout is inflated with the stored language's
            // resources.
            applyLocale(PrefsManager.getInstance().getLanguageId());
        }
        setContentView(R.layout.activity_launcher);
        setupTitle();
        setupViews();
        // hasPermission false makes this first check verify location permission itself.
        checkConnectivityAndStart(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.locationTracker.stop();
        this.locationTracker.reset();
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.locationTracker.stop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 121 is the request code given to PermissionHelper.requestPermission; only a full grant
        // reruns startup, and that rerun skips the self-check.
        if (requestCode == 121) {
            if (PermissionUtils.allGranted(grantResults)) {
                checkConnectivityAndStart(true);
            } else {
                showPermissionDenied();
            }
        }
    }

    /**
     * Memoizes findViewById per id; a null result is looked up again on the next call.
     */
    public View getCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(i);
        if (view == null) {
            view = findViewById(i);
            this.viewCache.put(i, view);
        }
        return view;
    }

    // Steps the progress bar: fetches the initial data from 50, asks for a language between 90 and 94
    private final class ProgressRunnable implements Runnable {
        ProgressRunnable() {
        }

        /**
         * Example with steps of 4: 48 becomes 52, which fetches and stops reposting; success sets
         * 72, which shows the setting label and steps through 76 up to 92; 92 opens
         * LanguageActivity; its result sets 96, which steps to 100, and 100 opens the next screen.
         */
        @Override
        public void run() {
            ProgressBar progressBar = (ProgressBar) getCachedView(R.id.id_progress_bar);
            int progress = progressBar.getProgress();
            // Above 98 the sequence ends and no further step is posted.
            if (progress > 98) {
                LauncherActivity.openNextScreenFrom(LauncherActivity.this);
            } else if (90 > progress || 94 < progress) {
                if (progress >= 70) {
                    TextView textView = (CustomTextView) getCachedView(R.id.id_text_progress);
                    textView.setText(getString(R.string.string_label_setting));
                } else if (progress >= 50) {
                    LauncherActivity.fetchInitialDataFrom(LauncherActivity.this);
                    TextView textView = (CustomTextView) getCachedView(R.id.id_text_progress);
                    if (textView != null) {
                        textView.setText(getString(R.string.string_label_config));
                    }
                    // No repost here: the sequence waits for InitialDataAdapter, which moves the
                    // bar out of this range.
                    return;
                }
                progress += 4;
                progressBar.setProgress(progress);
                Handler handler = LauncherActivity.getHandler(LauncherActivity.this);
                handler.postDelayed(this, 200L);
            } else {
                // No repost either; onActivityResult resumes at 96, just past the 90 to 94 window,
                // so the language screen opens once.
                startActivityForResult(new Intent(LauncherActivity.this, LanguageActivity.class)
                        .putExtra("14", true), 5);
            }
        }
    }

    private final class OpenNextScreenRunnable implements Runnable {
        OpenNextScreenRunnable() {
        }

        @Override
        public final void run() {
            LauncherActivity.openNextScreenFrom(LauncherActivity.this);
        }
    }

    /**
     * Static bridges used by the inner listeners and runnables to reach private members.
     */
    public static final void checkStartupFrom(LauncherActivity activity, boolean hasPermission) {
        activity.checkConnectivityAndStart(hasPermission);
    }

    public static final void openNextScreenFrom(LauncherActivity activity) {
        activity.openNextScreen();
    }

    public static final Handler getHandler(LauncherActivity activity) {
        return activity.handler;
    }

    public static final Runnable getProgressRunnable(LauncherActivity activity) {
        return activity.runnable;
    }

    public static final void fetchInitialDataFrom(LauncherActivity activity) {
        activity.fetchInitialData();
    }

    public static final void showConnectionLayoutFrom(LauncherActivity activity) {
        activity.showConnectionLayout();
    }

    private final class RetryClickListener implements View.OnClickListener {
        RetryClickListener() {
        }

        @Override
        public final void onClick(View view) {
            // Retry always rechecks permission, since hasPermission is false.
            LauncherActivity.checkStartupFrom(LauncherActivity.this, false);
        }
    }

    private final class RationaleAdapter extends EventAdapter {
        private final boolean restartAfter;

        RationaleAdapter(boolean restartAfter) {
            this.restartAfter = restartAfter;
        }

        @Override
        public void onEvent(Object obj) {
            super.onEvent(obj);
            // Without restartAfter, nothing reruns.
            if (this.restartAfter) {
                LauncherActivity.checkStartupFrom(LauncherActivity.this, true);
            }
        }
    }

    private final class InitialDataAdapter extends EventAdapter {
        InitialDataAdapter() {
        }

        @Override
        public void onEvent(Object object) {
            super.onEvent(object);
            PrefsManager.getInstance().markAppIdSet();
            ProgressBar progressBar = (ProgressBar) getCachedView(R.id.id_progress_bar);
            // Jumps past the 50 to 69 fetch range, so the next step shows the setting label
            // instead of fetching again.
            progressBar.setProgress(72);
            Handler handler = LauncherActivity.getHandler(LauncherActivity.this);
            handler.postDelayed(LauncherActivity.getProgressRunnable(LauncherActivity.this), 200L);
        }

        @Override
        public void onNamedEvent(Object object, String errorMessage) {
            super.onNamedEvent(object, errorMessage);
            // On failure the bar stops, and the connection layout's retry button reruns the whole
            // check.
            LauncherActivity.showConnectionLayoutFrom(LauncherActivity.this);
            SnackbarMessages.getInstance().showError(LauncherActivity.this, errorMessage);
        }
    }

    private final void checkConnectivityAndStart(boolean hasPermission) {
        StatusBarUtils.setStatusBarColor(this, R.color.colorPrimary);
        LinearLayout linearLayout = (LinearLayout) getCachedView(R.id.id_linear_connection);
        linearLayout.setVisibility(View.GONE);
        RelativeLayout relativeLayout = (RelativeLayout) getCachedView(R.id.id_linear_parent);
        relativeLayout.setVisibility(View.VISIBLE);
        // Being offline blocks startup only when not logged in or no stored profile.
        if (!NetworkUtils.isNetworkAvailable(this)
                && (!MyApplication.Companion.getLoggedInFlag() || AppPrefs.getInstance().getProfile() == null)) {
            showConnectionLayout();
            ((Button) getCachedView(R.id.id_button_retry)).setText(R.string.string_button_name_try_again);
            ((TextView) getCachedView(R.id.id_text_header)).setText(R.string.string_message_connection_title);
            ((TextView) getCachedView(R.id.id_text_description)).setText(R.string.string_message_connection_description);
        } else if (!hasPermission
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestLocationPermission(true);
        } else {
            this.handler = new Handler();
            // Leaving this block opens the next screen directly, as the app id is already stored
            openDirectly: {
                if (AppPrefs.getInstance().getProfile() != null) {
                    // A false result ends this call with nothing posted;
                    // onRequestPermissionsResult handles code 121.
                    if (!PermissionHelper.requestPermission(this, 121)) {
                        return;
                    }
                    FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
                    // The last known location is stored by the shared LocationSuccessListener
                    // while startup goes on.
                    fusedLocationClient.getLastLocation().addOnSuccessListener(this, LocationSuccessListener.INSTANCE);
                    if (PrefsManager.getInstance().hasAppId()) {
                        break openDirectly;
                    }
                } else if (PrefsManager.getInstance().hasAppId()) {
                    break openDirectly;
                }
                // Reached without a stored app id: shows the progress views and posts the first
                // step.
                View progressLayout = findViewById(R.id.id_linear_progress);
                progressLayout.setVisibility(View.VISIBLE);
                this.handler.postDelayed(this.runnable, 200L);
                ProgressBar progressBar = (ProgressBar) getCachedView(R.id.id_progress_bar);
                progressBar.setVisibility(View.VISIBLE);
                TextView customTextView = (CustomTextView) getCachedView(R.id.id_text_progress);
                customTextView.setVisibility(View.VISIBLE);
                return;
            }
            // App id already present: opens the next screen after one second.
            this.handler.postDelayed(this.runnableDelay, 1000L);
        }
    }
}
