/*
 * Shows the waiting screen for one event passed in through the intent, and decides when the
 * participant may start tracking. Location fixes from the tracker update the distance to the start
 * point and the event's pinned flag. The countdown sets the archived flag once the start time
 * passes. updateRaceStatus combines both flags, or a team-member value of 1, to switch between the
 * idle and started layouts. The start button checks the terms, then location permissions, then
 * asks the repository to start the race; a response with checkpoints is saved and opened in
 * RaceActivity. releaseResources stops speech, location, the timer and view-model requests before
 * the screen leaves.
 */
package com.ralnovia.android.ui.activities

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.provider.Settings
import android.speech.tts.TextToSpeech
import android.view.MenuItem
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.google.android.gms.maps.model.LatLng
import com.ralnovia.android.R
import com.ralnovia.android.customs.CustomButton
import com.ralnovia.android.customs.CustomTextView
import com.ralnovia.android.utils.LocationTracker
import com.ralnovia.android.utils.ResponseParser
import com.ralnovia.android.utils.SessionManager
import com.ralnovia.android.utils.UiHelper
import lib.common.base.activity.BaseActivity
import app.ui.AppDialog
import app.ui.AppSettings
import app.ui.ExternalIntentHelper
import app.ui.PopupHelper
import app.ui.ToolbarHelper
import app.network.NullChecks
import app.network.PermissionHelper
import app.events.EventAdapter
import app.callbacks.ResultCallback
import app.model.EventModel
import app.model.RaceTrackingModel
import app.model.DistanceModel
import app.api.RaceRepository
import app.api.RaceTrackingRepository
import lib.android.net.volley.ErrorMessages
import app.viewmodel.HistoryViewModel as EventViewModel
import app.prefs.AppPrefs as AppSession
import app.location.GeoLocationTracker as LocationUpdateListener
import io.messages.toast.core.ToastManager as ToastHelper
import lib.core.system.checks.PermissionUtils
import java.util.Calendar
import java.util.HashMap
import java.util.Locale

class TrackActivity : BaseActivity() {

