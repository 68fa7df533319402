/*
 * Race screen that shows a live map while a bound tracking service runs the race. Setup runs only
 * once permissions pass: it inflates the layout, stamps checkpoint time windows once per pending
 * race, saves the race and requests the map. When the map is ready, the activity binds the
 * service, whose race object then drives markers, the clue count and race-end handling. Between
 * onResume and onPause, three local broadcast receivers update the timer, the location readouts
 * and the race status. A drag mode adds a draggable marker and shows the distance from the last
 * location to where it is dropped.
 */
package com.ralnovia.android.ui.activities

import android.Manifest
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.maps.android.data.kml.KmlLayer
import lib.common.base.activity.BaseActivity
import app.network.NullChecks
import app.network.PermissionHelper
import app.ui.AppDialog
import app.ui.AppSettings
import app.ui.DensityUtils
import app.ui.ExternalIntentHelper
import app.ui.PopupHelper
import app.callbacks.ResultCallback
import app.events.EventAdapter
import com.ralnovia.android.R
import com.ralnovia.android.customs.CustomTextView
import app.sheets.ClueSheet
import app.location.GeoLocationTracker as LocationCallback
import app.model.CheckPoint as ClueModel
import app.model.DistanceModel
import app.model.ParcelItem
import app.model.RaceTrackingModel
import app.api.RaceTrackingRepository
import com.ralnovia.android.services.post.TrackingService
import app.prefs.AppPrefs
import com.ralnovia.android.utils.DistanceFetcher
import com.ralnovia.android.utils.LocationTracker
import com.ralnovia.android.utils.MyApplication
import core.lib.log.util.AppLogger
import lib.core.system.checks.PermissionUtils
import org.xmlpull.v1.XmlPullParserException
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.URL
import java.util.Calendar

class RaceActivity : BaseActivity(), OnMapReadyCallback {

    /**
     * Assigned in onMapReady. refreshClueMarkers checks it for null, but moveCameraTo,
     * toggleDragMode and the layer popup use it with !!, so they need the map to be ready.
     */
    private var map: GoogleMap? = null
    /**
     * Created in initialize once permissions pass; startLocationTracking does nothing while it is
     * still null.
     */
    private var locationTracker: LocationTracker? = null
    private var appBarLayout: AppBarLayout? = null
    /**
     * Draggable marker that exists only while dragMode is on; toggleDragMode adds it when turning
     * on and removes it when turning off.
     */
    private var hangMarker: Marker? = null
    /**
     * True while the distance tool is active; the camera listeners, restoreDefaultControls and the
     * back button all branch on it.
     */
    private var dragMode = false
    /**
     * Set when the service connects and cleared on disconnect or after unbinding in onDestroy, so
     * unbindService is called only while bound.
     */
    private var serviceBound = false
    /**
     * Holds the live race (its race property) that markers, clue counts and end dialogs read; it
     * is null until the first connection.
     */
    private var trackingService: TrackingService? = null
    /**
     * Created on the first clues-button tap and then reused for later taps.
     */
    private var clueSheet: ClueSheet? = null
    /**
     * initialize sets 1, and startLocationTracking sets 2 unless the value is already 1; when
     * every permission is granted, onRequestPermissionsResult reruns initialize for 1 and
     * startLocationTracking for 2.
     */
    private var permissionStep = 0
    /**
     * Set just before the finish screen is launched, so a later onResume finishes this screen
     * instead of resuming tracking.
     */
    private var finishing = false
    /**
     * Latest checkpoint dialog; a new one dismisses the previous one first, so at most one is open
     * at a time.
     */
    private var activeDialog: AppDialog? = null
    /**
     * Every AppDialog shown here, so onStop, race end and the abort prompt can dismiss all of them
     * together.
     */
    private val dialogs = mutableListOf<AppDialog>()

    /**
     * The race must already be in AppPrefs before this activity is created. If it is not,
     * this initializer throws during construction.
     */
    private var race: RaceTrackingModel = AppPrefs.store.raceModel!!
    /**
     * Starts from the stored coordinates and is replaced by each location broadcast; it serves as
     * the first camera target, the recenter target and the origin for drag distances.
     */
    private var lastLocation: DistanceModel =
        DistanceModel().apply { latitude = AppPrefs.store.latitude; longitude = AppPrefs.store.longitude }
    /**
     * Readings at or below this value get the normal colour and readings above it get the error
     * colour; with a threshold of 20, an accuracy of 15 is normal and 25 is an error.
     */
    private val accuracyThreshold = AppPrefs.store.accuracyThreshold

