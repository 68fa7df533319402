/*
 * Shows a map of nearby events, lists them in a bottom sheet, and shows the street address under
 * the camera center. After the location permission is granted, the layout is inflated and the map
 * loads asynchronously. onMapReady then moves to the session coordinates and wires settings,
 * observers and camera listeners. Each time the camera settles, events may be reloaded through
 * HistoryViewModel, and their LiveData result redraws the markers and refills the list. The camera
 * center is also sent to GetAddressService, whose answer arrives through onResult. Most methods
 * dereference googleMap or bottomSheetBehavior with !!, so they assume onMapReady and
 * initBottomSheet have already run.
 */
package com.ralnovia.android.ui.activities

import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.Interpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.tc.utils.utils.customs.WaveDrawable
import com.ralnovia.android.R
import com.ralnovia.android.customs.CustomTextView
import com.ralnovia.android.services.get.GetAddressService
import com.ralnovia.android.utils.LocationTracker
import com.ralnovia.android.utils.ShareHelper
import com.ralnovia.android.utils.UiHelper
import app.model.AddressModel
import app.model.EventModel
import app.model.SearchModel
import app.viewmodel.HistoryViewModel
import app.location.GeoLocationTracker as LocationCallback
import app.prefs.AppPrefs as AppSession
import app.adapter.EventAdapter
import app.events.EventAdapter as ActionCallback
import app.actions.ActionType
import lib.common.base.activity.BaseActivity
import app.result.ResultCallbackReceiver
import app.network.NullChecks
import app.network.PermissionHelper
import app.ui.DensityUtils
import app.ui.ExternalIntentHelper
import lib.core.system.checks.PermissionUtils

