/*
 * Keeps the device advertising identifier in memory and in a private shared-preferences file, so a
 * value written earlier can be read back after the process restarts. Both accessors lock on the
 * instance, so a background writer and other readers see one consistent value.
 */
package it.dralefen.sdk.internal;

import android.content.Context;
import android.content.SharedPreferences;

class AdIdManagerImpl implements AdIdManager {
    private final static String PREFS = "it.dralefen.sdk.AD_ID";
    private final static String KEY_AD_ID = "KEY_AD_ID";
    private SharedPreferences preferences;
    private String adId;

    AdIdManagerImpl(Context context) {
        preferences = context.getSharedPreferences(PREFS,
                Context.MODE_PRIVATE);
    }

    @Override
    public synchronized void setAdId(String adId) {
        this.adId = adId;
        preferences.edit()
                .putString(KEY_AD_ID, adId)
                .apply();
    }

    @Override
    public synchronized String getAdId() {
        // A null cache, as right after construction, falls back to the stored value; if nothing
        // was ever stored the result stays null and the file is read again on the next call.
        if (adId == null) {
            adId = preferences.getString(KEY_AD_ID, null);
        }
        return adId;
    }
}
