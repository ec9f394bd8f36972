/*
 * Drives start-up of the plug-in's SDK. initialize records the client settings, clears stored
 * state when the environment changes, builds a new SDK instance and runs initTask on the SDK's
 * executor. initTask does the blocking setup, retries once after two seconds on failure, and in
 * its finally block marks itself done, dispatches INITIALIZE and passes the outcome to the
 * callback. initInProgress is static, so it gates every instance at once; it is taken with
 * compareAndSet, so overlapping calls return early. setCallback must run before any init, since
 * the task and refresh paths use the managers and callback it stores.
 */
package com.obrito.plugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.security.ProviderInstaller;
import com.welsavel.sdk.WelsavelSdk;
import com.iovation.mobile.android.FraudForceManager;

import java.util.concurrent.atomic.AtomicBoolean;

public final class SypiInitializer {
    static final AtomicBoolean initInProgress = new AtomicBoolean(false);
    private final ScriptManager serviceRegistry;
    private final AtomicBoolean initialized = new AtomicBoolean(false);
    private Context appContext;
    private String clientKey;
    private String clientName;
    /**
     * -1 means no environment. startInit refuses to run while this is -1 or while the key or host
     * is unset.
     */
    private int environmentId = -1;
    private String hostName;
    private String featureToken;
    private WelsavelSdk welsavelSdk;
    private EncryptedIdManager encryptedIdManager;

