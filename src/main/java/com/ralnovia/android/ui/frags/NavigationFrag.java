/*
 * Fills a navigation drawer that shows the signed-in user and routes its menu rows. onViewCreated
 * points all thirteen rows at onClick. onResume fills in the name, number and photo from the
 * stored session each time the fragment comes back. The host must call setupDrawerToggle with its
 * drawer and toolbar before any configuration change reaches onConfigurationChanged. onClick
 * switches on the view id to open screens, web pages, a share sheet, rating, a popup or a remote
 * logout. The language screen is started with request code 5, and onActivityResult finishes the
 * host and starts the home screen when it returns OK.
 */
package com.ralnovia.android.ui.frags;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import app.resources.ResourceIds;
import app.prefs.AppPrefs;
import app.common.core.base.BaseFragment;
import app.events.EventAdapter;
import app.ui.ExternalIntentHelper;
import app.ui.GlideImageLoader;
import app.ui.PopupHelper;

import com.ralnovia.android.R;
import com.ralnovia.android.customs.CustomTextView;
import com.ralnovia.android.ui.activities.AccessAccountActivity;
import com.ralnovia.android.ui.activities.FeedbackActivity;
import com.ralnovia.android.ui.activities.HomeActivity;
import com.ralnovia.android.ui.activities.InformationActivity;
import com.ralnovia.android.ui.activities.LanguageActivity;
import com.ralnovia.android.ui.activities.MapViewActivity;
import com.ralnovia.android.ui.activities.ResultActivity;
import com.ralnovia.android.utils.SessionManager;
import com.ralnovia.android.utils.ShareHelper;
import com.ralnovia.android.utils.UiHelper;

import java.util.HashMap;
import java.util.Objects;

import tk.jamun.elements.circularimageview.CircularImageView;

/**
 * A simple {@link Fragment} subclass.
 */
public final class NavigationFrag extends BaseFragment implements View.OnClickListener {

    /**
     * Set only by setupDrawerToggle and read on configuration changes and in the posted sync.
     */
    private ActionBarDrawerToggle drawerToggle;

