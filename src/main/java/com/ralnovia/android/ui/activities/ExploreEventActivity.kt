/*
 * Shows the details of one event, first from a model passed in the launching intent and then from
 * a fresh copy fetched through the view model. onCreate sets up the toolbar, fills the views from
 * the intent's model when there is one, requests the fresh model, starts a background address
 * lookup whose answer comes back through onResult, and attaches the click handlers. The held event
 * model is state shared by all of these: bindEvent, the banner runnable and the click handlers all
 * dereference it, and a registration or tracking screen that returns successfully updates its
 * status before this screen closes. cleanUp stops the address service, cancels the distance
 * request and removes any pending banner rotation.
 */
package com.ralnovia.android.ui.activities

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.CalendarContract
import android.text.Html
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import lib.common.base.activity.BaseActivity
import app.events.EventAdapter
import app.result.ResultCallbackReceiver
import com.tc.utils.utils.customs.BannerViewPager
import app.ui.AppSettings as DateTimeUtils
import app.ui.ExternalIntentHelper
import app.ui.GlideImageLoader
import app.ui.ToolbarHelper
import com.tc.utils.utils.text.isEmptyValue
import com.ralnovia.android.R
import com.ralnovia.android.customs.CustomTextView
import app.model.AddressModel
import app.model.EventModel
import app.model.ParcelItem
import app.viewmodel.HistoryViewModel as EventViewModel
import app.prefs.AppPrefs
import com.ralnovia.android.services.get.GetAddressService
import app.adapter.DetailPagerAdapter
import app.adapter.HighlightAdapter
import com.ralnovia.android.utils.DistanceFetcher
import com.ralnovia.android.utils.ShareHelper
import com.ralnovia.android.utils.UiHelper

import tk.jamun.elements.circularimageview.CircularImageView

/**
 * Implements ResultListener so the ResultCallbackReceiver created in startAddressService can
 * deliver the address lookup result to onResult.
 */
class ExploreEventActivity : BaseActivity(), ResultCallbackReceiver.ResultListener {
    private val viewModel by lazy { ViewModelProvider(this)[EventViewModel::class.java] }
    /**
     * Set from the intent extra "13" in onCreate and replaced in the loadEvent callback; most
     * methods use !! and so assume it is already set.
     */
    private var event: EventModel? = null
    /**
     * Kept so cleanUp can cancel a pending request; set back to null once the direction text
     * arrives.
     */
    private var directionsHelper: DistanceFetcher? = null
    /**
     * Kept so cleanUp can stop the address service started in startAddressService.
     */
    private var addressIntent: Intent? = null
    private val addressFormatter by lazy { UiHelper(this) }
    /**
     * Created in bindEvent only when the event has images, so it stays null otherwise; cleanUp
     * reaches it through ?. for that reason.
     */
    private var bannerHandler: Handler? = null

    // Moves the banner pager to the next image every 4 seconds, wrapping to the first one
    private val bannerRunnable: Runnable = Runnable {
        event!!.images.takeUnless { it.isEmpty() }?.let { images ->
            val current = findViewById<BannerViewPager>(R.id.id_view_pager).currentItem
            // With 3 images and current item 2, 3 is not below 3, so the pager wraps to item 0.
            val next = if (current + 1 < images.size) current + 1 else 0
            findViewById<BannerViewPager>(R.id.id_view_pager).currentItem = next
            // Reschedules itself, so the rotation continues until cleanUp removes the callback or
            // the image list turns empty.
            bannerHandler!!.postDelayed(bannerRunnable, 4000)
        }
    }

    /**
     * Maps the event status to the submit button: 1 disables it with approval-pending texts, while
     * 2 and 3 enable it with texts matching the screens that setClickListeners opens for those
     * statuses. Any other status hides the button.
     */
    private fun updateSubmitButton() {
        findViewById<LinearLayout>(R.id.id_parent_button_submit).run {
            when (event!!.status) {
                1 -> {
                    isEnabled = false
                    this@ExploreEventActivity.findViewById<TextView>(R.id.id_text_button_submit).text =
                        getString(R.string.string_button_name_approval_pending)
                    this@ExploreEventActivity.findViewById<TextView>(R.id.id_text_button_submit_description).text =
                        getString(R.string.string_button_desc_approval)
                }

                2 -> {
                    isEnabled = true
                    this@ExploreEventActivity.findViewById<TextView>(R.id.id_text_button_submit).text =
                        getString(R.string.string_button_name_go_to_start_point)
                    this@ExploreEventActivity.findViewById<TextView>(R.id.id_text_button_submit_description).text =
                        getString(R.string.string_button_desc_go_race)
                }

                3 -> {
                    isEnabled = true
                    this@ExploreEventActivity.findViewById<TextView>(R.id.id_text_button_submit).text =
                        getString(R.string.string_button_name_register)
                    this@ExploreEventActivity.findViewById<TextView>(R.id.id_text_button_submit_description).text =
                        getString(R.string.string_button_desc_participate)
                }

                else -> visibility = View.GONE
            }
        }
    }