    /**
     * Holds 0 normally and 1 after a request with code 123 returned false on API above P. While it
     * is 1, a denial or another start tap opens the app's system settings page, and a grant resets
     * it to 0 and retries the start.
     */
    private var settingsRedirectState = 0
    /**
     * Precondition: the launching intent carries an EventModel under key "13". It is first read in
     * updateRaceInfo during onCreate, and the pinned and archived flags set later live on this
     * same instance, which is then attached to the started race.
     */
    private val raceData: EventModel by lazy { intent.getParcelableExtra<EventModel>("13") }
    /**
     * Used here only so releaseResources can cancel its outstanding requests.
     */
    private val viewModel by lazy { ViewModelProvider(this).get(EventViewModel::class.java) }
    private val helper by lazy { UiHelper(this) }
    /**
     * Set to null in releaseResources so later safe calls on it do nothing.
     */
    private var textToSpeech: TextToSpeech? = null
    /**
     * Only one timer is kept; cancelCountDown runs before any replacement so resumed screens do
     * not stack timers.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Its fixes drive updateDistance through the listener registered in startLocationUpdates.
     */
    private val locationTracker = LocationTracker()
    /**
     * Created on the first findViewCached call and filled one id at a time.
     */
    private var viewCache: HashMap<Int, View?>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before any findViewCached call below, since cached lookups go
        // through findViewById.
        setContentView(R.layout.activity_tracking)
        setupToolbar()
        setupClickListeners()
        setupObservers()
        updateRaceInfo()
        startLocationUpdates()
        AppSession.getInstance().let {
            // Seeds the screen from the last stored position with accuracy 0. Inside the start
            // radius, accuracy 0 always clears the pinned flag, so this seed alone can never allow
            // the start.
            updateDistance(it.getLatitude(), it.getLongitude(), 0)
        }
        // The engine reports readiness through this callback; English is applied only on SUCCESS,
        // otherwise the engine's default language stays.
        textToSpeech = TextToSpeech(this) {
            if (it == TextToSpeech.SUCCESS) {
                textToSpeech?.language = Locale.ENGLISH
            }
        }
        //REFRESH IMP DATA
        AppSession.getInstance().raceModel = null
        // Clears per-race values in the app-wide session and repository so nothing from an earlier
        // race carries over. The updateDistance call above ran first and only read the stored
        // latitude and longitude.
        RaceTrackingRepository.getInstance().clearDistanceData()
        AppSession.getInstance().setSpeedSoFar(0)
        AppSession.getInstance().distanceOverall = 0f
        AppSession.getInstance().isApiAvailable = true
        AppSession.getInstance().speedCountSoFar = 0
        AppSession.getInstance().windowTimeStamp = null
        AppSession.getInstance().distance = DistanceModel()

    }

    /** Looks up a view by id once and keeps it for later calls. */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findViewCached(id: Int): T {
        // A null entry is treated like a missing one, so an id whose lookup returns null is not
        // remembered and is searched again on each call.
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById<View>(id)
            viewCache!![id] = view
        }
        // The cast is unchecked, so asking for the wrong view type fails only where the caller
        // uses the result.
        return view as T
    }

    override fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.id_app_bar))
        ToolbarHelper.showActionBarTitleText(supportActionBar, "")
    }

    override fun updateRaceInfo() {

        // With participant number "42" and event "City Run" the title reads "City Run : <label>
        // 42"; a null or empty number shows the event name alone.
        findViewCached<CustomTextView>(R.id.id_text_title).text =
            if (!NullChecks.isNullOrEmptyString(raceData.participantNumber)) {
                "${raceData.eventName} : ${getString(R.string.string_label_cmo)} ${raceData.participantNumber}"
            } else {
                raceData.eventName
            }
        // Unit value 2 is labelled mph; every other value is labelled kmph.
        findViewCached<CustomTextView>(R.id.id_text_speed).text = "${raceData.speed} ${
            if (raceData.distanceUnit == 2) "mph" else "kmph"
        }"
        findViewCached<CustomTextView>(R.id.id_text_duration).text =
            AppSettings.getInstance().formatDuration(raceData.duration)
        // Takes the first 10 characters of eventDate, so eventDate must be at least 10 characters
        // long or substring throws. One converted value feeds both the time and date labels.
        val startTime = AppSettings.getInstance().convertDateTime("${raceData.eventDate.substring(0, 10)} ${raceData.eventTime}")
        findViewCached<CustomTextView>(R.id.id_text_time).text = AppSettings.getInstance().formatTime(startTime)
        findViewCached<CustomTextView>(R.id.id_text_date).text = AppSettings.getInstance().formatDate(startTime)
        findViewCached<TextView>(R.id.id_view_first).isSelected = true
        ToastHelper.getInstance().show(this, getString(R.string.string_label_race_reach_start_point))


    }

    override fun setupClickListeners() {
        // The terms text only shows the policy; with shouldAssist false, confirming it does not
        // continue the start flow.
        findViewCached<CustomTextView>(R.id.id_text_terms).setOnClickListener {
            showLocationPolicy(false)
        }
        findViewCached<CustomButton>(R.id.id_button_start).setOnClickListener {
            checkPermissionsAndStart(false)
        }
        findViewCached<CustomButton>(R.id.id_button_navigate).setOnClickListener {
            // Hands the start coordinates to an external navigation app.
            ExternalIntentHelper(this).openNavigation(
                raceData.startLatitude,
                raceData.startLongitude
            )
        }

    }

    /**
     * With shouldAssist true, confirming re-enters checkPermissionsAndStart with true, which skips
     * the permission pre-check so this dialog does not reopen in a loop.
     */
    private fun showLocationPolicy(shouldAssist: Boolean) {
        PopupHelper().showPolicyDialog(
            title = "Location Permission Policy",
            message = "-> Pacer app collects location information to enable competition participation even when the app is in background or not in use.\n\n-> We use your location based data like latitude longitude speed so that we can track you during the event.",
            myContext =  this, alertEvent = object : EventAdapter() {
                override fun onEvent(data: Any) {
                    super.onEvent(data)
                    if(shouldAssist) {
                        checkPermissionsAndStart(true)
                    }
                }
            })
    }

    private fun startCountDown() {
        raceData.setEventTime(raceData.eventTime)
        val eventTime =
            AppSettings.getInstance().toCalendar("${raceData.eventDate.substring(0, 10)} ${raceData.eventTime}")
        val now = Calendar.getInstance()
        // When at least one whole day remains, only a day count such as "3 days" or "1 day" is
        // shown and no timer runs.
        val days = AppSettings.getInstance().getDifference(Calendar.DAY_OF_MONTH, eventTime, now)
        if(days > 0) {
            findViewCached<CustomTextView>(R.id.id_text_race_timer).text = "$days ${if(days > 1) getString(
                R.string.string_label_days
            ) else getString(
                R.string.string_label_day
            )}"
        } else {
            val millisUntilStart =
                AppSettings.getInstance().getMillisBetween(
                    AppSettings.getInstance().toCalendar("${raceData.eventDate.substring(0, 10)} ${raceData.eventTime}"),
                    AppSettings.getInstance().getCurrentTime()
                )
            // A start time already passed skips the timer and marks the event archived at once.
            if (millisUntilStart > 0) {
                cancelCountDown()
                countDownTimer = object : CountDownTimer(millisUntilStart, 1000) {
                    override fun onTick(millisUntilFinished: Long) {
                        // Example: 5,400,000 ms gives 5400 s and 90 min, so the else branch shows
                        // "01:30:00". 125,000 ms gives 125 s and 2 min, showing "00:02:05".
                        val secondCount = (millisUntilFinished / 1000).toInt()
                        val minuteCount = secondCount / 60
                        if (minuteCount <= 59) {
                            // In the last 60 seconds the timer text switches to the error colour.
                            if(secondCount <= 60) {
                                findViewCached<CustomTextView>(R.id.id_text_race_timer).setTextColor(ContextCompat.getColor(this@TrackActivity,R.color.colorErrorMessage))
                            }
                            val seconds = secondCount % 60
                            findViewCached<CustomTextView>(R.id.id_text_race_timer).text =
                                "00:${String.format(
                                    "%02d",
                                    minuteCount
                                )}:${String.format("%02d", seconds)}"
                        } else {
                            val hourCount = minuteCount / 60
                            val hourMinutes = minuteCount % 60
                            val seconds = secondCount % 60
                            findViewCached<CustomTextView>(R.id.id_text_race_timer).text = "${String.format(
                                "%02d", hourCount
                            )}:${String.format("%02d", hourMinutes)}:${String.format(
                                "%02d", seconds
                            )}"
                        }
                    }

                    // Once archived, onResume no longer restarts the countdown.
                    override fun onFinish() {
                        raceData.setArchived(true)
                        updateRaceStatus()
                    }
                }
                countDownTimer?.start()
            } else {
                raceData.setArchived(true)
                updateRaceStatus()
            }
        }

    }

    private fun updateRaceStatus() {
        // The two status indicators mirror the pinned and archived flags on every refresh.
        findViewCached<View>(R.id.id_view_status_location).isSelected = raceData.isPinned
        findViewCached<View>(R.id.id_view_status_time).isSelected = raceData.isArchived
        // Every combination of the flags lands in one branch: both set (or team value 1) starts,
        // not archived waits for the start time, and archived but not pinned waits for the
        // participant to reach the start point.
        if ((raceData.isPinned && raceData.isArchived) || raceData.isTeamMember == 1) {
            showRaceStartedState()
            findViewCached<CustomTextView>(R.id.id_text_message).text =
                getString(R.string.string_label_race_started)
        } else if (!raceData.isArchived) {
            findViewCached<CustomTextView>(R.id.id_text_message).text =
                getString(R.string.string_label_race_about_to_start)
            showIdleState()
        } else if (!raceData.isPinned) {
            findViewCached<CustomTextView>(R.id.id_text_message).text =
                getString(R.string.string_label_race_reach_start_point)
            showIdleState()
        }
    }

    private fun showRaceStartedState() {
        // Speech is touched only on entering the started state, so later fixes don't restart it.
        val entering = findViewCached<LinearLayout>(R.id.id_parent_button).visibility != View.VISIBLE
        if (entering) textToSpeech?.stop()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The reminder is spoken only for team value 2. The four-argument speak overload it
            // uses needs API 21, hence the Lollipop check. QUEUE_ADD appends it after anything
            // already queued.
            if(raceData.isTeamMember == 2 && entering) {
                textToSpeech?.speak(
                    "Do not forget to press start button when starting the competition.",
                    TextToSpeech.QUEUE_ADD,
                    null,
                    getString(R.string.string_app_name)
                )
            }
        }
        findViewCached<CustomButton>(R.id.id_button_navigate).visibility = View.GONE
        findViewCached<LinearLayout>(R.id.id_parent_button).visibility = View.VISIBLE
        findViewCached<LinearLayout>(R.id.id_parent_timer).visibility = View.GONE
        findViewCached<CustomButton>(R.id.id_button_start).setBackgroundResource(R.drawable.button_background_rect_start)
        findViewCached<CustomButton>(R.id.id_button_start).setTextColor(
            ContextCompat.getColor(
                this, R.color.colorStyleThreeDark
            )
        )
        findViewCached<CustomTextView>(R.id.id_text_message).text =
            getString(R.string.string_label_race_started)
    }

    private fun showIdleState() {
        // Stops speech on every idle refresh, so a reminder is cut off if the participant drops
        // out of the started state.
        textToSpeech?.stop()
        findViewCached<LinearLayout>(R.id.id_parent_button).visibility = View.GONE
        findViewCached<CustomButton>(R.id.id_button_navigate).visibility = View.VISIBLE
        findViewCached<CustomTextView>(R.id.id_text_start_title).text = getString(R.string.string_button_name_click_to)
        // The timer row is visible only while the start time has not passed.
        if(raceData.isArchived) {
            findViewCached<LinearLayout>(R.id.id_parent_timer).visibility = View.GONE
        } else {
            findViewCached<LinearLayout>(R.id.id_parent_timer).visibility = View.VISIBLE
        }

    }

    @SuppressLint("SetTextI18n")
    private fun updateDistance(latitude:Double,longitude:Double,accuracy:Int) {
        // The distance in metres from the current fix to the event's start coordinates decides
        // which branch below runs.
        val calculatedMeters = RaceRepository.getInstance().distanceBetween(
            LatLng(latitude, longitude),
            LatLng(
                raceData.startLatitude,
                raceData.startLongitude
            )
        )
        if (calculatedMeters <= raceData.startRadius) {
            // Within the radius, pinning needs a nonzero accuracy no larger than the session
            // threshold. With threshold 20, accuracy 15 pins, while 25 or 0 do not.
            if(AppSession.getInstance().getAccuracyThreshold() < accuracy || accuracy == 0) {
                raceData.setPinned(false)
                findViewCached<CustomTextView>(R.id.id_text_distance_title).text = getString(R.string.string_label_accuracy_check) + "(<=" + AppSession.getInstance().getAccuracyThreshold()+ ")"
                findViewCached<CustomTextView>(R.id.id_text_distance_remain).setTextColor(ContextCompat.getColor(this,R.color.colorErrorMessage))
            } else {
                raceData.setPinned(true)
                findViewCached<CustomTextView>(R.id.id_text_distance_title).text = getString(R.string.string_label_accuracy_check) + "(<="+ AppSession.getInstance().getAccuracyThreshold()+")"
                findViewCached<CustomTextView>(R.id.id_text_distance_remain).setTextColor(ContextCompat.getColor(this,R.color.colorStyleThreeDark))
            }
            // Inside the radius the value shown is the fix accuracy, not the distance.
            findViewCached<CustomTextView>(R.id.id_text_distance_remain).text = "$accuracy Meters"
        } else {
            findViewCached<CustomTextView>(R.id.id_text_distance_title).text = getString(R.string.string_label_distance_from_you)
            raceData.setPinned(false)
            findViewCached<CustomTextView>(R.id.id_text_distance_remain).setTextColor(ContextCompat.getColor(this,R.color.colorErrorMessage))
            // Outside the radius, unit 2 converts metres to miles, so 1609 m is about 1 Mile.
            // Other units switch to KM only above 1000 m: 3000 m becomes 3, while exactly 1000 m
            // stays in Meters.
            findViewCached<CustomTextView>(R.id.id_text_distance_remain).text = "${
                ResponseParser.getInstance().formatDecimal(
                    if (raceData.distanceUnit == 2) {
                        0.000621371f * calculatedMeters
                    } else {
                        if (calculatedMeters > 1000) {
                            calculatedMeters / 1000
                        } else {
                            calculatedMeters
                        }
                    }.toFloat()
                )
            } ${if (raceData.distanceUnit == 2) "Miles" else if (calculatedMeters > 1000) "KM" else "Meters"}"
        }
        // Runs on every fix, so each location update can flip the screen between the idle and
        // started layouts.
        updateRaceStatus()
    }

    override fun onBackPressed() {
        // Back does not call super. Only the confirm button leaves, after releasing resources,
        // with a 90 ms delay before finish; the dismiss button keeps the screen.
        AppDialog(this).apply {
            enableDefaults()
            setDismissButton(R.string.string_button_name_no)
            setMessage(getString(R.string.string_message_alert_are_you_sure_go_back))
            setConfirmButtonRes(R.string.string_button_name_yes_want,object : ResultCallback {
                override fun onResult(dialog: AppDialog) {
                    dialog.dismiss()
                    releaseResources()
                    Handler().postDelayed({
                        finish()
                    },90)
                }
            })
        }.show()
    }

    private fun startLocationUpdates() {
        // Each fix is stored in the session before updateDistance runs. This is called from
        // onCreate, after a permission grant and after result code 11.
        locationTracker.start(this@TrackActivity, 0, object : LocationUpdateListener() {
                override fun onLocationChanged(
                    location: LatLng,
                    speed: Double,
                    accuracy: Int,
                    bearing: Float,
                    bearingAccuracy: Float
                ) {
                    super.onLocationChanged(location, speed, accuracy, bearing, bearingAccuracy)
                    AppSession.getInstance().updateLocation(location.latitude, location.longitude)
                    updateDistance(location.latitude, location.longitude, accuracy)
                }
            })
    }

    /**
     * Can run more than once (back, successful start, onDestroy). Nulling the speech and timer
     * fields makes the later calls skip them.
     */
    override fun releaseResources() {
        super.releaseResources()
        textToSpeech?.stop()
        textToSpeech?.shutdown()
        textToSpeech = null
        locationTracker.stop()
        locationTracker.reset()
        cancelCountDown()
        viewModel.cancelRequests()
    }

    private fun cancelCountDown() {
        countDownTimer?.cancel()
        countDownTimer = null
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // A grant after a settings redirect retries the start with true, skipping the policy
        // dialog; any other grant restarts location updates.
        if (PermissionUtils.allGranted(grantResults)) {

            if(settingsRedirectState == 1) {
                settingsRedirectState = 0
                checkPermissionsAndStart(true)
            } else {
                startLocationUpdates()
            }
        } else {
            // On denial, the settings page opens only while settingsRedirectState is 1. Otherwise
            // nothing further happens.
            if (settingsRedirectState == 1) { // SHOULD SEND USER TO SETTINGS SCREEN
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                val uri: Uri = Uri.fromParts("package", packageName, null)
                intent.data = uri
                startActivity(intent)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 11 with RESULT_OK restarts location updates; other results are
        // ignored.
        if (requestCode == 11 && resultCode == RESULT_OK) {

            startLocationUpdates()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // A home tap is routed to onBackPressed, so it shows the same confirmation. The super
        // result is returned either way.
        helper.handleHomeClick(
            item = item,
            onClickListener = View.OnClickListener {
                onBackPressed()
            }
        )
        return super.onOptionsItemSelected(item )
    }

    override fun onResume() {
        super.onResume()
        // Tracker updates resume on every return to the screen.
        locationTracker.startLocationUpdates()
        if(!raceData.isArchived) {

            // Recomputes the remaining time from the current clock, replacing any earlier timer
            // through cancelCountDown.
            startCountDown()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Also runs after an earlier release from the back or start flow.
        releaseResources()
    }

    private fun checkPermissionsAndStart(fromAlertButtonWithPermission: Boolean) {
        val checkBox = findViewCached<CheckBox>(R.id.id_checkbox_terms)
        // An unticked box is ticked and the call returns, so the first tap only accepts the terms
        // and a second tap continues.
        if (checkBox.isChecked().not()) {
            checkBox.isChecked = true
            return // => TERMS & CONDITIONS not approved
        }

        // Check Background Location
        if(!fromAlertButtonWithPermission && (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            // Outside the dialog path, a missing background or fine location permission shows the
            // policy. Its confirm button re-enters with true.
            showLocationPolicy(
                shouldAssist = true
            )
            return // => Permission prompt has been shown
        }
        // Starting is allowed only when the started-state rule from updateRaceStatus holds.
        // Otherwise the tap does nothing more.
        if((raceData.isArchived && raceData.isPinned) || raceData.isTeamMember == 1) {
            // On API above P, a false result from the request with code 123 stops here. A second
            // such tap while settingsRedirectState is 1 opens the settings page first.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P && !PermissionHelper.requestPermission(
                    this@TrackActivity,
                    123
                )
            ) {
                if(settingsRedirectState == 1) { // FOR SECOND ACCESS
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    val uri: Uri = Uri.fromParts("package", packageName, null)
                    intent.data = uri
                    startActivity(intent)
                }
                settingsRedirectState = 1
                return // => Permission prompt has been shown
            }
            val permissionStatus = PermissionHelper.requestPermission(
                this@TrackActivity,
                121
            )
            // The race is started only when the request with code 121 returns true.
            if (permissionStatus) {
                // Show progress while the race is being started
                helper.showLoading(findViewCached<CustomButton>(R.id.id_button_start),findViewById<AppCompatImageView>(R.id.id_progress_bar),true)

                // participationUid must be non-null here or the !! throws before any request is
                // made.
                RaceTrackingRepository.getInstance().startRace(
                    raceData.participationUid!!,
                    object : EventAdapter() {
                        override fun onEvent(data: Any) {
                            (data as RaceTrackingModel).let { race ->
                                if(race.checkpoints.isNullOrEmpty().not()) {
                                    race.setEventModel(raceData)
                                    // Tracking, speech and the timer on this screen stop before
                                    // RaceActivity opens. The participation id is then stored in
                                    // the session and the race saved locally.
                                    releaseResources()
                                    AppSession.getInstance()
                                        .setParticipationUid(race.eventModel!!.participationUid)
                                    RaceTrackingRepository.getInstance().saveRaceLocally(race)
                                    // After 100 ms the race is passed under the same key "13",
                                    // RESULT_OK is set for the caller and this screen finishes.
                                    Handler().postDelayed({
                                        startActivity(
                                            Intent(
                                                this@TrackActivity,
                                                RaceActivity::class.java
                                            ).putExtra("13", race)
                                        )
                                        setResult(RESULT_OK)
                                        finish()
                                    }, 100)
                                } else {
                                    onNamedEvent(race, ErrorMessages.getInstance().serverError)
                                }

                            }


                        }

                        override fun onNamedEvent(data: Any, errorMessage: String) {
                            helper.setViewsEnabled(
                                arrayOf<View>(findViewCached<CustomButton>(R.id.id_button_start)),
                                findViewById<AppCompatImageView>(R.id.id_progress_bar),
                                false
                            )
                            // An unauthorized response logs the user out; any other failure hides
                            // the loading state and shows the message.
                            if (helper.isUnauthorized(data)) {
                                SessionManager().logout(this@TrackActivity)
                            } else {
                                helper.hideLoading()
                                ToastHelper.getInstance().show(this@TrackActivity, errorMessage)
                            }
                        }
                    })
            }
        }
    }
}
