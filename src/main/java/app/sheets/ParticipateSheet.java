/*
 * Form sheet for adding or updating a crew. show() takes either an existing ParticipatedCrewModel,
 * which puts the sheet in update mode, or null, which starts a fresh model in add mode.
 * onViewCreated then creates the UiHelper, wires the listeners and fills the fields. A spinner
 * sets the crew count from 1 to 4 and reveals up to three extra member rows, and a child
 * CountrySheet sets the country code. Submitting validates the fields, writes them into the model
 * and sends it to RaceRepository.saveRace, reporting to the parent listener on onEvent.
 */
package app.sheets;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.ralnovia.android.R;
import com.ralnovia.android.customs.CustomButton;
import com.ralnovia.android.customs.CustomEditText;
import com.ralnovia.android.customs.CustomTextView;
import com.ralnovia.android.utils.UiHelper;

import io.messages.toast.core.ToastManager;
import app.actions.ActionType;
import app.events.EventAdapter;
import lib.core.base.ui.BaseSheet;
import app.network.NullChecks;
import app.resources.ResourceIds;
import lib.race.app.callback.selection.SelectionListener;
import app.model.ParticipatedCrewModel;
import app.model.RankedItem;
import app.api.RaceRepository;
import app.prefs.AppPrefs;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * <p>
 * Sheet for add or update team details
 */
public final class ParticipateSheet extends BaseSheet {

    /**
     * Replaced by show(); this default instance is only used when the sheet is displayed without
     * it.
     */
    private ParticipatedCrewModel team = new ParticipatedCrewModel();

    /**
     * True when show() received an existing crew; it selects the update texts in bindData and
     * ACTION_UPDATE when saving.
     */
    private boolean updating;

    private UiHelper validator;

    private CountrySheet countryPicker;

    private EventAdapter listener;

    /**
     * Views already looked up, by id
     */
    private HashMap<Integer, View> viewCache;

    {
        setStyle(DialogFragment.STYLE_NORMAL, R.style.BottomSheetDialogTheme);
        // The picker is built once per sheet instance and reused on each click of the country code
        // label.
        countryPicker = new CountrySheet().setListener(new SelectionListener() {
            @Override
            public void onSelected(RankedItem modelCountry) {
                super.onSelected(modelCountry);
                if (NullChecks.isNotNull(modelCountry)) {
                    // The chosen item's rank becomes the crew's country code and is shown with a
                    // plus sign, so a rank of 44 displays as +44.
                    team.setCountryCode(modelCountry.getRank());

                    TextView code = getCachedView(ResourceIds.id_text_country_code);
                    code.setText("+" + modelCountry.getRank());
                }
            }
        });
    }

