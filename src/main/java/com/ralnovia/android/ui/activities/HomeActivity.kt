/*
 * Home screen for a logged-in user, showing events near the stored location in a vertical list and
 * pending events in a horizontal list. Both lists are filled by observers on the HistoryViewModel
 * LiveData, and the load callbacks only handle progress, logout and error state. onCreate runs
 * toolbar, click listener, data and list setup in that order. loadData may first route to a race
 * or finish screen. Location comes from the last fused fix, or else a one-shot LocationTracker,
 * and each path saves the coordinates in AppPrefs.session before reloading the nearby events.
 */
package com.ralnovia.android.ui.activities

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.ralnovia.android.R
import com.ralnovia.android.customs.CustomButton
import com.ralnovia.android.customs.CustomTextView
import com.ralnovia.android.ui.frags.NavigationFrag
import com.ralnovia.android.utils.LocationTracker
import com.ralnovia.android.utils.MyApplication
import com.ralnovia.android.utils.SessionManager
import com.ralnovia.android.utils.ShareHelper
import com.ralnovia.android.utils.UiHelper
import app.events.EventAdapter as ActionCallback
import app.actions.ActionType
import lib.common.base.activity.BaseActivity
import app.network.NullChecks
import app.network.PermissionHelper
import app.ui.AppSettings
import app.ui.ExternalIntentHelper
import lib.core.system.checks.PermissionUtils
import app.ui.PopupHelper
import app.ui.ToolbarHelper
import app.model.EventModel
import app.model.TimeRange
import app.api.RaceTrackingRepository
import app.api.UserApi
import app.viewmodel.HistoryViewModel
import app.location.GeoLocationTracker as LocationCallback
import app.prefs.AppPrefs
import app.adapter.EventAdapter
import io.messages.toast.core.ToastManager as ToastHelper
import java.util.ArrayList

class HomeActivity : BaseActivity() {
    private val viewModel by lazy { ViewModelProvider(this).get(HistoryViewModel::class.java) }
    private val viewHelper by lazy { UiHelper(this) }
    /**
     * Holds the nearby events in the vertical list. It is null until setupRecyclerViews runs,
     * which is after loadData, so every use goes through a safe call.
     */
    private var activeAdapter: EventAdapter? = null
    /**
     * Holds the pending events in the horizontal list. While it is null, refreshPendingSection
     * treats the section as visible.
     */
    private var pendingAdapter: EventAdapter? = null
    /**
     * Built on the first showUpdateDialog call and kept, so later calls reuse nothing and build
     * nothing.
     */
    private var updateDialog: AlertDialog? = null
    /**
     * Replaced on each initLocationTracker call. It is stopped and reset after its first fix and
     * again in releaseResources.
     */
    private var locationTracker: LocationTracker? = null

    /**
     * Called from both onDestroy and onBackPressed. It cancels the view model's pending requests
     * and shuts down any running tracker.
     */
    override fun releaseResources() {
        if (NullChecks.isNotNull(viewModel)) {
            viewModel!!.cancelRequests()
        }
        locationTracker?.stop()
        locationTracker?.reset()
    }

    /**
     * Swaps between the empty placeholder and the main content. It also hides the progress
     * indicator, so any load path that reaches here ends the spinner.
     */
    override fun showEmptyState(isEmpty: Boolean) {
        viewHelper.hideProgress()
        findViewById<LinearLayout>(R.id.id_linear_inbox_empty).visibility = if (isEmpty) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(R.id.id_parent_vertical).visibility = if (isEmpty) View.GONE else View.VISIBLE
    }

    /**
     * A swipe-to-refresh reloads both lists. The vertical list is the helper's default recycler
     * view, and only the pending list gets an explicit horizontal layout manager.
     */
    override fun setupRecyclerViews() {

        viewHelper.focusScrollView(R.id.id_scroll_view)
        val viewSwipeRefresh = viewHelper.setupSwipeRefresh()!!
        viewSwipeRefresh.setOnRefreshListener {
            // Shows the content again before reloading, in case a previous nearby search left the
            // empty placeholder up.
            showEmptyState(false)
            loadActiveEvents()
            loadRaceEvents()
            viewHelper.hideProgress()
        }

        val viewActive = viewHelper.recyclerView
        val viewPending = viewHelper.setupRecyclerView(R.id.id_recycler_view_pending, LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false))

        // The two adapters differ only by their first constructor argument. Both report taps to
        // the same eventCallback, which routes by action and event status.
        activeAdapter = EventAdapter(1, eventCallback)
        pendingAdapter = EventAdapter(3, eventCallback)

