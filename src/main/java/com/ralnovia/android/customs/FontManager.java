/*
 * Picks the typeface for the custom widgets from the stored language id. resolveFontPath returns
 * null for every id, so loadTypeface returns null and no asset is opened.
 */
package com.ralnovia.android.customs;

import android.content.Context;
import android.graphics.Typeface;

import app.prefs.PrefsManager;

public final class FontManager {
    public static final FontManager INSTANCE = new FontManager();
    private FontManager() {
    }

    // No asset font is mapped for any setting, so the default typeface is kept.
    private String resolveFontPath(int languageId) {
        return null;
    }

    public static Typeface loadTypeface(Context context) {
        // The path is resolved twice, once for the null check and once for createFromAsset, so
        // both calls must give the same result for the same language id.
        return INSTANCE.resolveFontPath(PrefsManager.companion.getInstance().getLanguageId())
                != null
                ? Typeface.createFromAsset(
                context.getAssets(),
                INSTANCE.resolveFontPath(PrefsManager.companion.getInstance().getLanguageId()))
                : null;
    }

}