class MapViewActivity : BaseActivity(), OnMapReadyCallback,
    ResultCallbackReceiver.ResultListener {

    /**
     * Null until onMapReady assigns it, so every !! use here depends on the map callback having
     * fired.
     */
    private var googleMap: GoogleMap? = null
    private var bottomSheetBehavior: BottomSheetBehavior<*>? = null
    /**
     * Set to true on the first drag or expand and back to false on collapse; onBackPressed reads
     * it to collapse the sheet instead of leaving.
     */
    private var sheetExpanded: Boolean = false
    /**
     * Latest list delivered by the nearby-events observer; addMarkers iterates it and the
     * camera-idle listener checks whether it is empty.
     */
    private var places: List<EventModel>? = null
    /**
     * True only when at least three events came back; onSlide swaps the shadow and sheet views
     * only while it is set.
     */
    private var hasMultipleEvents: Boolean = false
    /**
     * Camera target of the last reload, used as the anchor for the 10 km distance check; it moves
     * only when a reload happens.
     */
    private var lastLocation: LatLng? = null
    /**
     * Kept so the next camera-idle can stop the previous address lookup before starting another.
     */
    private var addressServiceIntent: Intent? = null
    private var addressResultReceiver: ResultCallbackReceiver? = null
    private var addressServiceRunning: Boolean = false
    /**
     * Both Location objects are created once and then overwritten on each check, so no new objects
     * are allocated per camera move.
     */
    private var currentLocation: Location? = null
    private var targetLocation: Location? = null
    private val viewModel by lazy {
        ViewModelProvider(this).get(HistoryViewModel::class.java)
    }
    private val listHelper by lazy { UiHelper(this) }
    /**
     * Handles row actions from the list; each branch launches something, then the sheet is
     * collapsed and the map pans to that event.
     */
    private val listAdapter: EventAdapter =
        EventAdapter(
            1,
            object : ActionCallback() {
                override fun onActionEventIndexed(item: Any, actionType: ActionType, position: Int) {
                    super.onActionEventIndexed(item, actionType, position)
                    // Assumes the adapter only ever passes EventModel items; any other type would
                    // throw here.
                    val eventModel = item as EventModel
                    when (actionType) {
                        ActionType.ACTION_SHARE -> {
                            ExternalIntentHelper(this@MapViewActivity)
                                .shareText(ShareHelper(this@MapViewActivity).getModelShareText(eventModel), eventModel.eventName!!)
                        }
                        // Request code 1: an OK result from ParticipateActivity makes
                        // onActivityResult finish this screen with OK as well.
                        ActionType.ACTION_SUBMIT -> {
                                startActivityForResult(
                                    Intent(
                                        this@MapViewActivity,
                                        ParticipateActivity::class.java
                                    ).putExtra("13", eventModel),
                                    1
                                )
                        }
                        else -> {
                                // Request code 4 has no branch in onActivityResult, so nothing
                                // happens when ExploreEventActivity returns.
                                startActivityForResult(
                                    Intent(this@MapViewActivity, ExploreEventActivity::class.java)
                                        .putExtra("13", eventModel)
                                        .putExtra("1", eventModel.uid),
                                    4
                                )
                        }
                    }
                    // Runs after every action. It restores the 60dp peek and pans while keeping
                    // the current zoom, and it requires initBottomSheet to have set the behavior.
                    bottomSheetBehavior!!.setState(BottomSheetBehavior.STATE_COLLAPSED)
                    resetSheetPeekHeight()
                    moveCamera(LatLng(eventModel.latitude, eventModel.longitude))
                }
            })

    /**
     * Called from onMapReady after googleMap is assigned. It limits zoom to the 2 to 24 range,
     * enables the my-location layer only if the permission helper reports it granted, and hides
     * the built-in location button and toolbar.
     */
    override fun initSettings() {
        super.initSettings()
        googleMap?.setMapType(GoogleMap.MAP_TYPE_NORMAL)
        googleMap?.setMinZoomPreference(2f)
        googleMap?.setMaxZoomPreference(24f)
        if (PermissionHelper.requestPermission(this, 121)) {
            googleMap!!.setMyLocationEnabled(true)
        }
        val settings = googleMap!!.uiSettings
        settings.setMyLocationButtonEnabled(false)
        settings.setMapToolbarEnabled(false)
    }

    override fun initAdapters() {
        listHelper.recyclerView.adapter = listAdapter
    }

    private fun hideFab() {
        findViewById<FloatingActionButton>(R.id.id_button_show_simple_map).hide()
    }

    /**
     * Starts with a 0dp peek, so the sheet stays hidden until toggleEmptyState or
     * resetSheetPeekHeight raises it to 60dp.
     */
    fun initBottomSheet() {
        val shadow = findViewById<View>(R.id.id_view_shadow)
        val sheet = findViewById<View>(R.id.id_view_sheet)
        val arrow = findViewById<ImageView>(R.id.id_image_arrow_up_down)
        val button = findViewById<TextView>(R.id.id_text_list)
        bottomSheetBehavior = BottomSheetBehavior.from(findViewById<View>(R.id.id_bottom_sheet) as LinearLayout)
        bottomSheetBehavior?.setPeekHeight(DensityUtils.dpToPx(resources, 0f).toInt())
        bottomSheetBehavior?.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheetView: View, newState: Int) {
                // Collapsed returns early with the show-list label. Expanded and dragging fall
                // through to the collapse-list label at the end. On the first transition out of
                // collapsed, the wave overlay and button are hidden, and any other state returns
                // without changing the label.
                when (newState) {
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        sheetExpanded = false
                        button.text = getString(R.string.string_button_name_show_list)
                        showLoadingState()
                        arrow.setImageResource(R.drawable.icon_vd_arrow_up)
                        return
                    }
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        if (!sheetExpanded) {
                            findViewById<View>(R.id.id_parent_wave)
                                .visibility = View.GONE
                            hideFab()
                        }
                        sheetExpanded = true
                        arrow.setImageResource(R.drawable.icon_vd_arrow_down)
                    }
                    BottomSheetBehavior.STATE_DRAGGING -> {
                        if (!sheetExpanded) {
                            findViewById<View>(R.id.id_parent_wave)
                                .visibility = View.GONE
                            hideFab()
                        }
                        sheetExpanded = true
                    }
                    else -> return
                }
                button.text = getString(R.string.string_button_name_collapse_list)
            }

            // The if/else yields the view to hide. At offset 0.95 the sheet shows and the shadow
            // goes away; at 0.5 the shadow shows and the sheet goes away.
            override fun onSlide(bottomSheetView: View, slideOffset: Float) {
                if (hasMultipleEvents) {
                    if (slideOffset > 0.9) {
                        sheet.visibility = View.VISIBLE
                        shadow
                    } else {
                        shadow.visibility = View.VISIBLE
                        sheet
                    }.visibility = View.GONE
                }
            }
        })
    }

    /**
     * Brings back the floating button and the wave overlay; it runs when the sheet collapses and
     * when the camera goes idle.
     */
    private fun showLoadingState() {
        findViewById<FloatingActionButton>(R.id.id_button_show_simple_map)
            .show()
        findViewById<FrameLayout>(R.id.id_parent_wave).visibility = View.VISIBLE
    }

    /**
     * Animates over 2000 ms to the coordinates stored in AppSession at zoom 15, the same view
     * onMapReady opens with.
     */
    fun centerOnDefaultLocation() {
        googleMap!!.animateCamera(
            CameraUpdateFactory.newCameraPosition(
                CameraPosition.Builder()
                    .target(
                        LatLng(
                            AppSession.getInstance().latitude,
                            AppSession.getInstance().longitude
                        )
                    )
                    .zoom(15f)
                    .build()
            ), 2000, null
        )
    }

    /**
     * Reads the current zoom so that panning to an event or search result never changes the zoom
     * level.
     */
    fun moveCamera(latLng: LatLng) {
        googleMap!!.animateCamera(
            CameraUpdateFactory.newCameraPosition(
                CameraPosition.Builder()
                    .target(latLng)
                    .zoom(googleMap!!.cameraPosition.zoom)
                    .build()
            ),
            2000,
            null
        )
    }

    /**
     * Each animation's end starts the opposite one, so the marker icon keeps bouncing up and down
     * with no stop condition in this class.
     */
    private fun animateMarkerUp(marker: ImageView) {
        marker.startAnimation(
            AnimationUtils.loadAnimation(
                this,
                R.anim.slide_marker_up
            ).apply {
                setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationEnd(animation: Animation) {
                        animateMarkerDown(marker)
                    }

                    override fun onAnimationRepeat(animation: Animation) {}
                    override fun onAnimationStart(animation: Animation) {}
                })
            })
    }

    private fun animateMarkerDown(marker: ImageView) {
        marker.startAnimation(
            AnimationUtils.loadAnimation(
                this,
                R.anim.slide_marker_down
            ).apply {
                setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationEnd(animation: Animation) {
                        animateMarkerUp(marker)
                    }

                    override fun onAnimationRepeat(animation: Animation) {}
                    override fun onAnimationStart(animation: Animation) {}
                })
            })
    }

    /**
     * Successful results do not come back here; they arrive through getNearbyEvents, observed in
     * initObservers. This callback only handles the error path by showing the empty state.
     */
    private fun loadEventsAt(location: LatLng) {
        viewModel.searchNearby(location, object : ActionCallback() {
            override fun onNamedEvent(`object`: Any, errorMessage: String) {
                toggleEmptyState(true)
            }
        })
    }

    /**
     * An empty list hides the sheet and clears markers through toggleEmptyState. A non-empty list
     * clears the map and redraws one marker per event. Both paths reset the peek and hand the
     * adapter a fresh copy of the list.
     */
    override fun initObservers() {
        viewModel.getNearbyEvents()?.observe(this, Observer { model: List<EventModel> ->
                toggleEmptyState(NullChecks.isEmptyCollection(model))
                places = model
                if (!NullChecks.isEmptyCollection(model)) {
                    hasMultipleEvents = model.size >= 3
                    googleMap?.clear()
                    addMarkers()
                }
                resetSheetPeekHeight()
                listAdapter.updateModels(model.toList())
            })
    }

    override fun initListeners() {
        findViewById<FloatingActionButton>(R.id.id_button_show_simple_map)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    centerOnDefaultLocation()
                }
            })
        findViewById<AppCompatImageView>(R.id.id_button_close_map)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    onBackPressed()
                }

            })
        // Flips between collapsed and expanded; any state other than collapsed, such as dragging,
        // counts as open and collapses.
        findViewById<LinearLayout>(R.id.id_button_show_list_map)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // toggle between collapsed and expanded
                    bottomSheetBehavior!!.setState(
                        if (bottomSheetBehavior!!.state ==
                            BottomSheetBehavior.STATE_COLLAPSED
                        ) {
                            BottomSheetBehavior.STATE_EXPANDED
                        } else {
                            BottomSheetBehavior.STATE_COLLAPSED
                        }
                    )
                }
            })
        // Request code 2: the chosen SearchModel is read back in onActivityResult.
        findViewById<View>(R.id.id_image_search)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    startActivityForResult(
                        Intent(this@MapViewActivity, SearchActivity::class.java),
                        2
                    )
                }
            })
    }

    /**
     * Empty hides the whole sheet and removes markers; non-empty shows it with a 60dp peek so the
     * list handle is visible.
     */
    override fun toggleEmptyState(isEmpty: Boolean) {
        if (isEmpty) {
            findViewById<View>(R.id.id_bottom_sheet).visibility = View.GONE
            if (NullChecks.isNotNull(googleMap)) {
                googleMap!!.clear()
            }
        } else {
            findViewById<View>(R.id.id_bottom_sheet)
                .visibility = View.VISIBLE
            bottomSheetBehavior!!.setPeekHeight(DensityUtils.dpToPx(resources, 60f).toInt())
        }
    }

    /**
     * Applies the same 60dp peek as toggleEmptyState, restoring the handle after camera moves hide
     * it at 0dp.
     */
    private fun resetSheetPeekHeight() {
        bottomSheetBehavior!!.setPeekHeight(DensityUtils.dpToPx(resources, 60f).toInt())
    }

    override fun clearData() {
        viewModel.cancelRequests()
    }

    /**
     * Starts two wave drawables 1000 ms apart so their rings are offset, plus the bouncing marker
     * icon in the center.
     */
    private fun startWaveAnimation() {
        findViewById<FrameLayout>(R.id.id_parent_wave).visibility = View.VISIBLE
        showSpinner(findViewById(R.id.id_image))
        animateMarkerUp(findViewById(R.id.id_image_icon))
        Handler().postDelayed({
            showSpinner(findViewById(R.id.id_image_two))
        }, 1000)
    }

    /**
     * The same AccelerateInterpolator instance drives both the wave growth and its alpha, so both
     * change at the same pace.
     */
    private fun showSpinner(imageView: ImageView) {
        val wave = WaveDrawable(
            ContextCompat.getColor(
                this,
                R.color.colorTextBlack
            ), 150
        )
        imageView.setImageDrawable(wave)
        val interpolator: Interpolator =
            AccelerateInterpolator()
        wave.setWaveInterpolator(interpolator)
        wave.setAlphaInterpolator(interpolator)
        wave.startAnimation()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initContent()
    }

    override fun onDestroy() {
        super.onDestroy()
        clearData()
    }

    /**
     * Inflates the layout and wires views only when the permission helper reports success.
     * Otherwise onRequestPermissionsResult with code 121 calls this again or finishes the screen.
     */
    private fun initContent() {
        if (PermissionHelper.requestPermission(
                this,
                121
            )
        ) {
            setContentView(R.layout.activity_map_view)
            initMap()
            initViews()
            initListeners()
            initAdapters()
            initBottomSheet()
        }
    }

    /**
     * Only RESULT_OK is handled. Code 1 passes OK upward and closes this screen. Code 2 reads the
     * SearchModel stored under "13", collapses the sheet, resolves the place's coordinates through
     * LocationTracker, and pans there once they are fetched.
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode ==
            RESULT_OK
        ) {
            when (requestCode) {
                1 -> {
                    setResult(RESULT_OK)
                    finish()
                }
                2 -> if (NullChecks.isNotNull(data)) {
                    val model = data!!.getParcelableExtra<Parcelable>("13") as SearchModel?

                    bottomSheetBehavior!!.setState(
                        BottomSheetBehavior.STATE_COLLAPSED
                    )
                    LocationTracker().fetchPlaceLocation(model!!, object : LocationCallback() {
                        override fun onLocationFetched(model: SearchModel) {
                            super.onLocationFetched(model)
                            moveCamera(
                                LatLng(
                                    model.latitude,
                                    model.longitude
                                )
                            )
                        }
                    })
                }
            }
        }
    }

    /**
     * This is the second half of the permission flow started in initContent: full grant builds the
     * screen, any denial closes it.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (requestCode ==
            121
        ) {
            if (PermissionUtils.allGranted(grantResults)) {
                initContent()
            } else {
                finish()
            }
        }
    }

    /**
     * Back first collapses an open sheet; only a second press leaves the screen and cancels
     * pending view-model requests.
     */
    override fun onBackPressed() {
        if (sheetExpanded) {
            bottomSheetBehavior!!.setState(
                BottomSheetBehavior.STATE_COLLAPSED
            )
        } else {
            super.onBackPressed()
            clearData()
        }
    }

    /**
     * The first idle always loads because lastLocation is null. After that, reloads happen only
     * beyond 10000 m from the anchor, and the anchor moves only on reload. For example, two 6 km
     * pans in the same direction reload on the second, about 12 km from the anchor.
     */
    private fun handleLocationChange(location: LatLng) {
        if (NullChecks.isNotNull(lastLocation)) {
            if (NullChecks.isNull(currentLocation)) {
                currentLocation = Location(
                    "A"
                )
                targetLocation = Location(
                    "B"
                )
            }
            currentLocation!!.setLatitude(location.latitude)
            currentLocation!!.setLongitude(location.longitude)
            targetLocation!!.setLatitude(lastLocation!!.latitude)
            targetLocation!!.setLongitude(lastLocation!!.longitude)
            // only reload events once the camera has moved more than 10 km
            if (currentLocation!!.distanceTo(targetLocation!!) > 10000) {
                loadEventsAt(location)
                lastLocation = location
            }
        } else {
            loadEventsAt(location)
            lastLocation = location
        }
    }

    /**
     * Jumps without animation to the session coordinates at zoom 15, then runs setup in order.
     * Settings come before observers, since marker drawing needs the map. The compass view, found
     * by its "GoogleMapCompass" tag, is shifted to 70dp from the top and 16dp from the left,
     * assuming RelativeLayout params.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        this.googleMap = googleMap
        googleMap.moveCamera(
            CameraUpdateFactory.newCameraPosition(
                CameraPosition.Builder()
                    .target(
                        LatLng(
                            AppSession.getInstance().latitude,
                            AppSession.getInstance().longitude
                        )
                    )
                    .zoom(15f)
                    .build()))
        initSettings()
        initData()
        initObservers()
        setMapListeners()
        startWaveAnimation()
        (findViewById<View>(R.id.map).findViewWithTag<View>
            ("GoogleMapCompass")
            .layoutParams as RelativeLayout.LayoutParams).apply {
            topMargin = DensityUtils.dpToPx(resources, 70f).toInt()
            leftMargin = DensityUtils.dpToPx(resources, 16f).toInt()
        }
    }

    /**
     * Move start hides the sheet with a 0dp peek, hides the button and shows the getting-address
     * label. Idle restores the UI, checks whether to reload events, and starts an address lookup
     * for the new center.
     */
    fun setMapListeners() {
        googleMap!!.setOnCameraMoveStartedListener(object : GoogleMap.OnCameraMoveStartedListener {
            override fun onCameraMoveStarted(reason: Int) {
                bottomSheetBehavior!!.setPeekHeight(DensityUtils.dpToPx(resources, 0f).toInt())
                hideFab()
                findViewById<CustomTextView>(R.id.id_text_address).text = getString(
                    R.string.string_label_getting_address
                )
            }
        })
        googleMap!!.setOnCameraIdleListener(object : GoogleMap.OnCameraIdleListener {
            override fun onCameraIdle() {
                showLoadingState()
                if (!NullChecks.isEmptyCollection(places)) {
                    resetSheetPeekHeight()
                }
                val location =
                    googleMap!!.cameraPosition.target
                handleLocationChange(location)
                startAddressService(location)
            }
        })
    }

    fun initMap() {
        (supportFragmentManager
            .findFragmentById(R.id.map) as SupportMapFragment?)
            ?.getMapAsync(this)
    }

    /**
     * Uses places!!, so it relies on the observer having assigned a list first.
     */
    fun addMarkers() {
        for (place in places!!) {
            addMarker(place)
        }
    }

    /**
     * Anchor (0.5, 1) puts the bottom center of the pin on the event coordinate. The EventModel is
     * stored as the marker's tag, and title and snippet come from the event name and organizer.
     */
    fun addMarker(item: Any) {
        googleMap?.addMarker(MarkerOptions().position(
            LatLng(
                (item as EventModel).latitude,
                item.longitude
            )
        )
            .anchor(
                0.5f,
                1f
            ).snippet(item.organizerName)
            .title(item.eventName)
            .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE))
        )?.apply {
            setTag(item)
        }
    }

    /**
     * Code 3 with an AddressModel shows the street, falling back to the other field and then to
     * the not-found text. Code 0 shows not-found, and any other code leaves the label unchanged.
     */
    override fun onResult(requestCode: Int, resultCode: Int, resultData: Bundle) {
        if (resultCode == 3) {
            val model = resultData.getParcelable<AddressModel>("13")
            if (model != null) {
                findViewById<CustomTextView>(R.id.id_text_address).text = model.street ?: model.other ?: getString(R.string.string_toast_address_not_found)
            }
        } else if (resultCode == 0) {
            findViewById<CustomTextView>(R.id.id_text_address).text = getString(R.string.string_toast_address_not_found)
        }
    }

    /**
     * Stops the previous lookup if one was started and reuses a single receiver created on first
     * use. Only latitude and longitude are filled in the AddressModel sent under "13", with the
     * receiver under "15"; the intent is kept for the next stop.
     */
    private fun startAddressService(location: LatLng) {
        if (addressServiceRunning && NullChecks.isNotNull(addressServiceIntent)) {
            stopService(addressServiceIntent)
        }
        if (NullChecks.isNull(
                addressResultReceiver
            )
        ) {
            addressResultReceiver =
                ResultCallbackReceiver(Handler(), this)
        }
        startService(
            Intent(Intent.ACTION_SYNC, null, this, GetAddressService::class.java)
                .putExtra("13",
                    AddressModel(null, null, null, null, null, null, location.latitude, location.longitude))
                .putExtra("15", addressResultReceiver)
                .also {
                    addressServiceIntent = it
                    addressServiceRunning = true
                })
    }
}
