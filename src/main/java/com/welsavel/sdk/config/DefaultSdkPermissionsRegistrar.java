/*
 * Backs the abstract registrar with Android checks: grant status comes from
 * ContextCompat.checkSelfPermission, the requested mark is a boolean stored under the permission's
 * name in a SharedPreferences file, and rationale comes from ActivityCompat against the SDK's
 * current activity. Marking and resetting write true or false under that key.
 */
package com.welsavel.sdk.config;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.persistence.SdkPrefsAdapterImpl;

/**
 * SDK permission registrar for handling:
 * 1. Permissions needed by the SDK that may determine specific features to be enabled
 * 2. Rejected permissions
 * 3. Permissions where the user requested not to be shown the request again
 */
class DefaultSdkPermissionsRegistrar extends AbsSdkPermissionsRegistrar {
    private final WelsavelSdk sdk;
    private final Context context;
    private SdkPrefsAdapterImpl prefsAdapter;

    DefaultSdkPermissionsRegistrar(final WelsavelSdk sdk) {
        super(sdk.getWantedSdkDangerousPermissions());
        this.sdk = sdk;
        this.context = sdk.getApplicationContext();
        // The file name ends with the environment's toString, so each environment keeps its own
        // requested marks.
        this.prefsAdapter = new SdkPrefsAdapterImpl(this.context, String.format("pref_permissions_registrar_%s", sdk.getEnvironment().toString()));
    }

    @Override
    public boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public boolean hasRequestedPermission(String permission) {
        // A permission that was never marked reads as not requested.
        return prefsAdapter.getSharedPrefs().getBoolean(permission, false);
    }

    @Override
    @SuppressLint("CommitPrefEdits")
    protected void markPermissionAsRequested(final String permission) {
        prefsAdapter.saveSharedPrefs(this.prefsAdapter.edit().putBoolean(permission, true));
    }

    @Override
    @SuppressLint("CommitPrefEdits")
    protected void resetPermissionAsNotRequested(final String permission) {
        prefsAdapter.saveSharedPrefs(this.prefsAdapter.edit().putBoolean(permission, false));
    }

    @Override
    public boolean shouldShowRationale(String permission) {
        // With no current activity, rationale is reported as not needed.
        final Activity activity = sdk.getCurrentActivity();
        if (activity == null) {
            return false;
        }

        // A granted permission never needs rationale, whatever ActivityCompat would return.
        return !hasPermission(permission) && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }
}
