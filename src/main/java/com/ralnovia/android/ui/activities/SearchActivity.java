/*
 * Provides a search screen whose picked result goes back to the screen that started it. Text of
 * two or more characters clears the list and sends the cleaned query to the view model. Results
 * come back through LiveData, and the list or an empty-state panel is shown to match. Tapping a
 * result returns it as an extra under "13" and finishes the screen. onCreate must run
 * setupRecycler and observeResults before any typing, because the text watcher, onDestroy and back
 * handling all rely on searchAdapter, searchViewModel and searchEditText being set.
 */
package com.ralnovia.android.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.model.SearchModel;
import app.viewmodel.CountryViewModel;
import app.adapter.SearchAdapter;
import lib.common.base.activity.BaseActivity;
import app.events.EventAdapter;
import app.network.NullChecks;

import com.ralnovia.android.R;
import com.ralnovia.android.utils.UiHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class SearchActivity extends BaseActivity {

    private SearchAdapter searchAdapter;
    private CountryViewModel searchViewModel;
    private EditText searchEditText;
    /**
     * The helper is built on the first getHelper call, not when the activity object is created.
     */
    private final Lazy<UiHelper> helperLazy = LazyKt.lazy(() -> new UiHelper(this));

    /**
     * Passed to the adapter, which calls onEvent with the tapped item. The cast assumes that item
     * is always a SearchModel.
     */
    private final EventAdapter resultListener = new EventAdapter() {
        @Override
        public void onEvent(Object item) {
            SearchModel searchModel = (SearchModel) item;
            setResult(Activity.RESULT_OK, new Intent().putExtra("13", searchModel));
            finish();
        }
    };

    private UiHelper getHelper() {
        return helperLazy.getValue();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_place);
        initialize();
        setupSearchField();
        setupBackButton();
        setupRecycler();
        observeResults();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelLoading();
    }

    @Override
    public void setupSearchField() {
        AppCompatImageView imageViewClear = findViewById(R.id.id_image_clear);
        EditText editText = findViewById(R.id.id_edit_search);
        searchEditText = editText;
        if (editText != null) {
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Clears any progress left from an earlier query before deciding what to do
                    // with the new text.
                    getHelper().hideProgress();
                    // A query needs at least two characters: "a" cancels loading and shows the
                    // empty state, while "ab" clears the list and starts a search.
                    if (s.length() > 1) {
                        Objects.requireNonNull(searchAdapter).clear();
                        searchFor(getHelper().cleanString(s.toString()));
                        imageViewClear.setVisibility(View.VISIBLE);
                    } else {
                        cancelLoading();
                        showEmptyState(true);
                        imageViewClear.setVisibility(View.GONE);
                    }
                }
            });
        }
        // Setting empty text goes back through afterTextChanged with length 0, which cancels
        // loading, shows the empty state and hides this icon again.
        imageViewClear.setOnClickListener(view -> {
            if (searchEditText != null) {
                searchEditText.setText("");
            }
        });
    }

    @Override
    public void setupRecycler() {
        searchAdapter = new SearchAdapter(resultListener);
        getHelper().getRecyclerView().setAdapter(searchAdapter);
    }

    @Override
    public void observeResults() {
        // Creates or reuses the activity's CountryViewModel, which the watcher, cancelLoading and
        // searchFor all read.
        searchViewModel = new ViewModelProvider(this).get(CountryViewModel.class);
        // The observer is tied to this activity's lifecycle, so results arriving after destruction
        // are not delivered.
        Objects.requireNonNull(searchViewModel).getResults().observe(this, new Observer<List<SearchModel>>() {
            @Override
            public void onChanged(List<SearchModel> t) {
                showEmptyState(NullChecks.isEmptyCollection(t));
                // Copies the list before handing it to the adapter, so the adapter never holds the
                // LiveData's own list. A null list passes the empty check above but throws here.
                Objects.requireNonNull(searchAdapter).setItems(new ArrayList<>(Objects.requireNonNull(t)));
            }
        });
    }

    @Override
    public void setupBackButton() {
        findViewById(R.id.id_image_back).setOnClickListener(view -> onBackPressed());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Hides the keyboard on every touch anywhere, before the touch is handled as usual.
        getHelper().hideKeyboard();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // With "ab" typed, the first back press only clears the field and the second one closes
        // the screen.
        if (Objects.requireNonNull(searchEditText).getText().toString().isEmpty()) super.onBackPressed();
        else Objects.requireNonNull(searchEditText).setText("");
    }

    @Override
    public void cancelLoading() {
        // Throws if observeResults has not yet assigned the view model.
        Objects.requireNonNull(searchViewModel).clear();
    }

    @Override
    public void showEmptyState(boolean isEmpty) {
        getHelper().hideProgress();
        // The results list and the empty panel are always shown in opposite states.
        findViewById(R.id.id_recycler_view).setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        findViewById(R.id.id_linear_inbox_empty).setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        if (isEmpty) {
            TextView textView = findViewById(R.id.id_text_inbox_description);
            textView.setVisibility(View.VISIBLE);
            // Non-empty text means the search found nothing, so the image and a message quoting
            // the query appear. Empty text shows the default prompt without the image.
            if (Objects.requireNonNull(searchEditText).getText().length() > 0) {
                findViewById(R.id.id_image_inbox).setVisibility(View.VISIBLE);
                textView.setText("There is No Result found by '" + Objects.requireNonNull(searchEditText).getText().toString() + "' Keyword.");
            } else {
                findViewById(R.id.id_image_inbox).setVisibility(View.GONE);
                textView.setText(R.string.string_message_inbox_empty_search);
            }
        }
    }

    private void searchFor(String query) {
        // The progress shown here is hidden by showEmptyState when results arrive, or by the next
        // text change.
        getHelper().showProgress();
        Objects.requireNonNull(searchViewModel).search(query);
    }
}
