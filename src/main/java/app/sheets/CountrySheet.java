package app.sheets;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralnovia.android.R;
import com.ralnovia.android.utils.ResponseParser;
import com.ralnovia.android.utils.UiHelper;

import core.lib.net.callback.ResponseCallback;
import core.lib.net.queue.RequestQueue;
import lib.android.net.volley.RequestUtils;
import lib.network.request.GetRequest;
import lib.core.base.ui.BaseSheet;
import lib.race.app.callback.selection.SelectionCallback;
import lib.race.app.callback.selection.SelectionListener;
import app.model.RankedItem;
import app.adapter.CountryAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Country fetcher that shows the recycler view of the countries
 * that are fetched from the server, the sheet is dismissed
 * if the countries fail to load
 */

public class CountrySheet extends BaseSheet {

    /**
     * Will hold all the loaded countries
     */
    private ArrayList<RankedItem> countries = new ArrayList<>();

    /**
     * Will hold the text for filtering
     */
    private String searchText = "";

    @Nullable
    private SelectionCallback listener;

    /**
     * Http client for starting up and cancelling
     */
    private GetRequest client;

    /**
     * Field for filtering the recycler view
     */
    private EditText searchField;

    /**
     * Adapter that hold country data
     */
    private CountryAdapter adapter;

    /**
     * Helper that handles UI requirements
     */
    private UiHelper loader = null;

    {
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogTheme);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sheet_country_code, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loader = new UiHelper(view, getActivity());
        setUp(view);
    }

    /**
     * set up the view with it's required initialisation
     *
     * @param view view to set up
     */
    @SuppressLint("SetTextI18n")
    private void setUp(@NonNull final View view) {
        loader.setView(view);

        // configure the recycler view for countries
        RecyclerView countriesHolder = view.findViewById(R.id.id_recycler_view);
        countriesHolder.setLayoutManager(new LinearLayoutManager(getContext()));
        // The sheet is dismissed before the listener is told about the selection.
        countriesHolder.setAdapter(adapter = new CountryAdapter(countries, new SelectionListener() {
            @Override
            public void onSelected(RankedItem modelCountry) {
                super.onSelected(modelCountry);
                dismiss();
                if (listener != null) {
                    listener.onSelected(modelCountry);
                }
            }
        }));

        searchField = view.findViewById(R.id.id_edit_search);
        // One list per view, cleared on every change and handed to the adapter again.
        final ArrayList<RankedItem> filteredCountries = new ArrayList<>();

        // configure search field, that updates the list and adapter
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // do nothing
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Empty text restores the full list and hides the clear icon.
                if (TextUtils.isEmpty(charSequence)) {
                    adapter.updateCountries(countries);
                    view.findViewById(R.id.id_image_clear).setVisibility(View.GONE);
                } else {
                    view.findViewById(R.id.id_image_clear).setVisibility(View.VISIBLE);
                    filteredCountries.clear();

                    for (RankedItem country : countries) {
                        // Case-insensitive substring match on the name, so "an" matches any name
                        // containing "An" or "an".
                        if (country.getName().toLowerCase().contains(charSequence.toString().toLowerCase())) {
                            filteredCountries.add(country);
                        }
                    }

                    adapter.updateCountries(filteredCountries);
                }

                // Kept so a recreated view gets its last search text back.
                searchText = charSequence.toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // do nothing
            }
        });
        // Set after the watcher is attached, so restored text filters the list straight away.
        searchField.setText(searchText);

        // handle focus functionality
        searchField.setOnFocusChangeListener((v, hasFocus) ->
                view.findViewById(R.id.id_view_keyboard).setVisibility(hasFocus ? View.VISIBLE : View.GONE));

        view.findViewById(R.id.id_image_back).setOnClickListener(this::handleBack);

        view.findViewById(R.id.id_image_clear).setOnClickListener(this::clearSearch);

        // The list lives in this instance across view recreation, so it is fetched only while it
        // is empty. A reply in which every entry was skipped triggers a new fetch the next time.
        if (countries.isEmpty()) {
            fetchCountries();
        } else {
            adapter.replaceCountries(countries);
        }
    }

    /**
     * Back button listener, it either clear the search text
     * or dismiss dialog if search text is already empty
     *
     * @param view view click event
     */
    private void handleBack(View view) {
        // The first back press clears the search. A back press with empty search dismisses the
        // sheet.
        if (!TextUtils.isEmpty(searchField.getText())) {
            searchField.setText("");
            searchText = "";
        } else {
            dismiss();
        }
    }

    /**
     * Search clear listener, cleans the search text
     *
     * @param view view click
     */
    private void clearSearch(View view) {
        searchField.setText("");
    }

    /**
     * populate the countries list from the response
     * if all the required fields are not present country will be ignored.
     *
     * @param array fetched response for the countries
     */
    private void parseCountries(ArrayList<RankedItem> countries, JSONArray array) {
        JSONObject object;

        if (array != null) {
            try {
                for (int i = 0; i < array.length(); i++) {
                    object = array.getJSONObject(i);

                    // An entry missing any of these four fields is skipped and never shown.
                    if (!ResponseParser.getInstanceSynchronized().hasValue(object, "longName")
                            || !ResponseParser.getInstanceSynchronized().hasValue(object, "countryCode")
                            || !ResponseParser.getInstanceSynchronized().hasValue(object, "shortName")
                            || !ResponseParser.getInstanceSynchronized().hasValue(object, "flag")) {
                        continue;
                    }

                    countries.add(new RankedItem(
                            object.getString("longName"),
                            object.getInt("countryCode"),
                            object.getString("shortName"),
                            object.getString("flag")));
                }

                // A JSONException stops parsing at that entry. Entries added before it stay in the
                // list and are shown by replaceCountries in onSuccess.
                adapter.updateCountries(countries);
            } catch (JSONException e) {
                // ignore countries or fail to load countries
            }
        }
    }

    /**
     * fetch the available countries from server
     * if failed to load countries it will dismiss the dialog
     */
    private void fetchCountries() {
        // Search stays disabled during the fetch. It is re-enabled only on success, because an
        // error dismisses the sheet.
        searchField.setEnabled(false);
        loader.showProgress();

        client = new GetRequest(
                "https://api.app.example/api/user/country/get", new ResponseCallback() {
            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
                loader.hideProgress();
                dismiss();
            }

            @Override
            public void onSuccess(Object data, String message) {
                super.onSuccess(data, message);
                searchField.setEnabled(true);
                // The reply is expected to be a JSON array. A null array adds nothing.
                parseCountries(countries, (JSONArray) data);
                adapter.replaceCountries(countries);
                loader.hideProgress();
            }
        });

        RequestQueue.getInstance().add(client);
    }

    @NonNull
    public CountrySheet setListener(@Nullable SelectionCallback listener) {
        this.listener = listener;
        // Returns this sheet so it can be chained right after construction.
        return this;
    }

    /**
     * Cancels the pending request and drops the list and the listener.
     */
    public void release() {
        RequestUtils.cancel(client);

        if (countries != null) {
            countries.clear();
        }

        countries = null;
        listener = null;
    }

    public void show(FragmentManager fragmentManager) {
        show(fragmentManager, getTag());
    }

    /**
     * Closes the sheet when it is shown; a sheet never shown is left alone. Unlike release, the
     * list and the listener stay.
     */
    public void close() {
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }
}