    /**
     * Fills every view from the current model. onCreate calls it when the intent carries a model,
     * and the loadEvent callback calls it only when none was there, so these paths bind the views
     * at most once.
     */
    override fun bindEvent() {
        super.bindEvent()
        event?.let { model ->
            model.images.takeUnless { it.isNullOrEmpty() }?.also {
                // A Handler made with no arguments uses the current thread's looper, so the banner
                // runnable runs on the UI thread here.
                bannerHandler = Handler()
                findViewById<BannerViewPager>(R.id.id_view_pager).run {
                    visibility = View.VISIBLE
                    adapter = DetailPagerAdapter(supportFragmentManager, it)
                }
                // The first rotation happens 4 seconds after binding.
                bannerHandler!!.postDelayed(bannerRunnable, 4000)
            }
            findViewById<TextView>(R.id.id_text_title).text = model.eventName
            findViewById<CustomTextView>(R.id.id_text_organizer).text = model.organizerName
            DateTimeUtils.instance().run {
                findViewById<CustomTextView>(R.id.id_text_duration).text = formatDuration(model.duration)
                // A distanceUnit of 2 gives mph and any other value gives kmph; a speedLimit of 60
                // with unit 2 shows "60 mph".
                findViewById<CustomTextView>(R.id.id_text_speed_limit).text =
                    "${model.speedLimit} ${if (model.distanceUnit == 2) "mph" else "kmph"}"
                GlideImageLoader.loadCircularImage(
                    this@ExploreEventActivity,
                    model.logoPath,
                    findViewById<CircularImageView>(R.id.id_image_organizer),
                    R.drawable.image_vd_user_default
                )
                // With zero participants, the two count views show hint texts instead of numbers.
                if (model.participatedUserCount == 0) {
                    findViewById<TextView>(R.id.id_text_participated).text =
                        getString(R.string.string_label_participate_hint_be)
                    findViewById<TextView>(R.id.id_text_view_count).text =
                        getString(R.string.string_label_participate_hint_the_first)
                } else {
                    findViewById<TextView>(R.id.id_text_participated).text =
                        model.participatedUserCount.toString()
                    // A viewCount of exactly 1 is replaced by the participant count: 5
                    // participants with viewCount 1 shows "/Out of 5 Users", but with viewCount 40
                    // it shows "/Out of 40 Users".
                    findViewById<TextView>(R.id.id_text_view_count).text =
                        "/Out of ${if (model.viewCount == 1) model.participatedUserCount else model.viewCount} Users"
                }
                // A confirmation of 1 appends the open label; any other value appends the approval
                // label.
                findViewById<CustomTextView>(R.id.id_text_confirmation).text =
                    getString(R.string.string_label_event_approval_desc) +
                            getString(
                                if (model.confirmation == 1) R.string.string_label_event_open
                                else R.string.string_label_event_approval
                            )
                // Takes the first 10 characters of eventDate and joins them with eventTime, so
                // eventDate must be non-null and at least 10 characters long or this throws. The
                // normalized value feeds all three start-date formatters.
                normalize("${model.eventDate!!.substring(0, 10)} ${model.eventTime}").also { date ->
                    findViewById<TextView>(R.id.id_text_start_date).text = formatStartDate(date)
                    findViewById<TextView>(R.id.id_text_start_date_details).text = formatStartDetails(date)
                    findViewById<TextView>(R.id.id_text_start_time).text = formatStartTime(date)
                }
            }
            // Runs after the text fields: it starts the distance lookup, shows the lists and sets
            // the submit button from the status.
            loadDirections()
            setupRecyclers()
            updateSubmitButton()
        }
    }

    /**
     * Asks for the route from the event's coordinates to the coordinates stored in the app
     * session, in the event's unit. Only the direction text callback is used; onDistanceResult
     * does nothing.
     */
    private fun loadDirections() {
        directionsHelper = DistanceFetcher()
        with(event!!) {
            directionsHelper?.requestDistance(
                latitude,
                longitude,
                AppPrefs.appSession.latitude,
                AppPrefs.appSession.longitude,
                distanceUnit,
                object : DistanceFetcher.DistanceCallback {
                    override fun onDirectionText(data: String) {
                        // From API 24 (N) fromHtml takes a flags argument; older devices use the
                        // one-argument overload, whose deprecation warning is suppressed here.
                        @Suppress("DEPRECATION")
                        val fromHtml =
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(
                                data,
                                Html.FROM_HTML_MODE_LEGACY
                            ) else Html.fromHtml(data)
                        // SPANNABLE keeps the spans produced by fromHtml in the displayed text.
                        findViewById<CustomTextView>(R.id.id_text_distance).setText(
                            fromHtml,
                            TextView.BufferType.SPANNABLE
                        )
                        directionsHelper = null
                    }

                    override fun onDistanceResult(model: ParcelItem) {}
                })
        }
    }

