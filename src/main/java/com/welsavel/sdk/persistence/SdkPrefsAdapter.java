package com.welsavel.sdk.persistence;

import android.content.SharedPreferences;

/**
 * One SharedPreferences file of the SDK.
 */
public interface SdkPrefsAdapter {
    SharedPreferences getSharedPrefs();

    SharedPreferences.Editor edit();

    /**
     * Writes the editor's changes.
     */
    void saveSharedPrefs(SharedPreferences.Editor editor);
}
