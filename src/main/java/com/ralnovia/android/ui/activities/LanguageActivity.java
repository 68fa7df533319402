/*
 * Shows a spinner whose first row is a hint and whose other rows are the languages in arrayList
 * order, and turns a pick into the app language. A pick saves the option's title and id through
 * PrefsManager, switches the default Locale and the resource configuration to the matching locale,
 * returns RESULT_OK and finishes. The starting row comes from the stored language id unless the
 * caller asks to start on the hint. The selection listener is attached only after a short delay.
 */
package com.ralnovia.android.ui.activities;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.AppCompatSpinner;

import com.ralnovia.android.R;
import com.ralnovia.android.utils.UiHelper;

import app.model.Option;
import app.prefs.PrefsManager;
import lib.common.base.activity.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public final class LanguageActivity extends BaseActivity {
    private HashMap viewCache;
    /**
     * Order here is the spinner order, not id order: German (id 4) comes before French (id 3), so
     * list index i is spinner row i + 1.
     */
    private final ArrayList<Option> arrayList = new ArrayList<>();
    /**
     * Row the spinner starts on, found by positionOf; 0 means the hint.
     */
    private int presetPosition;

    public static final ArrayList getArrayList(LanguageActivity languageActivity) {
        return languageActivity.arrayList;
    }

    /**
     * Maps a language id to a locale: 2 Spanish, 3 French, 4 German, 5 Arabic, 6 Japanese, 7
     * Russian; any other id, including 1, falls back to English.
     */
    private final void applyLocale(int languageId) {
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        Locale locale;
        switch (languageId) {
            case 2:
                locale = new Locale("es");
                break;
            case 3:
                locale = Locale.FRENCH;
                break;
            case 4:
                locale = Locale.GERMAN;
                break;
            case 5:
                locale = new Locale("ar");
                break;
            case 6:
                locale = Locale.JAPANESE;
                break;
            case 7:
                locale = new Locale("ru");
                break;
            default:
                locale = Locale.ENGLISH;
                break;
        }
        // Both the JVM default and the resources' configuration are changed, so later resource
        // lookups and locale-aware formatting follow the choice.
        Locale.setDefault(locale);
        // Configuration.setLocale exists only from API 17; on older versions only the default
        // Locale changes before updateConfiguration runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(locale);
        }
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    @Override
    public void setupViews() {
        super.setupViews();
        this.arrayList.add(new Option(1, "English", "English", false, 8, null));
        this.arrayList.add(new Option(2, "Spanish", "espa\u00f1ol", false, 8, null));
        this.arrayList.add(new Option(4, "German", "Deutsche", false, 8, null));
        this.arrayList.add(new Option(3, "French", "Fran\u00e7ais", false, 8, null));
        this.arrayList.add(new Option(5, "Arabic", "\u0639\u0631\u0628\u0649", false, 8, null));
        this.arrayList.add(new Option(6, "Japanese", "\u65e5\u672c\u8a9e", false, 8, null));
        this.arrayList.add(new Option(7, "Russian", "\u0440\u0443\u0441\u0441\u043a\u0438\u0439", false, 8, null));
        // One slot more than the languages, for the hint at index 0.
        String[] titles = new String[this.arrayList.size() + 1];
        // With extra "14" set, the spinner starts on the hint. Otherwise it starts on the row of the
        // stored language id.
        int languageId = getIntent().getBooleanExtra("14", false) ? 0 : PrefsManager.getInstance().getLanguageId();
        int count = this.arrayList.size() + 1;
        // The first entry is the hint, the rest are the languages
        for (int i = 0; i < count; i++) {
            if (i == 0) {
                titles[i] = getString(R.string.string_edit_hint_select_language);
            } else {
                // Each row is the title followed by the subtitle in brackets, e.g. row 1 reads
                // English (English).
                titles[i] = this.arrayList.get(i - 1).getTitle() + " (" + this.arrayList.get(i - 1).getSubtitle() + ")";
            }
        }
        AppCompatSpinner appCompatSpinner = (AppCompatSpinner) getCachedView(R.id.id_spinner_language);
        UiHelper utils = new UiHelper(this);
        appCompatSpinner.setAdapter(utils.setupWhiteSpinner(appCompatSpinner, titles));
        // Example: a stored id of 3 (French) sits at list index 3, so presetPosition is 4; an id
        // not in the list gives 0.
        presetPosition = positionOf(languageId);
        ((AppCompatSpinner) getCachedView(R.id.id_spinner_language)).setSelection(presetPosition);
        // The listener is attached 90 ms later and passes over the preset row, so the preset
        // selection above never triggers selectLanguage.
        new Handler().postDelayed(new SpinnerListenerTask(), 90L);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_language);
        // Runs after setContentView, since it looks up the spinner in the inflated layout.
        setupViews();
    }

    /** The spinner row of a language id: its index in arrayList after the hint row, or the hint. */
    private int positionOf(int languageId) {
        for (int i = 0; i < this.arrayList.size(); i++) {
            if (this.arrayList.get(i).getItemId() == languageId) {
                return i + 1;
            }
        }
        return 0;
    }

    public View getCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(i);
        if (view == null) {
            view = findViewById(i);
            this.viewCache.put(i, view);
        }
        return view;
    }

    public final void selectLanguage(Option modelLanguage) {
        // Stores the option's title, such as Spanish, with its id; the same id then picks the
        // locale below.
        PrefsManager.getInstance().saveLanguage(modelLanguage.getTitle(), modelLanguage.getItemId());
        applyLocale(modelLanguage.getItemId());
        // LauncherActivity checks only the request code, not this value.
        setResult(RESULT_OK);
        finish();
    }

    private final class SpinnerListenerTask implements Runnable {
        SpinnerListenerTask() {
        }

        @Override
        public final void run() {
            AppCompatSpinner appCompatSpinner = (AppCompatSpinner) getCachedView(R.id.id_spinner_language);
            appCompatSpinner.setOnItemSelectedListener(new LanguageSelectedListener());
        }

        private final class LanguageSelectedListener implements AdapterView.OnItemSelectedListener {
            LanguageSelectedListener() {
            }

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Position 0 is the hint and selects nothing; the preset row is not a pick either.
                if (position != 0 && position != presetPosition) {
                    LanguageActivity languageActivity = LanguageActivity.this;
                    // Subtracts one to step past the hint row back to the list index.
                    Object obj = LanguageActivity.getArrayList(languageActivity).get(position - 1);
                    languageActivity.selectLanguage((Option) obj);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        }
    }
}