        viewActive.adapter = activeAdapter
        viewPending.adapter = pendingAdapter

        // Turning off nested scrolling lets both lists move with the enclosing scroll view focused
        // above instead of scrolling on their own.
        viewActive.isNestedScrollingEnabled = false
        viewPending.isNestedScrollingEnabled = false
    }

    /**
     * Fetches the latest events. The list itself arrives through the viewModel.events observer
     * registered in loadData, which refills pendingAdapter.
     */
    private fun loadActiveEvents() {
        showEmptyState(false)
        // Clearing first and then refreshing hides the pending section, because an existing
        // adapter now has a count of 0. It stays hidden until the observer delivers items.
        pendingAdapter?.clear()
        refreshPendingSection()
        viewModel.loadLatest(object : ActionCallback() {
            override fun onEvent(o: Any) {
                super.onEvent(o)
                viewHelper.hideLoading()
            }

            // An unauthorized result logs the user out. Any other error only re-evaluates the
            // pending section's visibility.
            override fun onNamedEvent(o: Any, message: String) {
                super.onNamedEvent(o, message)
                if (viewHelper.isUnauthorized(o)) {
                    SessionManager().logout(this@HomeActivity)
                } else {
                    refreshPendingSection()
                }
            }
        })
    }

    /**
     * Results reach activeAdapter through the nearbyEvents observer, which also decides the empty
     * state. This callback covers loading and errors.
     */
    private fun loadRaceEvents() {

        activeAdapter?.clear()
        viewHelper.showProgress()
        // The search uses whatever coordinates AppPrefs.session holds, so race events are
        // reloaded each time a new location is stored.
        viewModel.searchNearby(LatLng(AppPrefs.session.latitude, AppPrefs.session.longitude), object : ActionCallback() {
            override fun onEvent(o: Any) {
                super.onEvent(o)
                viewHelper.hideLoading()
            }

            override fun onNamedEvent(o: Any, message: String) {
                super.onNamedEvent(o, message)

                viewHelper.hideLoading()
                if (viewHelper.isUnauthorized(o)) {
                    SessionManager().logout(this@HomeActivity)
                } else {
                    // A non-auth failure shows the empty placeholder and the server message
                    // instead of leaving stale or blank content.
                    showEmptyState(true)
                    ToastHelper.instance.show(this@HomeActivity, message)
                }
            }
        })
    }

    /**
     * Stops any earlier tracker before creating a new one, so only the newest tracker delivers
     * fixes. It is used when no last known location exists, and on a successful result for request
     * code 11.
     */
    private fun initLocationTracker() {
        locationTracker?.stop()
        locationTracker = LocationTracker()
        locationTracker!!.start(this, 0, object : LocationCallback() {
            override fun onLocationChanged(location: LatLng, speed: Double, accuracy: Int, bearing: Float, bearingAccuracy: Float) {
                super.onLocationChanged(location, speed, accuracy, bearing, bearingAccuracy)
                // The tracker acts as one-shot: it stops and resets on the first fix, then stores
                // the coordinates and reloads the nearby events.
                locationTracker?.stop()
                locationTracker?.reset()
                AppPrefs.session.setLocation(location.latitude, location.longitude)
                loadRaceEvents()
            }
        })
    }

    /**
     * Shows the pending header, list and shadow with the sliced background when the adapter is
     * missing or has items. It hides them and uses plain white when an existing adapter is empty.
     * For example, right after pendingAdapter.clear() the count is 0, so the section goes GONE.
     */
    private fun refreshPendingSection() {
        val adapter = pendingAdapter
        if (adapter == null || adapter.getCount() != 0) {
            findViewById<RecyclerView>(R.id.id_recycler_view_pending).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.id_parent_vertical).setBackgroundResource(R.drawable.background_slices_white_top)
            findViewById<CustomTextView>(R.id.id_text_pending).visibility = View.VISIBLE
            findViewById<View>(R.id.id_view_shadow).visibility = View.VISIBLE
            return
        }

        findViewById<RecyclerView>(R.id.id_recycler_view_pending).visibility = View.GONE
        findViewById<View>(R.id.id_view_shadow).visibility = View.GONE
        findViewById<CustomTextView>(R.id.id_text_pending).visibility = View.GONE

        findViewById<LinearLayout>(R.id.id_parent_vertical).setBackgroundResource(R.color.colorWhite)
    }

    /**
     * The drawer toggle is wired only when the navigation fragment is found in the layout.
     */
    override fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.id_toolbar)
        toolbar.setTitle(R.string.string_app_name)
        setSupportActionBar(toolbar)
        val drawer = findViewById<DrawerLayout>(R.id.id_drawer)
        drawer.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
        val navFrag = supportFragmentManager.findFragmentById(R.id.id_frag_navigation) as NavigationFrag?
        if (NullChecks.isNotNull(navFrag)) {
            navFrag!!.setupDrawerToggle(findViewById(R.id.id_drawer), toolbar)
        }
        supportActionBar?.setDisplayShowTitleEnabled(false)

        // The toolbar title and app shadow appear only while ToolbarHelper reports the collapsed
        // state, and hide again on expand.
        ToolbarHelper.attachScrollListener(this, 0.9, object : ToolbarHelper.ScrollStateListener {
            override fun onExpanded() {
                findViewById<View>(R.id.id_view_shadow_app).visibility = View.GONE
                supportActionBar?.setDisplayShowTitleEnabled(false)
            }

            override fun onCollapsed() {
                findViewById<View>(R.id.id_view_shadow_app).visibility = View.VISIBLE
                supportActionBar?.setDisplayShowTitleEnabled(true)
            }
        })
    }

    /**
     * Shows the location policy text. When enforce is true, acknowledging the popup calls
     * requestLocation(true), which skips the permission check and goes straight to
     * PermissionHelper.
     */
    private fun showLocationPolicy(enforce: Boolean) {

        val title = "Location Permission Policy"
        val message = "-> Event Tracker app collects location information to enable competition participation even when the app is in background or not in use.\n\n" +
                "-> We use your location based data like latitude" +
                " longitude speed so that we can track you during the event."

        PopupHelper().showPopup(title, message, this, object : ActionCallback() {
            override fun onEvent(o: Any?) {
                super.onEvent(o)
                if (enforce) {
                    requestLocation(true)
                }
            }
        })
    }

    /**
     * Without force, it proceeds only when fine location is already granted, and otherwise shows
     * the policy popup first. The system permission reply then comes back through
     * onRequestPermissionsResult as requestLocation(true).
     */
    private fun requestLocation(force: Boolean) {

        if (force || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            viewHelper.showProgress()
            // Location is read only when PermissionHelper returns true for request code 121. The
            // progress shown above is ended later by the nearby-events load paths.
            if (PermissionHelper.requestPermission(this, 121)) {
                val fusedLocation = LocationServices.getFusedLocationProviderClient(this)

                try {
                    if (fusedLocation != null) {
                        val lastLocation = fusedLocation.lastLocation
                        if (lastLocation != null) {
                            lastLocation.addOnCompleteListener(object : OnCompleteListener<Location> {
                                override fun onComplete(task: Task<Location>) {
                                    // A cached fix is used directly. A failed task or a null
                                    // result, which means no fix is cached, falls back to the
                                    // tracker for a fresh one.
                                    if (task.isSuccessful && task.result != null) {
                                        AppPrefs.session.setLocation(task.result!!.latitude, task.result!!.longitude)
                                        loadRaceEvents()
                                    } else {
                                        initLocationTracker()
                                    }
                                }
                            })
                        }
                    }
                } catch (ex: SecurityException) {
                    // Without the permission the last location is simply not used
                }
            }
        } else {
            showLocationPolicy(true)
        }
    }

    fun showUpdateDialog(updateType: Int) {
        // The dialog is built only once. Later calls do nothing while updateDialog is non-null, so
        // updateType is fixed by the first call.
        if (updateDialog == null) {
            val dialogLayout = (getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.dialog_update_app, null)
            updateDialog = PopupHelper().createDialog(dialogLayout, this)

            // Back and outside touches cannot close the dialog. Only the dismiss button or submit
            // with updateType 1 closes it.
            updateDialog!!.setCancelable(false)
            updateDialog!!.setCanceledOnTouchOutside(false)

            val dialogTitle = dialogLayout.findViewById<TextView>(R.id.id_dialog_text_title)
            val dialogDesc = dialogLayout.findViewById<TextView>(R.id.id_dialog_text_desc)

            // With updateType 1 the dismiss button is made visible and the optional-update texts
            // are used. Any other value uses the forced-update texts and leaves the dismiss button
            // as the layout defines it.
            if (updateType == 1) {
                dialogLayout.findViewById<View>(R.id.id_button_dismiss).visibility = View.VISIBLE
                dialogTitle.text = getString(R.string.string_text_update_avail)
                dialogDesc.text = getString(R.string.string_text_loose_update)
            } else {
                dialogTitle.text = getString(R.string.string_text_update_now)
                dialogDesc.text = getString(R.string.string_text_force_update)
            }

            // Submit always opens the store, but only updateType 1 dismisses first. Otherwise the
            // dialog stays up when the user returns.
            dialogLayout.findViewById<View>(R.id.id_button_submit).setOnClickListener {
                if (updateType == 1) {
                    updateDialog!!.dismiss()
                }
                ExternalIntentHelper(this).openStore()
            }
            dialogLayout.findViewById<View>(R.id.id_button_dismiss).setOnClickListener { updateDialog!!.dismiss() }

            if (updateDialog!!.window != null) {
                updateDialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
        }
    }

    /**
     * Shared by both adapters. The tapped object is cast to EventModel, and every launch passes it
     * under the extra key "13". ACTION_SUBMIT opens ParticipateActivity for status 3 and
     * TrackActivity for status 2, and does nothing for other statuses. ACTION_SHARE uses the event
     * name as the share title, and any other action opens ExploreEventActivity with the uid as
     * well.
     */
    private val eventCallback: ActionCallback = object : ActionCallback() {
        override fun onActionEventIndexed(obj: Any, action: ActionType, index: Int) {
            super.onActionEventIndexed(obj, action, index)
            val eventModel = obj as EventModel
            when (action) {
                ActionType.ACTION_SUBMIT -> if (eventModel.status == 3) {
                    startActivityForResult(Intent(this@HomeActivity, ParticipateActivity::class.java).putExtra("13", eventModel), 2)
                } else if (eventModel.status == 2) {
                    startActivityForResult(Intent(this@HomeActivity, TrackActivity::class.java).putExtra("13", eventModel), 3)
                }
                ActionType.ACTION_SHARE -> ExternalIntentHelper(this@HomeActivity).shareText(ShareHelper(this@HomeActivity).getModelShareText(eventModel), eventModel.eventName!!)
                else -> startActivityForResult(Intent(this@HomeActivity, ExploreEventActivity::class.java).putExtra("13", eventModel).putExtra("1", eventModel.uid), 4)
            }
        }
    }

    /**
     * Request code 11 with RESULT_OK restarts location tracking. Any other code with RESULT_OK,
     * such as 1 to 4 from the screens launched here, reloads both lists. Cancelled results change
     * nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            11 -> if (resultCode == Activity.RESULT_OK) {
                initLocationTracker()
            }
            else -> if (resultCode == Activity.RESULT_OK) {
                loadActiveEvents()
                loadRaceEvents()
            }
        }
    }

    /**
     * An open drawer absorbs the first back press. Otherwise the default back handling runs,
     * followed by resource release.
     */
    override fun onBackPressed() {
        if (findViewById<DrawerLayout>(R.id.id_drawer).isDrawerOpen(GravityCompat.START)) {
            findViewById<DrawerLayout>(R.id.id_drawer).closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
            releaseResources()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without the login flag the activity closes at once. onResume logs out if the flag is
        // cleared later.
        if (MyApplication.loggedInFlag) {
            // setupRecyclerViews runs after loadData, so anything delivered to the observers
            // before then finds null adapters.
            setContentView(R.layout.activity_home)
            setupToolbar()
            setupClickListeners()
            loadData()
            setupRecyclerViews()
            // Removes the notification with id 1 once the home screen is shown.
            NotificationManagerCompat.from(this).cancel(1)
        } else {
            finish()
        }
    }

    override fun setupClickListeners() {
        findViewById<CustomButton>(R.id.id_button_map).setOnClickListener { startActivity(Intent(this@HomeActivity, MapViewActivity::class.java)) }
        // The session email is URI-encoded so that characters such as @ or + survive as a query
        // value.
        findViewById<CustomTextView>(R.id.id_text_register_organizer).setOnClickListener {
            ExternalIntentHelper(this@HomeActivity)
                    .openUrl("http://organizer.event-tracker.example/register/YOUR_REGISTRATION_KEY?email=${Uri.encode(AppPrefs.session.email)}")
        }
    }

    /**
     * A stored race model takes priority. Statuses 3 or 2, or status 4 with an end timestamp, open
     * FinishActivity with request code 1 and also request location without forcing. Any other
     * status resumes RaceActivity. With no race model, only the location request runs.
     */
    override fun loadData() {
        val raceModel = AppPrefs.session.raceModel
        if (raceModel != null) {
            if (raceModel.status == 3 || raceModel.status == 2 || (raceModel.status == 4 && raceModel.raceEndTimeStamp != null)) {
                startActivityForResult(Intent(this, FinishActivity::class.java).putExtra("13", raceModel), 1)
                requestLocation(false)
            } else {
                // An open interval, marked by a non-empty killStartTimeStamp, is closed with the
                // app's current end timestamp and appended. For example, two stored ranges plus
                // start "S" become three ranges, the last running from S to the end timestamp, and
                // the start is cleared. The model is saved locally before the race screen opens.
                if (!NullChecks.isNullOrEmptyString(raceModel.killStartTimeStamp)) {
                    val timeModel = TimeRange()
                    timeModel.startTimeStamp = raceModel.killStartTimeStamp
                    timeModel.endTimeStamp = AppSettings.instance.endTimeStamp

                    val killedNew = raceModel.killedTimeStamps.toMutableList()
                    killedNew.add(timeModel)

                    raceModel.killedTimeStamps = killedNew.toTypedArray()
                    raceModel.killStartTimeStamp = null
                }
                RaceTrackingRepository.instance.saveRaceLocally(raceModel)
                startActivityForResult(Intent(this, RaceActivity::class.java).putExtra("13", raceModel), 1)
            }
        } else {
            requestLocation(false)
        }

        viewModel.nearbyEvents!!.observe(this, object : Observer<List<EventModel>> {
            override fun onChanged(eventModels: List<EventModel>) {
                // The list is copied before it is handed to the adapter, and an empty delivery
                // switches to the empty placeholder.
                activeAdapter?.updateModels(eventModels.toList())
                showEmptyState(eventModels.isEmpty())
            }
        })

        viewModel.events!!.observe(this, object : Observer<List<EventModel>> {
            override fun onChanged(eventModels: List<EventModel>) {
                // Only status 2 and status 1 events are kept, with status 2 first and the incoming
                // order kept within each group. For example, [a(1), b(2), c(5), d(2)] becomes [b,
                // d, a]. An empty delivery clears the adapter.
                if (!NullChecks.isEmptyCollection(eventModels)) {
                    val upcoming: MutableList<EventModel> = ArrayList()
                    val completed: MutableList<EventModel> = ArrayList()
                    for (event in eventModels) {
                        if (event.status == 1) {
                            upcoming.add(event)
                        } else if (event.status == 2) {
                            completed.add(event)
                        }
                    }

                    val newList = ArrayList<EventModel>()
                    newList.addAll(completed)
                    newList.addAll(upcoming)
                    pendingAdapter?.updateModels(newList)

                } else {
                    pendingAdapter?.updateModels(ArrayList())
                }
                refreshPendingSection()
            }
        })

        // Update state 2 is always shown; state 1 is shown at most once per day
        UserApi().checkAppUpdate(object : ActionCallback() {
            override fun onEvent(o: Any?) {
                super.onEvent(o)
                // The callback value is cast to Int. The stored dialogUpdate is the first ten
                // characters of currentDate, and it is written only when a type 1 dialog is
                // actually shown. Values other than 1 and 2 show nothing.
                if (o as Int == 2) {
                    showUpdateDialog(o)
                } else if (NullChecks.isNullOrEmptyString(AppPrefs.session.dialogUpdate) || AppPrefs.session.dialogUpdate != AppSettings.instance.currentDate.substring(0, 10)) {
                    if (o == 1) {
                        AppPrefs.session.dialogUpdate = AppSettings.instance.currentDate.substring(0, 10)
                        showUpdateDialog(o)
                    }
                }
            }
        })
        // Only the pending list is loaded here. The nearby list loads once a location is resolved,
        // or on refresh or a returned result.
        viewHelper.showProgress()
        loadActiveEvents()
    }

    override fun onDestroy() {
        super.onDestroy()
        releaseResources()
    }

    /**
     * The result is handled the same for any request code. When every permission is granted,
     * location is requested again with force so the fix is read.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (PermissionUtils.allGranted(grantResults)) {
            requestLocation(true)
        }
    }

    /**
     * Checked on every return to the foreground, so a login flag cleared while the screen was in
     * the background ends the session here.
     */
    override fun onResume() {
        super.onResume()
        if (!MyApplication.loggedInFlag) {
            SessionManager().logout(this)
        }
    }
}
