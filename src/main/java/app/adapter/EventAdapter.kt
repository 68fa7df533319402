/*
 * Lists events as cards, each with title, organizer, duration, distance from the stored location,
 * date, organizer logo and, in the vertical layout, a first image. One view type is fixed per
 * adapter and returned for every row, so every row gets the same layout: 3 inflates the horizontal
 * layout, any other value the vertical one. Data arrives through updateModels or clear, which set
 * models and count together and then notify the RecyclerView. Taps on the submit, explore and
 * share areas are turned into an action and sent with the model and its position to the listener.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.actions.ActionType
import app.api.RaceRepository
import app.events.EventAdapter as OnEventOccurListener
import app.model.EventModel
import app.network.NullChecks
import app.prefs.AppPrefs
import app.ui.AppSettings
import app.ui.GlideImageLoader
import com.google.android.gms.maps.model.LatLng
import com.ralnovia.android.R
import tk.jamun.elements.circularimageview.CircularImageView

class EventAdapter(private val viewType: Int, onEventOccurListener: OnEventOccurListener) : RecyclerView.Adapter<EventAdapter.EventViewHolder>() {

    /**
     * Stays null until updateModels runs; rows are only bound when count is above zero, which
     * happens only after updateModels has set this list.
     */
    private var models: MutableList<EventModel>? = null
    private val listener: OnEventOccurListener = onEventOccurListener
    /**
     * Kept by hand next to models; getItemCount returns this, not the list size.
     */
    var count: Int = 0
        private set

    /**
     * Read from preferences at construction and read again on each updateModels, so distances use
     * the location current at the last update.
     */
    private var location: LatLng = LatLng(AppPrefs.getInstance().getLatitude(), AppPrefs.getInstance().getLongitude())

    inner class EventViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        init {
            // All three areas share this holder as listener; onClick tells them apart by view id.
            itemView.findViewById<LinearLayout>(R.id.id_parent_button_submit).setOnClickListener(this)
            itemView.findViewById<LinearLayout>(R.id.id_parent_button_explore).setOnClickListener(this)
            itemView.findViewById<FrameLayout>(R.id.id_parent_button_share).setOnClickListener(this)
        }

        fun bind(model: EventModel, position: Int) {

            itemView.findViewById<TextView>(R.id.id_text_title).text = model.eventName
            itemView.findViewById<TextView>(R.id.id_text_organizer).text = model.organizerName
            itemView.findViewById<TextView>(R.id.id_text_duration).text = AppSettings.getInstance().formatDuration(model.duration)
            // The distance is computed from the stored location to the event's coordinates in the
            // event's own distance unit.
            itemView.findViewById<TextView>(R.id.id_text_distance).text = RaceRepository.getInstance().formatDistance(location, LatLng(model.latitude, model.longitude), model.distanceUnit).toString()

            GlideImageLoader.loadCircularImage(itemView.context, model.logoPath, itemView.findViewById<CircularImageView>(R.id.id_image_organizer), R.drawable.image_vd_user_default)

            // View type 3 uses the horizontal layout, which shows no event image
            if (!model.images.isNullOrEmpty() && viewType != 3) {
                // Only the first image's thumbnail is shown; when there are no images or the
                // layout is horizontal the image frame is hidden instead.
                GlideImageLoader.loadImageWithCallback(itemView.context, model.images[0].thumbPath, itemView.findViewById<ImageView>(R.id.id_image), R.drawable.placeholder_four)
                itemView.findViewById<FrameLayout>(R.id.id_parent_image).visibility = View.VISIBLE
            } else {
                itemView.findViewById<FrameLayout>(R.id.id_parent_image).visibility = View.GONE
            }

            // The first ten characters of eventDate are joined by a space with eventTime and the
            // result is formatted as one date-time.
            itemView.findViewById<TextView>(R.id.id_text_date).text = AppSettings.getInstance().formatDateTime(model.eventDate.substring(0, 10) + " " + model.eventTime)

            // Only the horizontal layout changes the submit button by status: 1 disables it and
            // shows approval pending, 2 enables it with go to start, any other status enables it
            // with register.
            if (viewType == 3) {
                when {
                    model.status == 1 -> {
                        itemView.findViewById<LinearLayout>(R.id.id_parent_button_submit).isEnabled = false
                        itemView.findViewById<TextView>(R.id.id_text_button_submit).text = itemView.context.getString(R.string.string_button_name_approval_pending)
                    }
                    model.status == 2 -> {
                        itemView.findViewById<LinearLayout>(R.id.id_parent_button_submit).isEnabled = true
                        itemView.findViewById<TextView>(R.id.id_text_button_submit).text = itemView.context.getString(R.string.string_button_name_go_to_start)
                    }
                    else -> {
                        itemView.findViewById<LinearLayout>(R.id.id_parent_button_submit).isEnabled = true
                        itemView.findViewById<TextView>(R.id.id_text_button_submit).text = itemView.context.getString(R.string.string_button_name_register)
                    }
                }
            } else {
                // The vertical layout always shows register and does not touch the enabled state.
                itemView.findViewById<TextView>(R.id.id_text_button_submit).text = itemView.context.getString(R.string.string_button_name_register)
            }
        }

        override fun onClick(v: View) {
            val position = adapterPosition
            // A holder whose item was removed but is still animating reports NO_POSITION, so the
            // tap is dropped.
            if (position == RecyclerView.NO_POSITION) return
            // Any view id other than explore or share, in practice the submit area, maps to the
            // submit action.
            val action = when (v.id) {
                R.id.id_parent_button_explore -> ActionType.ACTION_EXPLORE
                R.id.id_parent_button_share -> ActionType.ACTION_SHARE
                else -> ActionType.ACTION_SUBMIT
            }
            listener.onActionEventIndexed(models!![position], action, position)
        }
    }

    fun clear() {
        // The count is reset before notifying so getItemCount already returns zero when the
        // RecyclerView redraws.
        count = 0
        models?.clear()
        notifyDataSetChanged()
    }

    /**
     * Keeps the passed list itself rather than a copy, so later changes by the caller show up at
     * the next redraw.
     */
    fun updateModels(modelList: MutableList<EventModel>) {
        location = LatLng(AppPrefs.getInstance().getLatitude(), AppPrefs.getInstance().getLongitude())
        // Makes sure models is never null after this call, even when the new list is empty.
        if (NullChecks.isNullCollection(models)) {
            models = ArrayList()
        }
        // An empty input clears the list currently held and sets the count to zero, emptying the
        // view.
        if (NullChecks.isEmptyCollection(modelList)) {
            models?.clear()
            count = 0
        } else {
            models = modelList
            count = modelList.size
        }
        notifyDataSetChanged()
    }

    /**
     * The count property already has a getter named getCount on the JVM, so this function needs
     * another JVM name to compile.
     */
    @JvmName("countCompat")
    fun getCount(): Int = count

    /**
     * List and MutableList are the same type on the JVM, so this overload gets its own JVM name;
     * it copies the list with toMutableList before handing it on.
     */
    @JvmName("updateModelsList")
    fun updateModels(modelList: List<EventModel>) = updateModels(modelList.toMutableList())

    override fun getItemCount(): Int {
        return count
    }

    override fun getItemViewType(position: Int): Int {
        // Each row returns the view type passed to the constructor, so onCreateViewHolder always
        // gets that value.
        return viewType
    }

    override fun onBindViewHolder(itemViewHolder: EventViewHolder, position: Int) {
        itemViewHolder.bind(models!![position], position)
    }

    override fun onCreateViewHolder(container: ViewGroup, viewType: Int): EventViewHolder {
        val itemView: View?
        itemView = when (viewType) {
            // Type 3 inflates the horizontal layout; every other value falls back to the vertical
            // layout.
            3 -> LayoutInflater.from(container.context).inflate(R.layout.adapter_event_horizontal, container, false)
            else -> LayoutInflater.from(container.context).inflate(R.layout.adapter_event_vertical, container, false)
        }
        return EventViewHolder(itemView)
    }
}