    /**
     * Writes the string extra "15" of each "br_timer" broadcast into the time view; it is
     * registered only between onResume and onPause.
     */
    private val timerReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent != null) {
                findViewById<CustomTextView>(R.id.id_text_time).text = intent.getStringExtra("15")
            }
        }
    }

    /**
     * Handles "br_location" broadcasts, whose parcelable extra "13" is required; the !! throws if
     * it is missing.
     */
    private val locationReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent != null) {
                lastLocation = intent.getParcelableExtra<DistanceModel>("13")!!
                findViewById<CustomTextView>(R.id.id_text_accuracy).text = lastLocation.accuracy.toString()
                findViewById<CustomTextView>(R.id.id_text_speed).text = lastLocation.speed.toString()
                // The same colour is applied to the accuracy value and to its overlay label.
                val color = ContextCompat.getColor(this@RaceActivity, if (lastLocation.accuracy <= accuracyThreshold) R.color.colorStyleThreeDark else R.color.colorErrorMessage)
                findViewById<CustomTextView>(R.id.id_text_accuracy).setTextColor(color)
                findViewById<CustomTextView>(R.id.id_text_view_overlay_left_9).setTextColor(color)
            }
        }
    }

    /**
     * Dispatches on the int extra "14"; a missing extra yields 0, which matches no branch and does
     * nothing.
     */
    private val statusReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent != null) {
                when (intent.getIntExtra("14", 0)) {
                    3 -> centerOnCurrentLocation()
                    5 -> {
                        // A clue whose visibility is 3 gets no dialog, but markers and the count
                        // are still refreshed below.
                        val clue = intent.getParcelableExtra<ClueModel>("13")
                        if (clue != null && clue.visibility != 3) {
                            activeDialog?.dismiss()
                            activeDialog = AppDialog(this@RaceActivity).apply {
                                setCancelable(false)
                                setCanceledOnTouchOutside(false)
                                // substring(11, 19) keeps the eight characters at indexes 11 to 18
                                // of the formatted time and throws if that string is shorter than
                                // 19 characters.
                                setMessage("${clue.name} : ${" "}${AppSettings.instance.formatTime(clue.endCheckPointTimeStamp).substring(11, 19)}")
                                setConfirmButtonRes(
                                    R.string.string_button_name_continue,
                                    ContinueDialogAction
                                )
                            }
                            activeDialog?.show()
                            // Tracked so that onStop, the abort prompt and race end can dismiss
                            // it.
                            dialogs.add(activeDialog!!)
                        }
                        refreshClueMarkers()
                        // The count comes from the service's race, not from the activity's own
                        // race copy.
                        setClueCount(trackingService?.race!!.clueCount)
                    }
                    7 -> showRaceEndDialog()
                    9 -> refreshClueMarkers()
                    11 -> showTimeout()
                    2 -> {
                        // A true boolean extra "15" turns the speed value, unit and label to the
                        // error colour; false or missing restores the normal colour.
                        val color = ContextCompat.getColor(this@RaceActivity, if (intent.getBooleanExtra("15", false)) R.color.colorErrorMessage else R.color.colorStyleThreeDark)
                        findViewById<CustomTextView>(R.id.id_text_speed).setTextColor(color)
                        findViewById<CustomTextView>(R.id.id_text_speed_unit).setTextColor(color)
                        findViewById<CustomTextView>(R.id.id_text_speed_label).setTextColor(color)
                    }
                }
            }
        }
    }

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, serviceObject: IBinder) {
            // Any binder other than the service's LocalBinder is ignored, and the service
            // reference stays null.
            if (serviceObject is TrackingService.LocalBinder) {
                try {
                    trackingService = serviceObject.service
                    serviceBound = true
                    val currentRace = trackingService?.race
                    if (currentRace != null) {
                        // Status 3: finished, 2: aborted, 4 with an end time: timed out
                        if (currentRace.status != 3 && currentRace.status != 2 && (currentRace.status != 4 || currentRace.raceEndTimeStamp == null)) {
                            refreshClueMarkers()
                            setClueCount(currentRace.clueCount)
                        } else {
                            showRaceEndDialog()
                        }
                    }
                } catch (e: Exception) {
                }
            }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            // While disconnected, refreshClueMarkers draws nothing and the clues button does
            // nothing, because both read trackingService.
            trackingService = null
            serviceBound = false
        }
    }

    /**
     * Shows the participant number only when it is non-empty, labels speed "mph" when distanceUnit
     * is 2 and "kmph" otherwise, and reveals the SOS button only when an emergency number exists;
     * nothing here hides that button again.
     */
    override fun updateRaceInfo() {
        super.updateRaceInfo()
        if (!race.eventModel!!.participantNumber.isNullOrEmpty()) {
            findViewById<TextView>(R.id.id_text_participation_number).visibility = View.VISIBLE
            findViewById<TextView>(R.id.id_text_participation_number).text = "${getString(R.string.string_label_cmo)} ${race.eventModel!!.participantNumber}"
        } else {
            findViewById<TextView>(R.id.id_text_participation_number).visibility = View.GONE
        }
        findViewById<CustomTextView>(R.id.id_text_speed_unit).text = "(${if (race.eventModel != null && race.eventModel!!.distanceUnit == 2) "mph" else "kmph"})"
        if (!race.emergencyContactNumber.isNullOrEmpty()) {
            findViewById<FloatingActionButton>(R.id.id_float_sos).visibility = View.VISIBLE
        }
    }

    /**
     * On SDK levels above P, request 123 must succeed before anything else. With request 121
     * granted and an idle tracker, it starts the tracker, whose callback stops it on the first
     * reported location.
     */
    private fun startLocationTracking() {
        if (permissionStep != 1) {
            permissionStep = 2
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P && !PermissionHelper.requestPermission(this, 123)) {
            return
        }
        if (PermissionHelper.requestPermission(this, 121) && NullChecks.isNotNull(locationTracker) && !locationTracker!!.isTracking) {
            locationTracker?.start(this, 0, object : LocationCallback() {
                override fun onLocationChanged(latLng: LatLng, speed: Double, accuracy: Int, bearing: Float, bearingAccuracy: Float) {
                    locationTracker?.stop()
                }
            })
        }
    }

    /**
     * All setup depends on the permission checks passing; otherwise nothing is built until
     * onRequestPermissionsResult calls initialize again.
     */
    override fun initialize() {
        permissionStep = 1
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P || PermissionHelper.requestPermission(this, 123)) {
            if (PermissionHelper.requestPermission(this, 121)) {
                MyApplication.sessionFlag = true
                setContentView(R.layout.activity_race)
                setupToolbar()
                initMapFragment()
                // Time windows are stamped only when no pending race id exists, so reopening an
                // in-progress race keeps the windows it already has.
                if (AppPrefs.store.pendingRaceId.isNullOrEmpty()) {
                    AppPrefs.store.pendingRaceId = AppSettings.instance.generateRaceId()
                    for (clue in race.checkpoints) {
                        // captureTime is in minutes from now; for example, 30 at 10:00 stores a
                        // formatted 10:30. A value of 0 leaves approximateStartTime unchanged.
                        if (clue.captureTime != 0) {
                            val calendar = Calendar.getInstance()
                            calendar.add(Calendar.MINUTE, clue.captureTime)
                            clue.approximateStartTime = AppSettings.instance.formatCalendar(calendar)
                        }
                        if (clue.captureEndTime != 0) {
                            val calendar = Calendar.getInstance()
                            calendar.add(Calendar.MINUTE, clue.captureEndTime)
                            clue.approximateEndTime = AppSettings.instance.formatCalendar(calendar)
                        }
                    }
                }
                for (clue in race.checkpoints) {
                    AppLogger.log("${clue.captureTime} ${clue.captureEndTime}  ${clue.approximateStartTime}  ${clue.approximateEndTime} ${clue.getAngle()}")
                }
                // Saved after stamping, so the stored copy carries the approximate times.
                RaceTrackingRepository.instance.saveRaceLocally(race)
                locationTracker = LocationTracker()
                updateRaceInfo()
                keepScreenOn()
                setupClickListeners()
            }
        }
    }

    override fun setupClickListeners() {
        super.setupClickListeners()
        // The number is non-empty here because updateRaceInfo makes this button visible only in
        // that case, which the !! relies on.
        findViewById<FloatingActionButton>(R.id.id_float_sos).setOnClickListener { ExternalIntentHelper(this).dial(race.emergencyContactNumber!!) }
        findViewById<FloatingActionButton>(R.id.id_float_drag).setOnClickListener { toggleDragMode() }
        findViewById<FloatingActionButton>(R.id.id_float_map_layer).setOnClickListener { showRaceMenu() }
        findViewById<FloatingActionButton>(R.id.id_float_center_map).setOnClickListener { centerOnCurrentLocation() }
        // The sheet is created lazily and reused. Tapping a clue pans to it at the current zoom
        // and closes the sheet. Until the tracking service is bound a tap does nothing.
        findViewById<FloatingActionButton>(R.id.id_float_clues).setOnClickListener {
            val serviceRace = trackingService?.race ?: return@setOnClickListener
            if (NullChecks.isNull(clueSheet)) {
                clueSheet = ClueSheet()
            }
            clueSheet?.show(serviceRace.checkpoints, serviceRace.clueCount, supportFragmentManager, object : EventAdapter() {
                override fun onEvent(data: Any?) {
                    super.onEvent(data)
                    // The sheet's event data must be a ClueModel; any other type makes this cast
                    // throw.
                    val clue = data as ClueModel
                    moveCameraTo(LatLng(clue.latitude, clue.longitude))
                    clueSheet?.dismiss()
                }
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initialize()
    }

    /**
     * The service is unbound before releaseResources runs, and releaseResources calls stopSelf
     * only when the activity is finishing.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (serviceBound) {
            unbindService(serviceConnection)
            serviceBound = false
        }
        releaseResources()
    }

    /**
     * Receivers are removed here and re-added in onResume, so broadcasts sent while paused never
     * reach the views.
     */
    override fun onPause() {
        super.onPause()
        MyApplication.sessionFlag = false
        unregisterReceivers()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Any denied permission leaves the screen as it is, and nothing is retried.
        if (PermissionUtils.allGranted(grantResults)) {
            if (permissionStep == 1) {
                permissionStep = 0
                initialize()
            } else if (permissionStep == 2) {
                startLocationTracking()
            }
        }
    }

    override fun onRestart() {
        super.onRestart()
        // A pending race id with no stored race model means the race data was cleared while this
        // screen was stopped, so the screen closes.
        if (AppPrefs.store.pendingRaceId != null && AppPrefs.store.raceModel == null) {
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // Set by showRaceEndDialog; returning to this screen after race end closes it instead of
        // restarting tracking.
        if (finishing) {
            finish()
        } else {
            NotificationManagerCompat.from(this).cancel(2)
            MyApplication.sessionFlag = true
            startLocationTracking()
            registerReceivers()
            // This refresh needs both the map and the bound service; before either is ready,
            // onMapReady and onServiceConnected do it instead.
            if (map != null && trackingService != null && trackingService!!.race != null && trackingService!!.race!!.isStarted) {
                refreshClueMarkers()
                setClueCount(trackingService!!.race!!.clueCount)
                if (trackingService!!.race!!.status == 4) {
                    showTimeout()
                }
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Dismisses every tracked dialog when the screen leaves view; the list itself is kept.
        for (alertDialog in dialogs) {
            alertDialog.dismiss()
        }
    }

    override fun configureMap() {
        super.configureMap()
        map?.mapType = GoogleMap.MAP_TYPE_NORMAL
        map?.setMinZoomPreference(2f)
        map?.setMaxZoomPreference(24f)
        // The my-location layer is enabled only when both fine and coarse location permissions are
        // granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            map?.isMyLocationEnabled = true
        }
        val uiSetting = map!!.uiSettings
        uiSetting.isZoomControlsEnabled = false
        uiSetting.isMapToolbarEnabled = false
        uiSetting.isCompassEnabled = true
        uiSetting.isMyLocationButtonEnabled = true
        map?.isBuildingsEnabled = true
        map?.isTrafficEnabled = true
        // Move the compass button to the top end of the map
        val param = (findViewById<View>(R.id.id_map).findViewWithTag<View>("GoogleMapCompass").layoutParams as RelativeLayout.LayoutParams)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Adding ALIGN_PARENT_START with 0 removes that rule.
            param.addRule(RelativeLayout.ALIGN_PARENT_END)
            param.addRule(RelativeLayout.ALIGN_PARENT_START, 0)
        }
        // Adding ALIGN_PARENT_LEFT with 0 removes it, for devices below SDK 17.
        param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        param.addRule(RelativeLayout.ALIGN_PARENT_TOP)
        param.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0)
        // Margins are given in dp and converted to pixels by DensityUtils: 164 dp from the top and
        // 10 dp from the right edge.
        param.topMargin = DensityUtils.dpToPx(resources, 164f).toInt()
        param.rightMargin = DensityUtils.dpToPx(resources, 10f).toInt()
    }

    /**
     * When a camera move starts, the recenter button is hidden (except in drag mode) and the
     * service is sent -1. When the camera is idle, the service gets 0 and false, and the default
     * controls come back.
     */
    fun setupMapListeners() {
        if (map != null) {
            map?.setOnCameraMoveStartedListener {
                if (!dragMode) {
                    setCenterFabVisible(false)
                }
                trackingService?.updateSendTicks(-1)
            }
        }
        if (map != null) {
            map?.setOnCameraIdleListener {
                trackingService?.updateSendTicks(0)
                trackingService?.updateFlag(false)
                restoreDefaultControls()
            }
        }
    }

    fun initMapFragment() {
        val fragment = supportFragmentManager.findFragmentById(R.id.id_map) as SupportMapFragment?
        if (NullChecks.isNotNull(fragment)) {
            fragment!!.getMapAsync(this)
        }
    }

    /**
     * Sets the camera to lastLocation at zoom 15 before configuring. refreshClueMarkers reads the
     * service's race, so it draws nothing until the service is bound, while the count here comes
     * from the activity's own race copy.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        map = googleMap
        val builder = CameraPosition.Builder()
        builder.target(LatLng(lastLocation.latitude, lastLocation.longitude))
        builder.zoom(15f)
        map?.moveCamera(CameraUpdateFactory.newCameraPosition(builder.build()))
        configureMap()
        if (race.isStarted) {
            refreshClueMarkers()
            setClueCount(race.clueCount)
        }
        setupMapListeners()
        // Binding waits until the map exists, so onServiceConnected can draw markers right away.
        bindTrackingService()
        if (!race.kmlUrl.isNullOrEmpty()) {
            loadRouteOverlay()
        }
    }

    private fun bindTrackingService() {
        // The stored race model goes to the service under extra "13"; BIND_AUTO_CREATE creates the
        // service if it is not already running.
        val intent = Intent(this, TrackingService::class.java)
        intent.putExtra("13", AppPrefs.store.raceModel)
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
    }

    /**
     * Draws type-3 clues that are visible (visibility 1, or visibility 2 once completed) and the
     * last type-2 checkpoint. Example: one mandatory shown clue still open means the type-2
     * checkpoint is not drawn. Mandatory clues that are not shown are not counted.
     */
    fun refreshClueMarkers() {
        if (map != null) {
            val currentRace = trackingService?.race
            if (currentRace != null && currentRace.isStarted) {
                var lastCheckPoint: ClueModel? = null
                var mandatoryCluesDone = true
                for (clue in currentRace.checkpoints) {
                    // && binds tighter than ||, so this reads (visibility 1) or (visibility 2 and
                    // completed), combined with type 3.
                    if ((clue.visibility == 1 || clue.visibility == 2 && clue.isCompleted) && clue.checkPointType == 3) {
                        if (clue.mandatory == 1 && !clue.isCompleted) {
                            mandatoryCluesDone = false
                        }
                        styleClueMarker(clue)
                    } else if (clue.checkPointType == 2) {
                        // If several type-2 checkpoints exist, only the last one in list order is
                        // kept.
                        lastCheckPoint = clue
                    }
                }
                // The type 2 checkpoint is shown only once every mandatory clue is completed
                if (mandatoryCluesDone && lastCheckPoint != null) {
                    styleClueMarker(lastCheckPoint)
                }
            }
        }
    }

    /**
     * Example: an open clue with bonus 2000 is yellow, with 4000 orange and with 5000 cyan; a
     * completed clue is green whatever its bonus. The marker is created once and stored on the
     * clue (with the clue as its tag), and later calls only change its icon and snippet.
     */
    private fun styleClueMarker(clue: ClueModel) {
        // Marker hue depends on the checkpoint type; clues are coloured by completion and bonus
        var color = BitmapDescriptorFactory.HUE_AZURE
        if (clue.checkPointType == 1) {
            color = BitmapDescriptorFactory.HUE_BLUE
        } else if (clue.checkPointType == 2) {
            color = BitmapDescriptorFactory.HUE_VIOLET
        } else if (clue.checkPointType == 3) {
            if (clue.isCompleted) {
                color = BitmapDescriptorFactory.HUE_GREEN
            } else {
                if (clue.bonus <= 1500) {
                    color = BitmapDescriptorFactory.HUE_MAGENTA
                } else {
                    if (1501 <= clue.bonus && 2500 >= clue.bonus) {
                        color = BitmapDescriptorFactory.HUE_YELLOW
                    } else {
                        if (2501 <= clue.bonus && 3500 >= clue.bonus) {
                            color = BitmapDescriptorFactory.HUE_AZURE
                        } else {
                            if (3501 <= clue.bonus && 4500 >= clue.bonus) {
                                color = BitmapDescriptorFactory.HUE_ORANGE
                            } else {
                                color = BitmapDescriptorFactory.HUE_CYAN
                            }
                        }
                    }
                }
            }
        }

        val markerOptions: MarkerOptions
        if (clue.marker == null) {
            markerOptions = MarkerOptions()
            markerOptions.position(LatLng(clue.latitude, clue.longitude))
            markerOptions.anchor(0.5f, 1f)
            markerOptions.title(clue.name)
            val marker = map?.addMarker(markerOptions)
            marker?.tag = clue
            clue.marker = marker
        }
        // The snippet is set only when the clue is completed and is never cleared here.
        if (clue.isCompleted) {
            clue.marker?.snippet = getString(R.string.string_label_clue_marker_snippet_completed)
        }
        clue.marker?.setIcon(BitmapDescriptorFactory.defaultMarker(color))
    }

    /**
     * Keeps the current zoom and animates over 2000 ms; the map must already be ready.
     */
    fun moveCameraTo(latLng: LatLng) {
        val builder = CameraPosition.Builder()
        builder.target(latLng)
        builder.zoom(map!!.cameraPosition.zoom)
        map!!.animateCamera(CameraUpdateFactory.newCameraPosition(builder.build()), 2000, null)
    }

    fun centerOnCurrentLocation() {
        moveCameraTo(LatLng(lastLocation.latitude, lastLocation.longitude))
    }

    private fun showRaceMenu() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.string_dialog_title_action)
        val arr = arrayOf<CharSequence>(getString(R.string.string_button_name_change_map_layer), getString(R.string.string_button_name_distance_calculator), getString(R.string.string_button_name_abort_race))
        // Item 0 opens the map-layer popup, item 1 toggles the distance tool and item 2 asks for
        // confirmation before aborting.
        builder.setItems(arr) { _, which ->
            if (which != 0) {
                if (which == 1) {
                    toggleDragMode()
                } else if (which == 2) {
                    // Open dialogs are closed first, so the abort prompt is the only one showing.
                    for (dialog in dialogs) {
                        dialog.dismiss()
                    }
                    val abortDialog = AppDialog(this@RaceActivity).apply {
                        setCancelable(false)
                        setCanceledOnTouchOutside(false)
                        setCancelButtonRes(R.string.string_button_name_abort, object : ResultCallback {
                            override fun onResult(alertDialog: AppDialog) {
                                alertDialog.dismiss()
                                // The abort runs 90 ms later on a Handler tied to the current
                                // (main) thread's looper, after this dialog has been dismissed.
                                Handler().postDelayed({ trackingService?.finishRace(2) }, 90)
                            }
                        })
                        setMessage(getString(R.string.string_message_alert_are_you_sure_abort_race))
                        setConfirmButtonRes(R.string.string_button_name_no_continue, NoContinueDialogAction)
                    }
                    abortDialog.show()
                    dialogs.add(abortDialog)
                }
            } else {
                showMapLayerPopup(findViewById<View>(R.id.id_float_map_layer))
            }
        }
        builder.show()
    }

    private fun showMapLayerPopup(view: View?) {
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val popupView = inflater.inflate(R.layout.popup_map_layer, null)
        val popupHelper = PopupHelper()
        val popupWindow = popupHelper.createPopup(popupView, this, view!!)
        val radioButton = when (map!!.mapType) {
            GoogleMap.MAP_TYPE_NORMAL -> {
                popupView.findViewById<View>(R.id.id_radio_button_normal) as RadioButton
            }
            GoogleMap.MAP_TYPE_SATELLITE -> {
                popupView.findViewById<View>(R.id.id_radio_button_satellite) as RadioButton
            }
            GoogleMap.MAP_TYPE_HYBRID -> {
                popupView.findViewById<View>(R.id.id_radio_button_hybrid) as RadioButton
            }
            GoogleMap.MAP_TYPE_TERRAIN -> {
                popupView.findViewById<View>(R.id.id_radio_button_terrain) as RadioButton
            }
            else -> {
                popupView.findViewById<View>(R.id.id_radio_button_normal) as RadioButton
            }
        }
        // The current type's button is checked before the listener is attached, so the initial
        // selection does not trigger a change. Unknown map types fall back to the normal button.
        radioButton.isChecked = true
        (popupView.findViewById<View>(R.id.id_radio_group) as RadioGroup).setOnCheckedChangeListener { _, i ->
            when (i) {
                R.id.id_radio_button_hybrid -> map!!.mapType = GoogleMap.MAP_TYPE_HYBRID
                R.id.id_radio_button_normal -> map!!.mapType = GoogleMap.MAP_TYPE_NORMAL
                R.id.id_radio_button_satellite -> map!!.mapType = GoogleMap.MAP_TYPE_SATELLITE
                R.id.id_radio_button_terrain -> map!!.mapType = GoogleMap.MAP_TYPE_TERRAIN
                else -> {
                }
            }
            popupWindow.dismiss()
        }
    }

    /**
     * Turning drag mode on expands the app bar, shows the distance panel, hides the recenter
     * button and status views, installs the drag listener, and adds a draggable marker at
     * lastLocation. Turning it off undoes each of these steps.
     */
    private fun toggleDragMode() {
        dragMode = !dragMode
        if (dragMode) {
            appBarLayout!!.setExpanded(true, true)
            findViewById<View>(R.id.id_view_shadow).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.id_parent_distance).visibility = View.VISIBLE
            setCenterFabVisible(false)
            setStatusViewsVisible(false)
            findViewById<CustomTextView>(R.id.id_text_view_overlay_lower_message).text = getString(R.string.string_label_hold_drag)
            map!!.setOnMarkerDragListener(object : GoogleMap.OnMarkerDragListener {
                override fun onMarkerDragStart(marker: Marker) {
                    findViewById<CustomTextView>(R.id.id_text_view_overlay_lower_message).text = getString(R.string.string_label_hold_drag)
                }

                override fun onMarkerDrag(marker: Marker) {
                    findViewById<CustomTextView>(R.id.id_text_view_overlay_lower_message).text = getString(R.string.string_label_hold_drag)
                }

                @SuppressLint("NewApi")
                override fun onMarkerDragEnd(marker: Marker) {
                    // Asks for the distance from the dropped marker to lastLocation in the race's
                    // distance unit; race.eventModel must be non-null.
                    DistanceFetcher().requestDistance(marker.position.latitude, marker.position.longitude, lastLocation.latitude, lastLocation.longitude, race.eventModel!!.distanceUnit, object : DistanceFetcher.DistanceCallback {
                        override fun onDirectionText(data: String) {
                            // The two-argument fromHtml with flags exists only from SDK N onward;
                            // older devices use the single-argument form.
                            if (PermissionUtils.isAtLeast(Build.VERSION_CODES.N)) {
                                findViewById<CustomTextView>(R.id.id_text_view_overlay_lower_message).setText(Html.fromHtml(data, Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE)
                            } else {
                                findViewById<CustomTextView>(R.id.id_text_view_overlay_lower_message).setText(Html.fromHtml(data), TextView.BufferType.SPANNABLE)
                            }
                        }

                        // Only the direction text is shown; the numeric result is ignored.
                        override fun onDistanceResult(model: ParcelItem) {
                        }
                    })
                }
            })
            hangMarker = map!!.addMarker(MarkerOptions().draggable(true).position(LatLng(lastLocation.latitude, lastLocation.longitude)).title(getString(R.string.string_label_hold_hang_marker_title)).snippet(getString(R.string.string_label_hold_drag)))
            centerOnCurrentLocation()
        } else {
            appBarLayout!!.setExpanded(false, true)
            findViewById<View>(R.id.id_view_shadow).visibility = View.GONE
            findViewById<LinearLayout>(R.id.id_parent_distance).visibility = View.GONE
            setCenterFabVisible(true)
            setStatusViewsVisible(true)
            map!!.setOnMarkerDragListener(null)
            // hangMarker is assigned every time drag mode turns on, so the !! holds when it turns
            // off.
            hangMarker!!.remove()
        }
    }

    private fun setCenterFabVisible(visible: Boolean) {
        if (visible) {
            findViewById<FloatingActionButton>(R.id.id_float_center_map).show()
        } else {
            findViewById<FloatingActionButton>(R.id.id_float_center_map).hide()
        }
    }

    /**
     * Hides or shows the timer, clue-count, speed and accuracy panels together.
     */
    private fun setStatusViewsVisible(visible: Boolean) {
        findViewById<LinearLayout>(R.id.id_parent_timer).visibility = if (visible) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(R.id.id_parent_clue_count).visibility = if (visible) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(R.id.id_parent_speed).visibility = if (visible) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(R.id.id_parent_accuracy).visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Called when the camera becomes idle; in drag mode the controls stay hidden until drag mode
     * is turned off.
     */
    private fun restoreDefaultControls() {
        if (!dragMode) {
            setCenterFabVisible(true)
            setStatusViewsVisible(true)
        }
    }

    /**
     * Back never closes the screen directly: it leaves drag mode or opens the race menu.
     */
    override fun onBackPressed() {
        if (dragMode) {
            toggleDragMode()
        } else {
            showRaceMenu()
        }
    }

    /**
     * Undoes keepScreenOn and stops the tracker. The tracking service is stopped only when the
     * screen closes for good, and the system tears it down once.
     */
    override fun releaseResources() {
        if (isFinishing) trackingService?.stopSelf()
        // Reverses keepScreenOn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setTurnScreenOn(false)
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        locationTracker?.stop()
        locationTracker?.reset()
    }

    private fun loadRouteOverlay() {
        // Appends the race's relative path to a fixed base address; it is called only from
        // onMapReady, so the map is non-null here.
        val url = "https://api.service.example/" + race.kmlUrl!!
        KmlLoadTask(url, map!!, this).execute()
    }

    private fun setClueCount(clueCount: Int) {
        // A count of 0 colours the count and its overlay label with the error colour; 1 or more
        // uses the normal colour.
        val color = if (clueCount == 0) R.color.colorErrorMessage else R.color.colorStyleThreeDark
        findViewById<CustomTextView>(R.id.id_text_clue_count).setTextColor(ContextCompat.getColor(this, color))
        findViewById<CustomTextView>(R.id.id_text_view_overlay_left_13).setTextColor(ContextCompat.getColor(this, color))
        findViewById<CustomTextView>(R.id.id_text_clue_count).text = clueCount.toString()
    }

    private fun showRaceEndDialog() {
        for (alertDialog in dialogs) {
            alertDialog.dismiss()
        }
        // Status 3: finished, 4: timed out, anything else: aborted
        AppLogger.instance.showMessage(this, getString(when (trackingService?.race!!.status) {
            3 -> R.string.string_message_race_finish
            4 -> R.string.string_message_race_timeout
            else -> R.string.string_message_race_abort
        }), when (trackingService?.race!!.status) {
            3 -> 1
            4 -> 0
            else -> 2
        })
        // After 90 ms, it marks the screen as finishing, opens FinishActivity with the service's
        // race under "13", and closes this screen.
        Handler().postDelayed({
            finishing = true
            startActivity(Intent(this, FinishActivity::class.java).putExtra("13", trackingService?.race))
            finish()
        }, 90)
    }

    /**
     * Replaces the time text with the timeout label in the error colour and hides the time label.
     */
    private fun showTimeout() {
        findViewById<CustomTextView>(R.id.id_text_time).text = getString(R.string.string_label_race_status_timeout)
        findViewById<CustomTextView>(R.id.id_text_time).setTextColor(ContextCompat.getColor(this, R.color.colorErrorMessage))
        findViewById<CustomTextView>(R.id.id_text_time_label).setTextColor(ContextCompat.getColor(this, R.color.colorErrorMessage))
        findViewById<CustomTextView>(R.id.id_text_time_label).visibility = View.GONE
    }

    /**
     * Called from onResume and paired with unregisterReceivers in onPause.
     */
    private fun registerReceivers() {
        LocalBroadcastManager.getInstance(this).registerReceiver(statusReceiver, IntentFilter("br_update"))
        LocalBroadcastManager.getInstance(this).registerReceiver(timerReceiver, IntentFilter("br_timer"))
        LocalBroadcastManager.getInstance(this).registerReceiver(locationReceiver, IntentFilter("br_location"))
    }

    private fun unregisterReceivers() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(statusReceiver)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(timerReceiver)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(locationReceiver)
    }

    private fun keepScreenOn() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setTurnScreenOn(true)
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /**
     * Stores the app bar that toggleDragMode later expands and collapses; it starts collapsed with
     * no animation and an empty title.
     */
    override fun setupToolbar() {
        appBarLayout = findViewById<View>(R.id.id_parent_app_bar) as AppBarLayout?
        val toolbar = findViewById<Toolbar>(R.id.id_app_bar)
        toolbar.title = ""
        setSupportActionBar(toolbar)
        appBarLayout?.setExpanded(false, false)
    }

    /**
     * Downloads the route file into memory and builds a layer from it off the main thread, then
     * adds the layer in onPostExecute. The execute params are unused.
     */
    class KmlLoadTask(private val mUrl: String, private val mMap: GoogleMap, private val context: Context) : AsyncTask<String?, Void?, KmlLayer?>() {
        override fun doInBackground(vararg params: String?): KmlLayer? {
            return try {
                val input = URL(mUrl).openStream()
                val output = ByteArrayOutputStream()
                val data = ByteArray(2048)
                var count: Int
                input.use { stream ->
                    while (stream.read(data, 0, 2048).also { count = it } != -1) {
                        output.write(data, 0, count)
                    }
                }
                output.flush()
                try {
                    // A parse failure is logged and yields null, just as an I/O failure does in
                    // the outer catch.
                    KmlLayer(mMap, ByteArrayInputStream(output.toByteArray()), context)
                } catch (xmlPullParserException: XmlPullParserException) {
                    AppLogger.log(xmlPullParserException.message)
                    null
                }
            } catch (ioException: IOException) {
                AppLogger.log(ioException.message)
                null
            }
        }

        /**
         * A null layer, from either failure, adds nothing to the map.
         */
        override fun onPostExecute(kmlLayer: KmlLayer?) {
            kmlLayer?.addLayerToMap()
        }

    }
}
