/*
 * Stores one value of type T as a single string entry in shared preferences, under the key given
 * at construction. The converter turns the object into a string on save and back into an object on
 * load. The same key is used by all three operations.
 */
package com.welsavel.sdk.persistence;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

/**
 * Helper class to make it easy to convert an object to preferences.
 */
public class SdkDataToPrefsBinder<T> implements SdkPersistenceAdapter<T> {

    private final SdkPrefsAdapter prefs;
    private final SdkDataInflater<T> converter;
    private final String key;

    public SdkDataToPrefsBinder(final SdkPrefsAdapter prefs,
                                final SdkDataInflater<T> converter,
                                final String key) {
        this.prefs = prefs;
        this.converter = converter;
        this.key = key;
    }

    @Override
    public T load() {
        SharedPreferences sharedPrefs = prefs.getSharedPrefs();
        // A missing key passes null to the converter, so what an absent entry loads as is up to
        // the converter.
        return converter.inflate(sharedPrefs.getString(key, null));
    }

    @SuppressLint("CommitPrefEdits")
    @Override
    public void save(T object) {
        // The edit is handed to the prefs adapter to commit rather than committed here, which is
        // why the lint warning about an uncommitted editor is suppressed.
        prefs.saveSharedPrefs(prefs.edit().putString(key, converter.deflate(object)));
    }

    @Override
    public void clear() {
        // Commits synchronously, so the key is gone when this returns.
        prefs.edit().remove(key).commit();
    }
}