    /**
     * update the member visibility based on the currently selected count
     */
    private void updateMemberVisibility() {
        // All three rows are hidden first, so lowering the count, for example from 4 to 2, leaves
        // no stale rows visible.
        LinearLayout one = getCachedView(ResourceIds.id_parent_member_one);
        one.setVisibility(View.GONE);

        LinearLayout two = getCachedView(ResourceIds.id_parent_member_two);
        two.setVisibility(View.GONE);

        LinearLayout three = getCachedView(ResourceIds.id_parent_member_three);
        three.setVisibility(View.GONE);

        // The rows are for members beyond the first: a count of 4 shows three rows, 3 shows two, 2
        // shows one, and 1 or any other value shows none.
        switch (team.getCrewCount()) {
            case 4:
                LinearLayout oneFour = getCachedView(ResourceIds.id_parent_member_one);
                oneFour.setVisibility(View.VISIBLE);

                LinearLayout twoFour = getCachedView(ResourceIds.id_parent_member_two);
                twoFour.setVisibility(View.VISIBLE);

                LinearLayout threeFour = getCachedView(ResourceIds.id_parent_member_three);
                threeFour.setVisibility(View.VISIBLE);
                break;
            case 3:
                LinearLayout oneThree = getCachedView(ResourceIds.id_parent_member_one);
                oneThree.setVisibility(View.VISIBLE);

                LinearLayout twoThree = getCachedView(ResourceIds.id_parent_member_two);
                twoThree.setVisibility(View.VISIBLE);
                break;
            case 2:
                LinearLayout oneTwo = getCachedView(ResourceIds.id_parent_member_one);
                oneTwo.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * validate all the user inputs and fill the participate model
     *
     * @return false if requirements are not meet else true
     */
    private boolean validateAndFill() {
        // The validator returns true when a field fails, so the method returns false at the first
        // failing field; the crew name needs at least two characters.
        if (validator.validateMinLength(getCachedView(ResourceIds.id_edit_crew),
                2, getView().findViewById(R.id.id_text_error_name))) {
            return false;
        }

        // The number is checked against the country code currently on the model.
        if (validator.validateNumber(getCachedView(ResourceIds.id_edit_number), team.getCountryCode(),
                getView().findViewById(R.id.id_text_error_number))) {
            return false;
        }

        StringBuilder builder = new StringBuilder();
        // The member list always starts with the session user's name, and the typed member names
        // follow it, separated by commas.
        builder.append(AppPrefs.AppSession.getAppSession().getName());

        // Rows are validated in order up to the crew count, so a count of 3 yields the session
        // name, member one and member two joined by commas.
        if (team.getCrewCount() > 1) {
            if (validator.validateMinLength(getCachedView(ResourceIds.id_edit_member_one),
                    getResources().getInteger(R.integer.validation_min_name),
                    getView().findViewById(R.id.id_text_error_member_one))) {
                return false;
            } else {
                builder.append(",");
                builder.append(((EditText) getCachedView(ResourceIds.id_edit_member_one)).getText());
            }
        }

        if (team.getCrewCount() > 2) {
            if (validator.validateMinLength(getCachedView(ResourceIds.id_edit_member_two),
                    getResources().getInteger(R.integer.validation_min_name),
                    getView().findViewById(R.id.id_text_error_member_two))) {
                return false;
            } else {
                builder.append(",");
                builder.append(((EditText) getCachedView(ResourceIds.id_edit_member_two)).getText());
            }
        }

        if (team.getCrewCount() > 3) {
            if (validator.validateMinLength(getCachedView(ResourceIds.id_edit_member_three),
                    getResources().getInteger(R.integer.validation_min_name),
                    getView().findViewById(R.id.id_text_error_member_three))) {
                return false;
            } else {
                builder.append(",");
                builder.append(((EditText) getCachedView(ResourceIds.id_edit_member_three)).getText());
            }
        }

        // The model is written only after every check passes, so a failed validation leaves team
        // unchanged.
        team.setCrewName(String.valueOf(((EditText) getCachedView(ResourceIds.id_edit_crew)).getText()));
        team.setMobileNumber(String.valueOf(((EditText) getCachedView(ResourceIds.id_edit_number)).getText()));
        team.setCrewMember(builder.toString());

        return true;
    }

    /**
     * show the sheet
     *
     * @param participate   model for participated crew or null to create a new one
     * @param fragmentManager manager to show up the sheet
     */
    public void show(@Nullable ParticipatedCrewModel participate, @NonNull FragmentManager fragmentManager,
                     @NonNull EventAdapter parentListener) {
        // A null model means adding a new crew; a non-null model is edited in place and saved as
        // an update.
        if (participate == null) {
            updating = false;
            participate = new ParticipatedCrewModel();
        } else {
            updating = true;
        }

        team = participate;
        listener = parentListener;

        // The fields are set before show() because bindData reads updating and team once the view
        // is created.
        show(fragmentManager, getTag());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sheet_participate, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the views of the destroyed tree so that a recreated view is searched afresh.
        clearViews();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The validator must exist before bindListeners, which uses it for the spinner adapter and
        // the loading state; bindData then fills the fields.
        validator = new UiHelper(view, getActivity());
        bindListeners();
        bindData();
    }

    @Override
    public void bindData() {
        super.bindData();

        if (updating) {
            CustomButton submit = getCachedView(ResourceIds.id_button_submit);
            submit.setText(getString(R.string.string_button_name_update_team));

            CustomTextView head = getCachedView(ResourceIds.id_text_title);
            head.setText(getString(R.string.string_label_team_details_update));

            CustomEditText name = getCachedView(ResourceIds.id_edit_crew);
            name.setText(team.getCrewName());

            TextView code = getCachedView(ResourceIds.id_text_country_code);
            code.setText("+" + team.getCountryCode());

            CustomEditText number = getCachedView(ResourceIds.id_edit_number);
            number.setText(team.getMobileNumber());

            // The limit of -1 keeps empty trailing entries, so "A,B," yields three items and the
            // blank third one sets member two's field to empty text.
            List<String> members = Arrays.asList(team.getCrewMember().split(",", -1));

            CustomEditText one, two, three;

            // Index 0 is the session user's name written by validateAndFill and is skipped;
            // indices above 3 have no field and are ignored.
            for (int index = 0; index < members.size(); index++) {
                switch (index) {
                    case 1:
                        one = getCachedView(ResourceIds.id_edit_member_one);
                        one.setText(members.get(index));
                        break;
                    case 2:
                        two = getCachedView(ResourceIds.id_edit_member_two);
                        two.setText(members.get(index));
                        break;
                    case 3:
                        three = getCachedView(ResourceIds.id_edit_member_three);
                        three.setText(members.get(index));
                        break;
                }
            }

            // Runs after filling so that the visible rows match the stored crew count.
            updateMemberVisibility();
        } else {
            // setup the view with session details
            CustomButton submit = getCachedView(ResourceIds.id_button_submit);
            submit.setText(getString(R.string.string_button_name_add_team));

            CustomTextView head = getCachedView(ResourceIds.id_text_title);
            head.setText(getString(R.string.string_label_team_details_add));

            AppPrefs.AppSession holder = AppPrefs.AppSession;

            EditText number = getCachedView(ResourceIds.id_edit_number);
            number.setText(holder.getAppSession().getMobileNumber());

            EditText name = getCachedView(ResourceIds.id_edit_crew);
            name.setText(holder.getAppSession().getName());

            // In add mode the country code comes from the session, so validation and the label use
            // it until the picker changes it.
            team.setCountryCode(holder.getAppSession().getCountryCode());

            TextView code = getCachedView(ResourceIds.id_text_country_code);
            code.setText("+" + team.getCountryCode());
        }
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void bindListeners() {
        super.bindListeners();

        getCachedView(ResourceIds.id_button_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When validation fails, nothing is sent and no loading state is shown.
                if (validateAndFill()) {
                    if (validator != null) {
                        validator.showLoading(getCachedView(ResourceIds.id_button_submit),
                                getView() != null ? getView().findViewById(R.id.id_progress_bar) : null, false);
                    }

                    // The action type follows the mode chosen in show(): ACTION_UPDATE for an
                    // existing crew and ACTION_ADD for a new one.
                    RaceRepository.getInstance().saveRace(team,
                            (updating ? ActionType.ACTION_UPDATE : ActionType.ACTION_ADD), new EventAdapter() {

                                // onEvent reverts the loading state, passes the model and the same
                                // action type to the parent listener, then dismisses the sheet.
                                @Override
                                public void onEvent(Object data) {
                                    super.onEvent(data);
                                    if (validator != null) {
                                        validator.setViewsEnabled(
                                                new View[]{getCachedView(ResourceIds.id_button_submit)},
                                                getView() != null ? getView().findViewById(R.id.id_progress_bar) :
                                                        null, false);
                                    }

                                    if (listener != null) {
                                        listener.onActionEvent(team, updating ?
                                                ActionType.ACTION_UPDATE : ActionType.ACTION_ADD);
                                    }

                                    dismiss();
                                }

                                // onNamedEvent reverts the loading state but keeps the sheet open,
                                // and shows the tag through ToastManager.
                                @Override
                                public void onNamedEvent(Object data, String tag) {
                                    super.onNamedEvent(data, tag);
                                    if (validator != null) {
                                        validator.setViewsEnabled(
                                                new View[]{getCachedView(ResourceIds.id_button_submit)},
                                                getView() != null ? getView().findViewById(R.id.id_progress_bar) :
                                                        null, false);
                                    }

                                    ToastManager.getInstance().show(getActivity(), tag);
                                }
                            });
                }
            }
        });

        getCachedView(ResourceIds.id_text_country_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker is shown through this sheet's child fragment manager, as a child of
                // this sheet.
                countryPicker.show(getChildFragmentManager());
            }
        });

        AppCompatSpinner numberSpinner = getCachedView(ResourceIds.id_spinner_persons);
        // The spinner items 1 to 4 map to crew counts, with index 0 meaning one person.
        numberSpinner.setAdapter(validator != null ? validator.setupSpinner(
                getCachedView(ResourceIds.id_spinner_persons),
                new String[]{"1", "2", "3", "4"}) : null);
        // Selects the entry for the model's current count, so a crew of 3 selects index 2.
        numberSpinner.setSelection(team.getCrewCount() - 1);

        //noinspection ConstantConditions
        numberSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int index, long l) {
                // Index plus one gives the count (for example, index 1 gives 2), and the member
                // rows are refreshed to match.
                team.setCrewCount(index + 1);
                updateMemberVisibility();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // do nothing
            }
        });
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
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        // A null entry, whether absent or stored from a failed lookup, triggers a new search in
        // the current view.
        View view = viewCache.get(id);
        if (view == null) {
            View root = getView();
            if (root == null) {
                // Without a view nothing is cached, so later calls retry once the view exists.
                return null;
            }
            view = root.findViewById(id);
            viewCache.put(id, view);
        }
        return (T) view;
    }
}
