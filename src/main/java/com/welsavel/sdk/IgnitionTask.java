/*
 * Performs the SDK's startup sequence as an SdkFeature in the background. It sets up the
 * encrypter, initializes the session manager and optionally fetches a session synchronously,
 * initializes config, and blocks until a location is fetched. It then triggers device metrics and
 * an immediate config fetch. Because runIgnition catches every Throwable and always returns true,
 * the listener reports success even when a step fails. After finishing, it retries a failed
 * location fetch. The raw-typed FeatureInitTask hooks delegate to Boolean-typed methods.
 */
package com.welsavel.sdk;

import android.Manifest;

import com.welsavel.sdk.config.ConfigManager;
import com.welsavel.sdk.session.SdkSessionManager;

import java.util.Set;

/**
 * Extends the raw SdkFeature type, so the inherited hooks take Object and are cast to Boolean
 * below.
 */
class IgnitionTask extends SdkFeature {

    /**
     * Both managers are read from the SDK passed to the constructor and are used by the background
     * work and the finish hook.
     */
    private final ConfigManager configManager;
    private final SdkSessionManager sessionManager;

    @Override
    protected Boolean doInBackground() {
        return runIgnition();
    }

    @Override
    protected void onCancelled(Object result) {
        // The cast accepts the null result that a task cancelled before its background step passes
        // in.
        onIgnitionCancelled((Boolean) result);
    }

    @Override
    protected void onPostExecute(Object result) {
        onIgnitionFinished((Boolean) result);
    }

    IgnitionTask(WelsavelSdk welsaVelHook) {
        // setWelsaVelSdk stores the SDK only once and fires onSdkSet on that first call.
        this.setWelsaVelSdk(welsaVelHook);
        this.configManager = welsaVelHook.getConfigManager();
        this.sessionManager = welsaVelHook.getSdkSessionManager();
    }

    @Override
    protected void onDeclareDangerousPermissions(Set permissions) {
        // The base hook runs first; location permissions are then added to the shared set.
        super.onDeclareDangerousPermissions(permissions);
        // Permissions IgnitionTask needs
        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Override
    protected boolean onPreExecute() {
        WelsavelSdk.getLogger().d("WelsavelSdk", "Preparing our ignition background work...");
        // Always true, so this feature is never cancelled at the pre-execute stage.
        return true;
    }

    protected Boolean runIgnition() {
        try {
            runIgnitionWork();
        } catch (Throwable e) {
            WelsavelSdk.getLogger().e("WelsavelSdk", "Caught while performing our ignition background work due to: " + e.getMessage(), e);
        }
        return true;
    }

    void runIgnitionWork() throws Exception {
        WelsavelSdk.getLogger().d("WelsavelSdk", "Starting our ignition background work...");
        // The encrypter is set up before the session and config managers are initialized, and each
        // receives this feature.
        configManager.initSdkEncrypter();
        sessionManager.initialize(this);
        if (configManager.fetchSessionDuringInit()) {
            WelsavelSdk.getLogger().d("WelsavelSdk", "Fetching our current session...");
            // Runs on the background thread and blocks until a session id is available, so the
            // config step after it can rely on the session.
            sessionManager.fetchSessionSyncUnsafe();
            sessionManager.awaitSessionId();
            WelsavelSdk.getLogger().d("WelsavelSdk", "Finished fetching our current session.");
        } else {
            WelsavelSdk.getLogger().d("WelsavelSdk", "Skipping session fetch during initialization.");
        }
        configManager.initialize(this);

        WelsavelSdk.getLogger().d("WelsavelSdk", "Fetching our current location...");
        // The wait ensures metrics and config fetching start only after the location attempt
        // completes.
        configManager.fetchLocation();
        configManager.awaitLocation();
        WelsavelSdk.getLogger().d("WelsavelSdk", "Finished fetching our current location.");

        // Track metrics now that we think we've got a location and session id.
        getSdk().getDeviceMetricsTracker().onSdkInitComplete();

        // Run immediate fetch of all our configs now.
        getSdk().getGpConfigService().fetchNow();
    }

    protected void onIgnitionFinished(Boolean result) {
        // Calls the base hook, which is empty in SdkFeature.
        super.onPostExecute(result);
        WelsavelSdk.getLogger().d("WelsavelSdk", "Finished our ignition background work.");
        WelsavelSdk.getLogger().d("WelsavelSdk", "Attempting to retry failed location fetch (if applicable) after finishing our ignition background work.");
        // The retry runs on the post-execute path, once the background work has ended.
        configManager.retryFailedLocationFetch();
    }

    protected void onIgnitionCancelled(Boolean result) {
        super.onCancelled(result);
        WelsavelSdk.getLogger().d("WelsavelSdk", "Cancelled our ignition background work.");
    }

}
