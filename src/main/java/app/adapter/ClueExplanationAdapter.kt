/*
 * Shows a list of checkpoints, one row each, with a name, the time the checkpoint was ended and a
 * running number. The list and its size are taken once in the constructor, so the row count stays
 * at the size the list had then. RecyclerView inflates rows in onCreateViewHolder and fills them
 * through ExplanationViewHolder.bind. A tap on a row is passed to the optional listener only when
 * that checkpoint's visibility is 1.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.events.EventAdapter as OnEventOccurListener
import app.model.CheckPoint
import app.network.NullChecks
import app.ui.AppSettings
import com.ralnovia.android.R

class ClueExplanationAdapter(clueModels: List<CheckPoint>, onEventListener: OnEventOccurListener?) : RecyclerView.Adapter<ClueExplanationAdapter.ExplanationViewHolder>() {

    private val models: List<CheckPoint> = clueModels
    private val listener: OnEventOccurListener? = onEventListener
    /**
     * Captured once, so getItemCount keeps this value even if the list passed in later grows or
     * shrinks.
     */
    private val count: Int = clueModels.size

    override fun onBindViewHolder(itemViewHolder: ExplanationViewHolder, position: Int) {
        itemViewHolder.bind(models[position], position)
    }

    override fun onCreateViewHolder(container: ViewGroup, viewType: Int): ExplanationViewHolder {
        val itemView = LayoutInflater.from(container.context).inflate(R.layout.adapter_clue_explanation, container, false)
        return ExplanationViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return count
    }

    inner class ExplanationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            // The listener is set once per holder; the model is looked up at tap time by the
            // holder's current adapterPosition, so a recycled holder reports the row it now shows.
            itemView.setOnClickListener {
                val model = models[adapterPosition]
                // Any visibility other than 1 makes the row ignore taps; a null listener also
                // makes the tap do nothing.
                if(model.visibility == 1) {
                    listener?.onEvent(model)
                }
            }
        }

        fun bind(model: CheckPoint, position: Int) {

            // A missing or empty name falls back to a numbered label from the position, e.g.
            // position 2 gives the string resource followed by " 3".
            if (NullChecks.isNullOrEmptyString(model.name)) {
                itemView.findViewById<TextView>(R.id.id_text_name).text = itemView.context.getString(R.string.string_race_point_check_point) + " " + (position + 1)
            } else {
                itemView.findViewById<TextView>(R.id.id_text_name).text = model.name
            }
            if(!NullChecks.isNullOrEmptyString(model.endCheckPointTimeStamp)){
                // Keep only the time part of the formatted timestamp
                itemView.findViewById<TextView>(R.id.id_text_time).text  = AppSettings.getInstance().formatTimeStamp(model.endCheckPointTimeStamp).substring(11)
            }else{
                // Without an end timestamp the row shows the default time string.
                itemView.findViewById<TextView>(R.id.id_text_time).text = itemView.context.getString(R.string.string_value_by_default_time)
            }

            // Positions are zero based, so the first row reads "1.".
            itemView.findViewById<TextView>(R.id.id_text_series).text = (position + 1).toString() + "."
        }

    }
}
