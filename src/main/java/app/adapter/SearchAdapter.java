/*
 * Displays search results whose title and description are HTML, one row per model, and reports the
 * tapped model to an event listener. The list starts unset, so the count is zero until setItems
 * supplies one. Both setItems and clear update the cached count and call notifyDataSetChanged, so
 * every row rebinds. The cached count also decides which row hides its divider.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralnovia.android.R;

import app.events.EventAdapter;
import app.model.SearchModel;
import app.network.NullChecks;

import lib.core.system.checks.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Search adapter for displaying the search results.
 */

public final class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.SearchViewHolder> {
    private List<SearchModel> items;
    private int itemCount;
    private final EventAdapter listener;
    // True when Html.fromHtml(String, int) is available
    private final boolean useHtmlFlags;

    /**
     * Items stay null here, so getItemCount returns the default 0 until setItems is called.
     */
    public SearchAdapter(EventAdapter onEventOccurListener) {
        this.listener = onEventOccurListener;
        this.useHtmlFlags = PermissionUtils.isAtLeast(Build.VERSION_CODES.N);
    }

    public final void clear() {
        // Does nothing before the first setItems; otherwise it empties the held list in place, and
        // that list is the caller's own list when setItems adopted one.
        if (NullChecks.isNotNull(items)) {
            items.clear();
            itemCount = 0;
            notifyDataSetChanged();
        }
    }

    public final void setItems(List<SearchModel> newItems) {
        // A fresh list is created only when the held one fails the null-collection check, so the
        // clear below always has a list to act on.
        if (NullChecks.isNullCollection(items)) {
            items = new ArrayList<>();
        }
        if (NullChecks.isNullCollection(newItems)) {
            items.clear();
        } else {
            // The caller's list is kept by reference, not copied, so later changes to it are not
            // announced to the RecyclerView and itemCount keeps its old value until another
            // setItems or clear call.
            items = newItems;
        }
        itemCount = items.size();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(SearchViewHolder searchViewHolder, int i) {
        searchViewHolder.bindItem(items.get(i), i);
    }

    @Override
    public SearchViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.adapter_search, viewGroup, false);
        return new SearchViewHolder(inflate);
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    public final class SearchViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView descriptionView;
        private final View dividerView;
        private final TextView titleView;

        public SearchViewHolder(View itemView) {
            super(itemView);
            this.titleView = itemView.findViewById(R.id.id_text_title);
            this.descriptionView = itemView.findViewById(R.id.id_text_description);
            this.dividerView = itemView.findViewById(R.id.id_view);
            // Both the inner parent view and the whole row send clicks to the same onClick, so a
            // tap on either one reports this row.
            itemView.findViewById(R.id.id_parent).setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        /**
         * The lint check is suppressed because the two-argument fromHtml is called only when
         * useHtmlFlags was set.
         */
        @SuppressLint("NewApi")
        public final void bindItem(SearchModel model, int i) {
            if (model.getPrimary() != null) {
                if (SearchAdapter.this.useHtmlFlags) {
                    this.titleView.setText(Html.fromHtml(model.getPrimary(), Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);
                } else {
                    this.titleView.setText(Html.fromHtml(model.getPrimary()), TextView.BufferType.SPANNABLE);
                }
            }
            if (model.getSecondary() != null) {
                if (SearchAdapter.this.useHtmlFlags) {
                    this.descriptionView.setText(Html.fromHtml(model.getSecondary(), Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);
                } else {
                    this.descriptionView.setText(Html.fromHtml(model.getSecondary()), TextView.BufferType.SPANNABLE);
                }
            }
            // Only the last row hides its divider: with 5 items, position 4 hides it and positions
            // 0 to 3 show it. When the list grows, the previous last row gets its divider back
            // only because notifyDataSetChanged rebinds every row.
            if (i == itemCount - 1) {
                this.dividerView.setVisibility(View.GONE);
            } else {
                this.dividerView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View view) {
            // Reports the model at the holder's current adapter position, read at click time
            // rather than at bind time. A row being removed or redrawn has no position.
            if (getAdapterPosition() != RecyclerView.NO_POSITION)
                listener.onEvent(items.get(getAdapterPosition()));
        }
    }

}