    /**
     * Called from both onBackPressed and onDestroy, so it can run twice; each step checks for null
     * before use.
     */
    override fun cleanUp() {
        super.cleanUp()
        addressIntent?.also(this::stopService)
        directionsHelper?.cancelRequest()
        bannerHandler?.removeCallbacks(bannerRunnable)
    }

    /**
     * Used when the fresh model arrives after the screen was already bound from the intent; of all
     * the fields, only the description is refreshed.
     */
    private fun showDescription() {
        findViewById<TextView>(R.id.id_text_description).text = event!!.description
    }

    /**
     * Starts a reverse address lookup for the event's coordinates and relies on event being set
     * when it is called. The receiver goes in under "15" and posts the result through a UI-thread
     * handler to onResult.
     */
    private fun startAddressService() {
        val handler = Handler()
        val receiver = ResultCallbackReceiver(handler, this)
        addressIntent = Intent(
            Intent.ACTION_SYNC, null, this,
            GetAddressService::class.java
        ).apply {
            // Only the last two fields, the event's coordinates, are filled; the other six are
            // null.
            putExtra("13", AddressModel(null, null, null, null, null, null, event!!.latitude, event!!.longitude))
            putExtra("15", receiver)
        }
        startService(addressIntent)
    }

    /**
     * Acts only on resultCode 3 and ignores requestCode. It prefers the model's other field, then
     * a street-based address formatted by UiHelper, and otherwise shows the not-found text.
     */
    override fun onResult(requestCode: Int, resultCode: Int, resultData: Bundle) {
        when (resultCode) {
            3 -> {
                (resultData.getParcelable("13") as AddressModel?)?.also {
                    when {
                        !isEmptyValue(it.other) -> findViewById<TextView>(R.id.id_text_address).text = it.other
                        !isEmptyValue(it.street) -> findViewById<TextView>(R.id.id_text_address).text =
                            addressFormatter.formatAddress(it)
                        else -> {
                            findViewById<TextView>(R.id.id_text_address).text =
                                getString(R.string.string_toast_address_not_found)
                            return
                        }
                    }
                }
            }
        }
    }

    override fun setupToolbar() {
        super.setupToolbar()
        setSupportActionBar(findViewById<Toolbar>(R.id.id_toolbar))
        ToolbarHelper.showCustomActionBar(supportActionBar)
        // Clears the title and subtitle while the bar is expanded and fills them from the event
        // when it collapses, so the event name shows only in the collapsed bar.
        ToolbarHelper.attachScrollListener(this, 0.9, object : ToolbarHelper.ScrollStateListener {
            override fun onExpanded() {
                supportActionBar?.title = ""
                supportActionBar?.subtitle = ""
            }

            override fun onCollapsed() {
                supportActionBar?.title = event?.eventName
                supportActionBar?.subtitle = event?.description
            }
        })
    }

    /**
     * Each list is made visible only when it is non-null and non-empty; otherwise it keeps its
     * layout visibility. Each RecyclerView gets its own LinearLayoutManager because a layout
     * manager cannot be shared between views.
     */
    override fun setupRecyclers() {
        super.setupRecyclers()
        event?.classes?.takeUnless { it.isEmpty() }?.also {
            findViewById<RecyclerView>(R.id.id_recycler_view_classes).run {
                visibility = View.VISIBLE
                layoutManager = LinearLayoutManager(this@ExploreEventActivity)
                adapter = HighlightAdapter(it)
            }
        }
        event?.groups?.takeUnless { it.isEmpty() }?.also {
            findViewById<RecyclerView>(R.id.id_recycler_view_groups).run {
                visibility = View.VISIBLE
                layoutManager = LinearLayoutManager(this@ExploreEventActivity)
                adapter = HighlightAdapter(it)
            }
        }
        event?.categories?.takeUnless { it.isEmpty() }?.also {
            findViewById<RecyclerView>(R.id.id_recycler_view_category).run {
                visibility = View.VISIBLE
                layoutManager = LinearLayoutManager(this@ExploreEventActivity)
                adapter = HighlightAdapter(it)
            }
        }
    }

