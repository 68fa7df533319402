/*
 * Bottom sheet listing checkpoint clues. show() stores the clue array, the done count and the
 * parent listener, then displays the dialog. Once the view exists, setupViews filters the clues,
 * hands them with the listener to a ClueExplanationAdapter and writes the done count into a text
 * view. Views are looked up through an id-keyed cache that is emptied when the view is destroyed.
 */
package app.sheets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralnovia.android.R;
import com.ralnovia.android.customs.CustomTextView;

import app.events.EventAdapter;
import lib.core.base.ui.BaseSheet;
import app.resources.ResourceIds;
import app.model.CheckPoint;
import app.adapter.ClueExplanationAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <p>
 * Sheet to show up the available checkPoints
 */
public final class ClueSheet extends BaseSheet {

    private EventAdapter listener;

    /**
     * Starts empty, so setupViews lists nothing when the sheet is shown without show(models, ...).
     */
    private CheckPoint[] clues = new CheckPoint[0];

    private int doneCount;

    /**
     * Views already looked up, by id
     */
    private HashMap<Integer, View> viewCache;

    {
        // Runs at construction, so the bottom sheet theme is set before the dialog is created.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.BottomSheetDialogTheme);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sheet_clues, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cached views belong to the destroyed tree; clearing them makes the next getCachedView
        // search the new view.
        clearViews();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
    }

    @Override
    public void setupViews() {
        super.setupViews();

        RecyclerView view = getCachedView(ResourceIds.id_recycler_view);
        view.setLayoutManager(new LinearLayoutManager(getContext()));

        // skip hidden clues, show the completed or fully visible ones
        List<CheckPoint> models = new ArrayList<>();
        for (CheckPoint checkPoint : clues) {
            // Visibility 3 is checked first, so such a clue stays out even when completed; for
            // example, a completed clue with visibility 2 is listed, but an uncompleted one is
            // not.
            if (checkPoint.getVisibility() == 3) {
                continue;
            }

            if (checkPoint.isCompleted() || checkPoint.getVisibility() == 1) {
                models.add(checkPoint);
            }
        }

        CustomTextView done = getCachedView(ResourceIds.id_text_clues_done);
        done.setText(String.valueOf(doneCount));

        RecyclerView explanations = getCachedView(ResourceIds.id_recycler_view);
        explanations.setAdapter(new ClueExplanationAdapter(models, listener));
    }

    public void clearViews() {
        HashMap<Integer, View> cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    /**
     * find a view of the sheet by id, remembering it for later lookups
     *
     * @return the view or null if the sheet has no view
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getCachedView(int id) {
        // The map is created lazily, and lookups made before the view exists return null without
        // caching anything.
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            // A missing id is stored as null, which the next call treats as a miss and searches
            // again.
            viewCache.put(id, view);
        }
        return (T) view;
    }

    public void show(CheckPoint[] models, int doneCount, @NonNull FragmentManager fm,
                     @NonNull EventAdapter parentListener) {
        clues = models;
        this.doneCount = doneCount;
        listener = parentListener;

        show(fm, ClueSheet.class.getSimpleName());
    }
}
