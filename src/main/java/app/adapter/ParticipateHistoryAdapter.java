/*
 * Lists past crew participations and tracks a selected row both in selectedPosition and in each
 * model's selected flag. Row clicks go back to the EventAdapter listener with an action type and
 * the row's index: delete, update from the edit button, or explore from the row itself. The owner
 * can pre-select the first row, swap in a changed model for the selected row, or remove rows, and
 * removeAt keeps selectedPosition pointing at the same model. The item count lives in its own
 * field, set from the list size in the constructor and selectFirst and lowered by removeAt.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralnovia.android.R;

import app.actions.ActionType;
import app.events.EventAdapter;
import app.model.ParticipatedCrewModel;

import java.util.ArrayList;

public final class ParticipateHistoryAdapter extends RecyclerView.Adapter<ParticipateHistoryAdapter.ParticipateViewHolder>
{
    private final ArrayList<ParticipatedCrewModel> modelList;
    /**
     * -1 means no row is selected.
     */
    private int selectedPosition;
    /**
     * Returned by getItemCount and used by bind to find the last row, instead of reading the list
     * size.
     */
    private int count;
    private final EventAdapter listener;


    public ParticipateHistoryAdapter(ArrayList<ParticipatedCrewModel> modelList, EventAdapter listener)
    {
        this.modelList = modelList;
        this.listener = listener;
        this.count = modelList.size();

        selectedPosition = -1;
    }


    public final int getSelectedPosition()
    {
        return selectedPosition;
    }


    public final void selectFirst()
    {
        // Needs a non-empty list, since get(0) throws on an empty one. It also refreshes count, so
        // rows added to the shared list before this call become visible.
        selectedPosition = 0;
        modelList.get(0).setSelected(true);

        count = modelList.size();
        notifyDataSetChanged();
    }


    public final void updateSelected(ParticipatedCrewModel model)
    {
        if (selectedPosition != -1)
        {
            // The given model replaces the selected one in place; with no selection the call does
            // nothing.
            modelList.set(selectedPosition, model);
            notifyItemChanged(selectedPosition);
        }
    }



    /**
     * Removing the selected row clears the selection; removing an earlier row moves it up by one.
     */
    public final void removeAt(int position)
    {
        modelList.remove(position);
        count--;

        notifyItemRemoved(position);

        // Example: with row 3 selected, removing row 1 shifts the selected model to index 2, so
        // selectedPosition becomes 2; removing row 5 leaves it at 3.
        if (position == selectedPosition)
            selectedPosition = -1;
        else if (position < selectedPosition)
            selectedPosition--;

        if (modelList.isEmpty())
            selectedPosition = -1;
    }


    @Override
    public int getItemCount()
    {
        return count;
    }


    @Override
    public void onBindViewHolder(@NonNull ParticipateViewHolder holder, int position)
    {
        holder.bind(modelList.get(position), position);
    }


    @NonNull
    @Override
    public ParticipateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        return new ParticipateViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_participate_history, parent, false));
    }


    public final void setSelectedPosition(int position)
    {
        selectedPosition = position;
    }


    public final class ParticipateViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        public ParticipateViewHolder(@NonNull View itemView)
        {
            super(itemView);

            itemView.findViewById(R.id.id_parent_root).setOnClickListener(this);
            itemView.findViewById(R.id.id_parent_button_edit).setOnClickListener(this);
            itemView.findViewById(R.id.id_parent_button_delete).setOnClickListener(this);
        }


        public final void bind(@NonNull ParticipatedCrewModel model, int position)
        {
            // bind data
            ((TextView) itemView.findViewById(R.id.id_text_crew_name)).setText(model.getCrewName());
            ((TextView) itemView.findViewById(R.id.id_text_name)).setText(model.getCrewMember());
            ((TextView) itemView.findViewById(R.id.id_text_number)).setText("+" + model.getCountryCode() + "-" + model.getMobileNumber());
            ((TextView) itemView.findViewById(R.id.id_text_person_count)).setText(String.valueOf(model.getCrewCount()));

            // set markers based on position
            if (position == 0)
            {
                // The first row shows only the right marker and the last row only the left; a
                // single row takes the first branch.
                itemView.findViewById(R.id.id_view_left).setVisibility(View.GONE);
                itemView.findViewById(R.id.id_view_right).setVisibility(View.VISIBLE);
            }
            else if (position == count - 1)
            {
                itemView.findViewById(R.id.id_view_left).setVisibility(View.VISIBLE);
                itemView.findViewById(R.id.id_view_right).setVisibility(View.GONE);
            }
            else
            {
                itemView.findViewById(R.id.id_view_left).setVisibility(View.GONE);
                itemView.findViewById(R.id.id_view_right).setVisibility(View.GONE);
            }

            // set visibility based on selection instance
            itemView.findViewById(R.id.id_parent_selected).setVisibility(model.isSelected() ? View.VISIBLE : View.GONE);
        }


        @Override
        public void onClick(View v)
        {
            // A row being removed or redrawn has no position.
            if (getAdapterPosition() == RecyclerView.NO_POSITION)
                return;

            // Delete only reports the row to the listener; this adapter removes rows only through
            // removeAt, and the selection is left as it is here.
            if (v.getId() == R.id.id_parent_button_delete)
            {
                listener.onActionEventIndexed(modelList.get(getAdapterPosition()), ActionType.ACTION_DELETE, getAdapterPosition());
            }
            else
            {
                // Clicking the already selected row's root does nothing; its edit button still
                // opens it for editing.
                if (selectedPosition == getAdapterPosition() && v.getId() != R.id.id_parent_button_edit)
                    return;

                if (selectedPosition != -1)
                {
                    modelList.get(selectedPosition).setSelected(false);
                    // The old flag is cleared before this rebind so bind hides that row's selected
                    // overlay.
                    notifyItemChanged(selectedPosition);
                }

                // update position
                selectedPosition = getAdapterPosition();

                // show this item as selected
                modelList.get(selectedPosition).setSelected(true);
                // Shown directly on this holder; the flag set above keeps it visible when the row
                // is bound again.
                itemView.findViewById(R.id.id_parent_selected).setVisibility(View.VISIBLE);
                // execute action listener: the edit button asks for an update of the row, the
                // root only selects it
                listener.onActionEventIndexed(modelList.get(selectedPosition), v.getId() == R.id.id_parent_button_edit
                        ? ActionType.ACTION_UPDATE : ActionType.ACTION_EXPLORE, selectedPosition);
            }

        }
    }

}
