/*
 * Wraps one private SharedPreferences file holding first-run, push token, language and app id
 * settings, exposed as a single instance built when the class loads. Writes go through apply, so
 * they are visible in memory at once and reach disk in the background. Missing keys read as
 * first_time false, language id 1, app id 0 and appId flag false.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralnovia.android.utils.MyApplication;

import kotlin.jvm.internal.Intrinsics;

public final class PrefsManager
{
    public static final Companion Companion = new Companion();
    /**
     * Both fields point to the same Companion object.
     */
    public static final Companion companion = Companion;

    private static final PrefsManager instance;
    static
    {
        Context context = MyApplication.Companion.getInstance();
        // Loading this class throws if the application instance is still null.
        Intrinsics.checkNotNull(context);

        instance = new PrefsManager(context);
    }

    private final SharedPreferences prefs;
    private SharedPreferences.Editor editor;


    public static PrefsManager getInstance()
    {
        return instance;
    }


    private PrefsManager(Context context)
    {
        // Only this app can read the file.
        prefs = context.getSharedPreferences(
                "tc_virtual_marshal_temp",
                Context.MODE_PRIVATE
        );
    }


    public final boolean isFirstTime()
    {
        return prefs.getBoolean("first_time", false);
    }


    public final void saveFcmToken(String token)
    {
        editor = prefs.edit();
        if (editor != null)
            editor.putString("fcm", token);
        // Each newly saved token is stored as not yet sent.
        if (editor != null)
            editor.putBoolean("fcm_sent", false);

        if (editor != null)
            editor.apply();
    }


    public final int getLanguageId()
    {
        return prefs.getInt("shared_language_id", 1);
    }


    public final boolean hasAppId()
    {
        // This flag is written only by markAppIdSet; saveAppId uses a different key, so hasAppId
        // stays false until markAppIdSet runs.
        return prefs.getBoolean("appId", false);
    }


    public final void saveLanguage(String language, int languageId)
    {
        editor = prefs.edit();
        if (editor != null)
            editor.putString("shared_language", language);
        if (editor != null)
            editor.putInt("shared_language_id", languageId);

        if (editor != null)
            editor.apply();
    }



    public final void saveAppId(int appId)
    {
        prefs.edit().putInt("shared_app_id", appId).apply();
    }


    public final void markAppIdSet()
    {
        editor = prefs.edit();
        if (editor != null)
            editor.putBoolean("appId", true);

        if (editor != null)
            editor.apply();
    }


    public final void setFirstTime(boolean flag)
    {
        prefs.edit().putBoolean("first_time", flag).apply();
    }


    public final int getAppId()
    {
        return prefs.getInt("shared_app_id", 0);
    }



    public final static class Companion
    {
        private Companion()
        {
        }

        public final synchronized PrefsManager getInstance()
        {
            return PrefsManager.getInstance();
        }
    }
}
