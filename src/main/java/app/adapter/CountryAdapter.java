/*
 * Shows ranked items as rows with an image, a name with its code in brackets and a "+rank" label,
 * and lets the user check one row. onBindViewHolder writes each row's position into the item's
 * score, and the click handler reads that score back to redraw the rows it unchecks. The selected
 * flag, set by both binding and clicks, tells the click handler whether it must scan for earlier
 * choices. The clicked item is updated and then handed to the SelectionListener.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.ralnovia.android.R;

import app.image.NetworkImageLoader;
import lib.race.app.callback.selection.SelectionListener;
import app.model.RankedItem;

import java.util.ArrayList;

public class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.CountryViewHolder>
{
    private ArrayList<RankedItem> countries;
    private SelectionListener listener;
    /**
     * Becomes true once any item is bound as selected or clicked; when true, a click first scans
     * the whole list to uncheck earlier choices.
     */
    private boolean selected;



    public CountryAdapter(ArrayList<RankedItem> countries, SelectionListener listener)
    {
        this.countries = countries;
        this.listener = listener;
    }



    class CountryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        private NetworkImageView image;
        private TextView codeView, nameView;
        private AppCompatImageView checkView;



        CountryViewHolder(View view)
        {
            super(view);

            image = view.findViewById(R.id.id_image);
            codeView = view.findViewById(R.id.id_text_code);
            nameView = view.findViewById(R.id.id_text_name);
            checkView = view.findViewById(R.id.id_image_check);

            view.setOnClickListener(this);
        }


        @Override
        public void onClick(View v)
        {
            // A row being redrawn has no position.
            if (getAdapterPosition() == RecyclerView.NO_POSITION)
                return;

            // clear the previous selection
            if (selected)
            {
                for (RankedItem country : countries)
                {
                    if (country.isSelected())
                    {
                        country.setSelected(false);
                        // getScore holds the position that onBindViewHolder last wrote for this
                        // item, so this redraws that row and hides its check mark.
                        notifyItemChanged(country.getScore());
                    }
                }
            }

            RankedItem model = countries.get(getAdapterPosition());
            // The note gets the same text as the row's label, e.g. rank 44 gives "+44".
            model.setNote("+" + model.getRank());
            model.setValue(model.getValue());
            model.setSelected(true);

            // Shows the check on this row at once rather than waiting for a rebind; the model flag
            // set above keeps it shown when the row is bound again.
            checkView.setVisibility(View.VISIBLE);

            selected = true;
            listener.onSelected(model);
        }
    }


    @NonNull
    @Override
    public CountryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        return new CountryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_country, parent, false));
    }


    @Override
    public void onBindViewHolder(@NonNull CountryViewHolder holder, int position)
    {
        RankedItem model = countries.get(position);

        if (model.isSelected())
        {
            holder.checkView.setVisibility(View.VISIBLE);
            // Lets a later click know it must clear an item that was already selected before any
            // click reached this adapter.
            selected = true;
        }
        else
            holder.checkView.setVisibility(View.GONE);

        holder.nameView.setText(model.getName() + " (" + model.getCode() + ")");
        holder.codeView.setText("+" + model.getRank());

        // The image is requested by the item's value, with a placeholder drawable passed for the
        // image view.
        NetworkImageLoader.getInstance().loadImage("https://api.service.example/" + model.getValue(), holder.image, R.drawable.placeholder_one);

        // remember the position for later refreshes
        model.setScore(position);
    }


    @Override
    public int getItemCount()
    {
        return countries.size();
    }


    public void updateCountries(ArrayList<RankedItem> countries)
    {
        this.countries = countries;
        notifyDataSetChanged();
    }


    public void replaceCountries(ArrayList<RankedItem> newCountries) {
        countries = newCountries;
        notifyDataSetChanged();
    }
}