    /**
     * Attaches the calendar and directions handlers, plus the submit handler unless the intent
     * hides the bottom bar.
     */
    override fun setClickListeners() {
        super.setClickListeners()
        findViewById<LinearLayout>(R.id.id_parent_calendar).setOnClickListener {
            with(event!!) {
                // An insert intent with the calendar event item MIME type opens the calendar app's
                // new-event editor.
                val intent = Intent(Intent.ACTION_INSERT).apply { type = "vnd.android.cursor.item/event" }
                DateTimeUtils.instance().run {
                    intent.putExtra(
                        CalendarContract.EXTRA_EVENT_BEGIN_TIME,
                        toCalendar("${eventDate!!.substring(0, 10)} $eventTime").timeInMillis
                    )
                    if (!isEmptyValue(endDate)) {
                        intent.putExtra(
                            CalendarContract.EXTRA_EVENT_END_TIME,
                            toCalendar(endDate!!).timeInMillis
                        )
                    }
                }
                intent.putExtra(CalendarContract.Events.TITLE, eventName)
                intent.putExtra(CalendarContract.Events.DESCRIPTION, description)
                // The location is whatever the address view holds at click time, so it shows the
                // lookup result only if onResult has already run.
                intent.putExtra(
                    CalendarContract.Events.EVENT_LOCATION,
                    findViewById<TextView>(R.id.id_text_address).text.toString()
                )
                startActivityForResult(intent, 1)
            }
        }
        findViewById<TextView>(R.id.id_text_directions).setOnClickListener {
            ExternalIntentHelper(this@ExploreEventActivity).openMap(
                event!!.latitude,
                event!!.longitude
            )
        }
        with(intent!!) {
            // When extra "14" is true, the whole bottom bar is hidden and no submit listener is
            // attached.
            if (getBooleanExtra("14", false))
                findViewById<LinearLayout>(R.id.id_parent_bottom).visibility = View.GONE
            else {
                // Status 2 opens TrackActivity with request code 3 and status 3 opens
                // ParticipateActivity with request code 2; any other status does nothing on click.
                findViewById<LinearLayout>(R.id.id_parent_button_submit).setOnClickListener {
                    when (event!!.status) {
                        2 -> startActivityForResult(
                            Intent(
                                this@ExploreEventActivity,
                                TrackActivity::class.java
                            ).apply {
                                putExtra("13", event)
                            },
                            3
                        )
                        3 -> startActivityForResult(
                            Intent(
                                this@ExploreEventActivity,
                                ParticipateActivity::class.java
                            ).apply {
                                putExtra("13", event)
                            },
                            2
                        )
                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only registration (2) and tracking (3) returning RESULT_OK apply the status change and
        // close this screen; tracking returns no data.
        if (resultCode != Activity.RESULT_OK || (requestCode != 2 && requestCode != 3)) return
        // An event with confirmation 1 moves to status 2, the enabled start-point state; any other
        // event moves to status 1, which updateSubmitButton shows as approval pending.
        event!!.status = if (event!!.confirmation == 1) 2 else 1
        // Passes a new empty Intent when none came back, so the caller gets a non-null intent.
        setResult(resultCode, data ?: Intent())
        finish()
    }

    /**
     * Fetches the event by the id in intent extra "1". The callback decides between a full bind
     * and a description-only refresh by whether a model was already present.
     */
    override fun loadEvent() {
        super.loadEvent()
        viewModel.getEvent(intent.getStringExtra("1"),
            object : EventAdapter() {
                override fun onEvent(obj: Any?) {
                    super.onEvent(obj)
                    // Both branches evaluate to Unit, so this return gives back nothing.
                    return if (event != null) {
                        event = obj as EventModel
                        showDescription()
                    } else {
                        event = obj as EventModel
                        bindEvent()
                    }
                }
            })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_home, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Share builds its text from the full model and uses the event name as the title, which
        // must be non-null; any other item, including the home button, is handled as back.
        when (item.itemId) {
            R.id.id_menu_share -> {
                val shareHelper = ShareHelper(this)
                val helper = ExternalIntentHelper(this)
                helper.shareText(
                    shareHelper.getModelShareText(event!!),
                    event!!.eventName!!
                )
            }
            else -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * cleanUp runs after super, and onDestroy runs it again.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        cleanUp()
    }

    override fun onDestroy() {
        super.onDestroy()
        cleanUp()
    }


    /**
     * The content view must be set before any findViewById call. bindEvent runs before loadEvent,
     * so the callback's null check sees the intent's model, and startAddressService comes after
     * both because it reads the event's coordinates.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_explore_event)
        event = intent.getParcelableExtra("13")
        setupToolbar()
        event?.also { bindEvent() }
        loadEvent()
        startAddressService()
        setClickListeners()
        addressFormatter.focusScrollView(R.id.id_scroll_view)
    }
}