    private BannerManager bannerManager;
    private OffersManager offersManager;
    private PluginEventDispatcher initCallback;
    private final Runnable initTask = new Runnable() {
        @Override
        public void run() {
            // success stays false if anything escapes. The finally block still reports the outcome
            // even when initialization throws.
            boolean success = false;
            try {
                success = runInitialization();
                if (!success) {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException ignored) {
                    }

                    Logger2.logDebug("", "Sypi Init Failed. Retrying");
                    // The retry discards the SDK from the failed attempt and builds a fresh one
                    // before running again.
                    resetSdk();
                    success = runInitialization();
                }
            } catch (Throwable th) {
                Logger2.logException(th);
            } finally {
                // Stored config is loaded from disk whenever the encrypter reports ready,
                // including after a failed run.
                if (encryptedIdManager.isEncrypterReady()) {
                    PlugInConfig.loadFromDisk();
                }

                // initialized is set even when both attempts failed, so isReady means finished,
                // not succeeded. The success flag only reaches the callback.
                initialized.set(true);
                initInProgress.set(false);
                serviceRegistry.dispatchEvent(PlugInEventListener.PlugInEvent.INITIALIZE);
                initCallback.notifyPluginInitialized(success);
            }
        }
    };
    private final Runnable featureRefreshTask = new Runnable() {
        @Override
        public void run() {
            // The idle check is repeated on the background thread. If banners became busy after
            // refreshFeatures queued this task, the refresh is skipped.
            if (!bannerManager.isIdle()) {
                return;
            }

            bannerManager.fetchBanners();
            offersManager.refreshIfIdle();
            serviceRegistry.dispatchEvent(PlugInEventListener.PlugInEvent.INITIALIZE);
        }
    };

    SypiInitializer(ScriptManager serviceRegistry) {
        if (serviceRegistry == null) {
            throw new IllegalArgumentException();
        }
        this.serviceRegistry = serviceRegistry;
    }

    void setCallback(PluginEventDispatcher callback) {
        initCallback = callback;
        encryptedIdManager = serviceRegistry.getEncryptedIdManager();
        bannerManager = serviceRegistry.getBannerManager();
        offersManager = serviceRegistry.getOffersManager();
    }

    boolean isInitInProgress() {
        return initInProgress.get();
    }

    public boolean isReady() {
        return (initialized.get() && !initInProgress.get());
    }

    void startInit() {
        // Restarts using the stored settings. It does nothing until initialize has recorded a key,
        // a host and an environment.
        if (TextUtils.isEmpty(clientKey) || TextUtils.isEmpty(hostName) || environmentId == -1) {
            return;
        }

        try {
            // compareAndSet lets only one caller through while an init is running. Other callers
            // return without queueing any work.
            if (!initInProgress.compareAndSet(false, true)) {
                return;
            }

            initialized.set(false);
            // A fresh SDK instance is built before the task runs, using the last feature token
            // passed to initialize.
            resetSdk();

            WelsavelSdk.execute(initTask);
        } catch (Throwable th) {
            handleError(th);
        }
    }

    void initialize(final Context context, final int envId, final String cName, final String cKey, final String hostName, final String featureToken) {
        try {
            if (!initInProgress.compareAndSet(false, true)) {
                return;
            }

            String host = "https://".concat((hostName == null ? "sdk.service.example" : hostName));
            // The same key, host and id as before means there is nothing to do. The in-progress
            // flag taken above is given back so later calls are not blocked.
            if (!handleEnvironmentChange(cKey, host, envId)) {
                initInProgress.set(false);
                return;
            }

            initialized.set(false);
            serviceRegistry.stopTimers();

            this.hostName = host;
            this.environmentId = envId;
            this.clientName = cName;
            this.clientKey = cKey;
            // The application context is kept rather than the caller's context, so no activity is
            // held by this object.
            this.appContext = context.getApplicationContext();

            FraudForceManager.getInstance().initialize(appContext);

            this.featureToken = featureToken;

            buildSdk(featureToken);

            WelsavelSdk.execute(initTask);
        } catch (Throwable th) {
            handleError(th);
            // On failure the stored settings are cleared. A repeat call with the same values is
            // then not seen as unchanged, and startInit refuses to run.
            clearEnvironment();
        }
    }

    /*
     *   Returns false if the environment is unchanged;
     *   otherwise clears stored state for the new environment
     */
    private boolean handleEnvironmentChange(String clientKey, String hostName, int environmentId) {
        // All three fields being set means this object has initialized before. The host is
        // compared case-insensitively, while the key is compared exactly.
        if (this.clientKey != null && this.hostName != null && this.environmentId != -1) {
            if (this.clientKey.equals(clientKey) && this.hostName.equalsIgnoreCase(hostName) && this.environmentId == environmentId)
                return false;

            // A different environment wipes all shared preferences. The view, navigation, SDK and
            // config are torn down only if an SDK had been built.
            SharedPrefsHelper.getPrefs().edit().clear().apply();
            if (welsavelSdk != null) {
                serviceRegistry.getView().reset();
                serviceRegistry.getNavigationController().clear();
                releaseSdk();
                PlugInConfig.clearConfig();
            }

            serviceRegistry.dispatchEvent(PlugInEventListener.PlugInEvent.NEW_ENVIRONMENT);
        } else if (serviceRegistry.getAppContext() != null) {
            SharedPreferences prefs = SharedPrefsHelper.getPrefs();
            int prevEnvId = prefs.getInt("sypi.jqdhz.ctid", Integer.MIN_VALUE);
            if (prevEnvId != environmentId) {
                prefs.edit().clear().apply();
            }
        }

        return true;
    }

    private void buildSdk(String featureToken) {
        // Builds from the stored fields, so these must be set before this runs. The token feature
        // is added only for a non-empty token, and encryptedIdManager.init runs after every build.
        WelsavelSdk.Builder builder = new WelsavelSdk.Builder(serviceRegistry.getAppContext());
        builder.hostName(hostName).clientKey(clientKey).clientName(clientName).clientId(environmentId);
        builder.doNotFetchAppConfig();
        builder.addConnectionConfiguration(HttpConfigProvider.getInstance().createConnectionConfig());
        builder.handlePermissionsFlowManually();
        if (!TextUtils.isEmpty(featureToken)) {
            builder.addFeature(new FirebaseTokenFeature(featureToken));
        }
        welsavelSdk = builder.build();

        encryptedIdManager.init();
    }

    private void releaseSdk() {
        if (welsavelSdk != null) {
            // The SDK is unregistered by its environment before the reference is dropped.
            WelsavelSdk.removeInstance(welsavelSdk.getEnvironment());
            welsavelSdk = null;
        }
    }

    private void resetSdk() {
        serviceRegistry.stopTimers();
        releaseSdk();
        buildSdk(featureToken);
    }

    private boolean runInitialization() {
        try {
            // ProviderInstaller updates the device's security provider. A failure there, like any
            // step below, is logged and makes the attempt return false.
            ProviderInstaller.installIfNeeded(serviceRegistry.getAppContext());

            welsavelSdk.blockAndDoLiteInitialization();
            Logger2.logInfo("sypi", "Device id: " + welsavelSdk.getConfigManager().getCredentialData().getDeviceId());

            PlugInConfig.fetchConfig();

            welsavelSdk.initializeFeatures();
            FingerprintHelper.clearFingerprintUserIdIfDisabled();

            SharedPreferences.Editor editor = SharedPrefsHelper.editor();
            // The environment id is saved only after every step above succeeded.
            // handleEnvironmentChange reads it on a later first initialization.
            editor.putInt("sypi.jqdhz.ctid", environmentId);
            editor.apply();

            // The session timer starts only on success. initialize and resetSdk stop timers before
            // rebuilding.
            serviceRegistry.sessionTimer.start();
            return true;
        } catch (Throwable th) {
            Logger2.logError("sypi", th.getMessage());
            Logger2.logException(th);
            return false;
        }
    }

    int getEnvironmentId() {
        return environmentId;
    }

    public WelsavelSdk getSdk() {
        return welsavelSdk;
    }

    /**
     * Gives back the in-progress flag and reports failure through the same callback and event as a
     * finished task, but leaves initialized unchanged.
     */
    private void handleError(Throwable th) {
        Logger2.logError("sypi", th.getMessage());
        Logger2.logException(th);
        initInProgress.set(false);
        initCallback.notifyPluginInitialized(false);
        serviceRegistry.dispatchEvent(PlugInEventListener.PlugInEvent.INITIALIZE);
    }

    private void clearEnvironment() {
        hostName = null;
        environmentId = -1;
        clientName = null;
        clientKey = null;
    }

    /**
     * Attempt to refresh the features in the background.
     * This includes the banners, the offers and the view.
     *
     * @return true if the background task is started
     */
    boolean refreshFeatures() {
        // Refresh is refused while banners are busy. Otherwise the view's progress is reset and
        // featureRefreshTask is queued, and true is returned.
        if (bannerManager.isIdle()) {
            serviceRegistry.getView().resetProgress();
            WelsavelSdk.execute(featureRefreshTask);
            return true;
        }

        return false;
    }
}
