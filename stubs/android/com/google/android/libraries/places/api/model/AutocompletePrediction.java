// Stand-in for the Places SDK class com.google.android.libraries.places.api.model.AutocompletePrediction (it can't run here).
// The styled texts carry the given style over each part that matches the query, ignoring case.
package com.google.android.libraries.places.api.model;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

import java.util.Locale;

public final class AutocompletePrediction {
    private final String placeId;
    private final String primaryText;
    private final String secondaryText;
    private final String query;

    /**
     * The Places SDK's AutocompletePrediction is abstract and is made through
     * AutocompletePrediction.builder. This public constructor, which also takes the query, exists
     * only in the stub.
     */
    public AutocompletePrediction(String placeId, String primaryText, String secondaryText, String query) {
        this.placeId = placeId;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.query = query;
    }

    public String getPlaceId() {
        return placeId;
    }

    public SpannableString getPrimaryText(CharacterStyle matchStyle) {
        return styled(primaryText, matchStyle);
    }

    public SpannableString getSecondaryText(CharacterStyle matchStyle) {
        return styled(secondaryText, matchStyle);
    }

    private SpannableString styled(String text, CharacterStyle matchStyle) {
        SpannableString result = new SpannableString(text);
        if (matchStyle == null || query == null || query.isEmpty()) {
            return result;
        }
        String lowerText = text.toLowerCase(Locale.ROOT);
        String lowerQuery = query.toLowerCase(Locale.ROOT);
        int start = lowerText.indexOf(lowerQuery);
        while (start >= 0) {
            result.setSpan(CharacterStyle.wrap(matchStyle), start, start + lowerQuery.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = lowerText.indexOf(lowerQuery, start + lowerQuery.length());
        }
        return result;
    }

    @Override
    public String toString() {
        return "AutocompletePrediction{" + placeId + ": " + primaryText + ", " + secondaryText + "}";
    }
}
