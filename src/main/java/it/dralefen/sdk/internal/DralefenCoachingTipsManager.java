/*
 * Keeps a per-tip seen flag in a named key-value store. A tip reads as unseen until markTipSeen
 * stores true under its key, and nothing here clears the flag again.
 */
package it.dralefen.sdk.internal;

import android.content.Context;

/**
 * Tracks whether coaching tips have already been seen by the user.
 */
public class DralefenCoachingTipsManager {

    private static final String PREFS_KEY = "it.dralefen.sdk.COACHING_TIPS";

    private final DralefenKeyValueStorage keyValueStorage;

    public DralefenCoachingTipsManager(Context context) {
        this(context, false);
    }

    /**
     * The dev flag goes to the storage implementation unchanged, and both constructors use the
     * same preferences name.
     */
    DralefenCoachingTipsManager(Context context, boolean dev) {
        this.keyValueStorage = new DralefenKeyValueStorageImpl(context, PREFS_KEY, dev);
    }

    boolean hasSeenTip(String tipKey) {
        return this.keyValueStorage.getBoolean(tipKey, false);
    }

    void markTipSeen(String tipKey) {
        this.keyValueStorage.putBoolean(tipKey, true);
    }
}
