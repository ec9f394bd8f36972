/*
 * Stores key-value pairs in a private SharedPreferences file named by the caller. Every method is
 * synchronized on the instance, and each write commits through apply, which updates the in-memory
 * values at once and writes the file in the background.
 */
package it.dralefen.sdk.internal;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

class DralefenKeyValueStorageImpl implements DralefenKeyValueStorage {

    private final SharedPreferences preferences;

    DralefenKeyValueStorageImpl(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Opens the same file as the two-argument constructor.
     */
    DralefenKeyValueStorageImpl(Context context, String name, boolean flag) {
        this(context, name);
    }

    @Override
    public synchronized boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    @Override
    public synchronized void putBoolean(String key, boolean value) {
        // Each write uses a new editor. apply returns without waiting for the disk write, so a
        // following get on this instance already sees the value.
        preferences.edit().putBoolean(key, value).apply();
    }

    @Override
    public synchronized int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    @Override
    public synchronized void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    @Nullable
    @Override
    public synchronized String getString(String key, @Nullable String defValue) {
        return preferences.getString(key, defValue);
    }

    @Override
    public synchronized void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    @Override
    public synchronized boolean contains(String key) {
        return preferences.contains(key);
    }

    @Override
    public synchronized void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
