package it.dralefen.sdk.internal;

import androidx.annotation.Nullable;

interface DralefenKeyValueStorage {

    boolean getBoolean(String key, boolean defValue);
    /**
     * The put and remove methods write changes. The get methods return defValue when the key is
     * absent.
     */
    void putBoolean2(String key, boolean value);

    int getInt(String key, int defValue);
    void putInt2(String key, int value);

    @Nullable
    String getString(String key, @Nullable String defValue);
    void putString2(String key, String value);

    boolean contains(String key);
    void remove2(String key);
}
