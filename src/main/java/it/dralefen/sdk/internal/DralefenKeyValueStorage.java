/*
 * Key-value store contract for booleans, ints and strings, with defaults for missing keys,
 * presence checks and removal; DralefenKeyValueStorageImpl backs it with SharedPreferences.
 */
package it.dralefen.sdk.internal;

import androidx.annotation.Nullable;

interface DralefenKeyValueStorage {

    boolean getBoolean(String key, boolean defValue);
    void putBoolean(String key, boolean value);

    int getInt(String key, int defValue);
    void putInt(String key, int value);

    @Nullable
    String getString(String key, @Nullable String defValue);
    void putString(String key, String value);

    boolean contains(String key);
    void remove(String key);
}
