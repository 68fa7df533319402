/*
 * Shows a fixed array of named timestamps as numbered rows, with each row's name and the time part
 * of its timestamp. The array and its size are read once in the constructor and bound by position
 * through ResultViewHolder.bind. Rows here take no taps, and a row with a timestamp also gets its
 * time text coloured with the success colour.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.model.NamedTimeStamp
import app.network.NullChecks
import app.ui.AppSettings
import com.ralnovia.android.R

class ClueResultAdapter(clueModels : Array<NamedTimeStamp>) : RecyclerView.Adapter<ClueResultAdapter.ResultViewHolder>(){

    private val models : Array<NamedTimeStamp> = clueModels
    /**
     * Fixed at construction; the array length cannot change, so this always matches models.
     */
    private val count  : Int = clueModels.size

    override fun onBindViewHolder(itemViewHolder: ResultViewHolder, position: Int) {
        itemViewHolder.bind(models[position], position)
    }

    override fun onCreateViewHolder(container: ViewGroup, viewType: Int): ResultViewHolder {
        val itemView = LayoutInflater.from(container.context).inflate(R.layout.adapter_clue_result, container, false)
        return ResultViewHolder(itemView)
    }

    override fun  getItemCount(): Int {
        return count
    }

    inner class ResultViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(model : NamedTimeStamp, position: Int) {

            // An empty or null name is replaced by the checkpoint string plus the one-based
            // position, e.g. position 0 gives the string followed by " 1".
            if(NullChecks.isNullOrEmptyString(model.name)){
                itemView.findViewById<TextView>(R.id.id_text_name).text = itemView.context.getString(R.string.string_race_point_check_point) + " " + (position+1)
            }else{
                itemView.findViewById<TextView>(R.id.id_text_name).text = model.name
            }
            if(!NullChecks.isNullOrEmptyString(model.timeStamp)){
                // The success colour is set only in this branch; the else branch changes the text
                // but leaves the colour as it is.
                itemView.findViewById<TextView>(R.id.id_text_time).setTextColor(ContextCompat.getColor(itemView.context, R.color.colorSuccess))
                // Keep only the time part of the formatted timestamp
                itemView.findViewById<TextView>(R.id.id_text_time).text  = AppSettings.getInstance().formatTimeStamp(model.timeStamp).substring(11)
            }else{
                // Rows without a timestamp show the default time string instead.
                itemView.findViewById<TextView>(R.id.id_text_time).text  =  itemView.context.getString(R.string.string_value_by_default_time)
            }

            // Same one-based numbering as the name fallback, e.g. position 4 shows "5.".
            itemView.findViewById<TextView>(R.id.id_text_series).text = "${position+1}."
        }
    }
}