    public NavigationFrag() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.frag_navigation, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners are attached here because findCachedView needs getView, which is only set once
        // onCreateView has returned.
        setClickListeners();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinding on every resume shows changes made to the stored session while another screen
        // was in front.
        bindUserInfo();
    }

    public void setClickListeners() {
        // Each of these rows is handled by this fragment's onClick, which tells them apart by view
        // id.
        findCachedView(ResourceIds.id_parent_button_create_event).setOnClickListener(this);
        findCachedView(ResourceIds.id_parent_button_profile).setOnClickListener(this);
        findCachedView(ResourceIds.id_parent_button_near).setOnClickListener(this);
        findCachedView(ResourceIds.id_linear_change_language).setOnClickListener(this);
        findCachedView(ResourceIds.id_parent_button_results).setOnClickListener(this);
        findCachedView(ResourceIds.id_parent_button_profile_edit).setOnClickListener(this);
        findCachedView(ResourceIds.id_parent_button_feedback).setOnClickListener(this);
        findCachedView(ResourceIds.id_parent_button_privacy).setOnClickListener(this);
        findCachedView(ResourceIds.id_parent_button_terms).setOnClickListener(this);
        findCachedView(ResourceIds.id_parent_button_logout).setOnClickListener(this);
        findCachedView(ResourceIds.id_parent_button_rate).setOnClickListener(this);
        findCachedView(ResourceIds.id_parent_button_location).setOnClickListener(this);
        findCachedView(ResourceIds.id_parent_button_share).setOnClickListener(this);
    }

    public void bindUserInfo() {
        CustomTextView textViewName = (CustomTextView) findCachedView(ResourceIds.id_text_name);
        textViewName.setText(AppPrefs.AppSession.getSession().getName());

        CustomTextView textViewNumber = (CustomTextView) findCachedView(ResourceIds.id_text_number);
        textViewNumber.setText(AppPrefs.AppSession.getSession().getMobileNumber());

        // Loads the session's photo into the circular image, using the default user drawable as
        // the placeholder.
        GlideImageLoader.loadImage(Objects.requireNonNull(getContext()), AppPrefs.AppSession.getSession().getImagePath(),
                (CircularImageView) findCachedView(ResourceIds.id_image), R.drawable.image_vd_user_default);
    }

    public final void  setupDrawerToggle(@NonNull DrawerLayout drawerLayout, @Nullable Toolbar toolbar) {
        // In the AndroidX toggle the two string resources are the accessibility descriptions for
        // the open and close actions.
        this.drawerToggle =
                new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.drawer_open,
                        R.string.drawer_close) {

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                super.onDrawerClosed(drawerView);
                Activity activity = getActivity();
                // Asks the host to rebuild its options menu so it matches the new drawer state.
                // The null check covers a fragment that is no longer attached.
                if (activity != null) activity.invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                super.onDrawerOpened(drawerView);
                Activity activity = getActivity();
                if (activity != null) activity.invalidateOptionsMenu();
            }
        };
        drawerLayout.addDrawerListener(Objects.requireNonNull(drawerToggle));
        // syncState is posted so it runs after the drawer has been laid out and the indicator
        // matches the drawer's restored open or closed state.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                if (drawerToggle != null) drawerToggle.syncState();
            }
        });
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps the toggle's indicator correct after changes such as rotation. It throws if
        // setupDrawerToggle was never called.
        Objects.requireNonNull(drawerToggle).onConfigurationChanged(newConfig);
    }

    @Override
    public void onClick(View v) {
        // Ids not listed in the switch fall through and do nothing.
        int id = v.getId();
        switch (id) {
            case R.id.id_parent_button_results: {
                startActivity(new Intent(getContext(), ResultActivity.class));
                break;
            }
            case R.id.id_parent_button_create_event: {
                // Opens the organizer registration page in an external handler, passing the
                // session email as a query parameter.
                ExternalIntentHelper externalIntentHelper = new ExternalIntentHelper(requireActivity());
                // The email is URL-encoded into the query parameter. For example, "a+b@x.example"
                // becomes "a%2Bb%40x.example", so the '+' survives.
                externalIntentHelper.openUrl("https://organizer.trailpacer.example/register/REGISTRATION_TOKEN?email=" + Uri.encode(AppPrefs.AppSession.getSession().getEmail()));
                break;
            }
            case R.id.id_parent_button_profile:
            // Both profile rows open the same screen with the extra "14" set to true.
            case R.id.id_parent_button_profile_edit: {
                startActivity(new Intent(getContext(), InformationActivity.class).putExtra("14", true));
                break;
            }
            case R.id.id_parent_button_near: {
                startActivity(new Intent(getContext(), MapViewActivity.class));
                break;
            }
            case R.id.id_linear_change_language: {
                // Request code 5 is matched by the second branch of onActivityResult.
                startActivityForResult(new Intent(getContext(), LanguageActivity.class), 5);
                break;
            }
            case R.id.id_parent_button_share: {
                ShareHelper shareHelper = new ShareHelper(requireActivity());
                // Shares the helper's app share text with the app name passed alongside it.
                new ExternalIntentHelper(requireActivity()).shareText(shareHelper.getAppShareText(),
                        shareHelper.getAppName());
                break;
            }
            case R.id.id_parent_button_rate: {
                new ExternalIntentHelper(requireActivity()).rateApp();
                break;
            }
            case R.id.id_parent_button_feedback: {
                startActivity(new Intent(getContext(), FeedbackActivity.class).putExtra("14",
                        1));
                break;
            }
            case R.id.id_parent_button_privacy: {
                new ExternalIntentHelper(requireActivity()).openUrl("https://trailpacer.example/us/important/privacy-policy");
                break;
            }
            case R.id.id_parent_button_terms: {
                new ExternalIntentHelper(requireActivity()).openUrl("https://trailpacer.example/us/important/terms-conditions");
                break;
            }
            case R.id.id_parent_button_location: {
                // Shows a fixed English explanation of why location is collected, including when
                // the app is in the background.
                new PopupHelper().show("Location Permission Policy",
                        "-> Trail Pacer app collects location information to enable competition participation even when the app is in background or not in use.\n\n-> We use your location based data like latitude longitude speed so that we can track you during the event.",
                        requireContext());
                break;
            }
            case R.id.id_parent_button_logout: {
                // Shows progress over this fragment's view while logout runs. The success and
                // error callbacks both hide it.
                UiHelper uiHelper = new UiHelper(requireView(), requireActivity());
                uiHelper.showProgress();
                SessionManager sessionManager = new SessionManager();
                sessionManager.logoutRemote(requireActivity(), new EventAdapter() {
                    @Override
                    public void onEvent(Object data) {
                        super.onEvent(data);
                        uiHelper.hideProgress();
                    }

                    @Override
                    public void onNamedEvent(@NonNull Object data, @NonNull String error) {
                        uiHelper.hideProgress();
                    }
                });
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with request code 1 or 5 has any effect. With code 1 the access-account
        // screen is started and then the host finishes.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            if (getActivity() != null)
                getActivity().startActivity(new Intent(getActivity(), AccessAccountActivity.class));
            Objects.requireNonNull(getActivity()).finish();
        } else if (resultCode == Activity.RESULT_OK && requestCode ==
                5) {
            // After a language change returns OK, the host finishes and a fresh HomeActivity is
            // started, so the new language applies from the start.
            Objects.requireNonNull(getActivity()).finish();
            Objects.requireNonNull(getActivity()).startActivity(new Intent(getActivity(), HomeActivity.class));
        }
    }

    /**
     * This per-id view cache and its two methods work the same way as in BannerSliderFragment and
     * are cleared in onDestroyView.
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
                // Returns null when there is no view yet. The listener and binding calls above
                // would then fail, so they must run only while the view exists.
                return null;
            }

            view = root.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }
}
