package com.welsavel.sdk.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import com.welsavel.sdk.SdkFeature;

/**
 * A private SharedPreferences file, named by the caller or after a feature's identifier.
 */
public class SdkPrefsAdapterImpl implements SdkPrefsAdapter {
    private final Context context;
    private final String name;

    public SdkPrefsAdapterImpl(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    /**
     * Uses the file "welsavel_sdk_" + the feature's identifier; the feature's context must be set.
     */
    public SdkPrefsAdapterImpl(SdkFeature<?> feature) {
        this(feature.getContext(), "welsavel_sdk_" + feature.getIdentifier());
    }

    @Override
    public SharedPreferences getSharedPrefs() {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Override
    public SharedPreferences.Editor edit() {
        return getSharedPrefs().edit();
    }

    @Override
    public void saveSharedPrefs(SharedPreferences.Editor editor) {
        editor.apply();
    }
}
