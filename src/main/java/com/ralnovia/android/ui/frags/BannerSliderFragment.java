/*
 * Shows one event image as a single banner page. Factory and newInstance store the EventImage in
 * the arguments under "13". onViewCreated calls loadBanner, which reads that image back and loads
 * its path into the image view with a rounded placeholder. Looked-up views are cached by id and
 * the cache is cleared in onDestroyView, so a recreated layout never gets views from the old one.
 */
package com.ralnovia.android.ui.frags;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.resources.ResourceIds;
import app.model.EventImage;
import app.common.core.base.BaseFragment;
import app.ui.GlideImageLoader;

import com.tc.utils.utils.customs.image.PBBS;
import com.ralnovia.android.R;

import java.util.HashMap;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class BannerSliderFragment extends BaseFragment {

    @Override
    public void loadBanner() {
        super.loadBanner();

        // Without arguments nothing is loaded. With arguments but no image under "13", the next
        // check throws.
        if (this.getArguments() != null) {
            EventImage eventImage = Objects.requireNonNull(this.getArguments()).getParcelable("13");
            Objects.requireNonNull(eventImage);
            GlideImageLoader glideImageLoader = GlideImageLoader.INSTANCE;
            Context context = this.getContext();
            Objects.requireNonNull(context);
            // Runs from onViewCreated, so getView is already set and the cached lookup can find
            // the image view.
            glideImageLoader.loadImageWithCallback(context, eventImage.getImagePath(),
                    (ImageView) findCachedView(ResourceIds.id_image),
                    R.drawable.placeholder_rounded, PBBS.ALL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_banner_slider, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadBanner();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }

    /**
     * Maps view id to view. It is created on first lookup and emptied, not dropped, when the view
     * is destroyed.
     */
    private HashMap viewCache;
    public void clearViewCache() {
        if (this.viewCache != null) this.viewCache.clear();
    }

    // Looks views up by id once and keeps them until the view is destroyed.
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        if (view == null) {
            View root = this.getView();
            if (root == null) {
                // Before onCreateView or after the view is gone there is no layout, so null is
                // returned and nothing is cached.
                return null;
            }

            view = root.findViewById(id);
            // The int id is boxed as an Integer key, the same form used by the get above.
            this.viewCache.put(id, view);
        }

        return view;
    }

    /**
     * Its constructor is private, so FACTORY is the only instance, and newInstance reaches create
     * through it.
     */
    public static final class Factory {

        @NotNull
        public final BannerSliderFragment create(@NotNull EventImage eventImage) {
            BannerSliderFragment bannerSliderFragment = new BannerSliderFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("13", eventImage);
            bannerSliderFragment.setArguments(bundle);
            return bannerSliderFragment;
        }

        private Factory() { }
    }

    public static final BannerSliderFragment newInstance(@NotNull EventImage eventImage) {
        return FACTORY.create(eventImage);
    }

    public static final Factory FACTORY = new Factory();
}
