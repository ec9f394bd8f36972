package com.obrito.plugin;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsHelper {

    public static void saveString(String key, String value) {
        // apply() writes to disk in the background, but the in-memory preferences update at once,
        // so an immediate loadString sees the new value.
        editor().putString(key, value).apply();
    }

    public static String loadString(String key, String defaultValue) {
        return getPrefs().getString(key, defaultValue);
    }

    public static SharedPreferences.Editor editor() {
        return getPrefs().edit();
    }

    /**
     * Requires ScriptManager to have an app context. All helpers share this one private preferences
     * file.
     */
    public static SharedPreferences getPrefs() {
        Context context = ScriptManager.getInstance().getAppContext();
        return context.getSharedPreferences("SynchronyPlugIn.Prefs", Context.MODE_PRIVATE);
    }
}
