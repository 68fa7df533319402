/*
 * Shows each entry of a fixed array of id-value models as one RecyclerView row, inflating the
 * highlight row layout for each holder and writing the model's value into the row's text view when
 * it is bound.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralnovia.android.R;

import app.model.IdValue;

/**
 * Highlight adapter for displaying the highlights.
 */

public final class HighlightAdapter extends RecyclerView.Adapter<HighlightAdapter.HighlightViewHolder> {
    private IdValue[] models;
    private int itemCount;

    public HighlightAdapter(IdValue[] modelList) {
        this.models = modelList;
        // The array length is read here, so a null array throws a NullPointerException at
        // construction; the caller's array is kept rather than copied, so rows show its current
        // elements at bind time.
        this.itemCount = modelList.length;
    }

    @Override
    public void onBindViewHolder(HighlightViewHolder holder, int i) {
        holder.bindHighlight(models[i]);
    }

    @Override
    public HighlightViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.adapter_highlights, parent, false);
        return new HighlightViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    public final class HighlightViewHolder extends RecyclerView.ViewHolder {
        public HighlightViewHolder(View itemView) {
            super(itemView);
        }

        public final void bindHighlight(IdValue model) {
            TextView textView = itemView.findViewById(R.id.id_text);
            textView.setText(model.getValue());
        }
    }

}
