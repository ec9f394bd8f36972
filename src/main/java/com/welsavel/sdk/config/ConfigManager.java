/*
 * Holds one WelsavelSdk instance's credential, config and location state, and sets up its
 * collaborators through initialize steps that each run once. Each initialize* method is
 * synchronized, returns at once after its first run until tearDown or resetCredentialData clears
 * its flag, and builds a default collaborator only when none was injected through a setter.
 * Credential values live in one CredentialData held in an AtomicReference: getters go through
 * withCredentialData and fall back to a default when nothing is loaded, while setters change the
 * held object in place and are dropped when it is absent. Location events from the provider arrive
 * through LocationEventRelay, which records the event type and copies each new location into both
 * locationRef and the credential data. Request signing needs initializeCredentials to have run
 * first, because the signature is built from the client key read at that moment.
 */
package com.welsavel.sdk.config;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.SdkFeature;
import com.welsavel.sdk.utility.SdkEncrypter;
import com.welsavel.sdk.utility.SdkRequestSignature;
import com.obrito.plugin.ConfigDataStore;
import com.obrito.plugin.ConfigMapFileSerializer;
import com.obrito.plugin.GoogleLocationProvider;
import com.obrito.plugin.SdkCredentialDataController;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public class ConfigManager {

    /**
     * Used for the timeout log in awaitConfigData; the other log calls pass literal tags.
     */
    private static final String TAG = ConfigManager.class.getSimpleName();

    @Deprecated
    private final CountDownLatch configLatch;
    @Deprecated
    private final AtomicReference<ConfigData> configDataRef;

    /**
     * Null until loadCredentialData or setCredentialData stores an instance; while null, every
     * credential getter returns its default and every credential setter does nothing.
     */
    private final AtomicReference<CredentialData> credentialDataRef;

    /* Location data is kept separately from credential data, so the latest location is stored
    * here and also written into the credential data whenever it is available. */
    private final AtomicReference<Location> locationRef;

    /**
     * Last event type the relay received; null before the first event and after tearDown, which
     * retryFailedLocationFetch treats as a failed connection.
     */
    private final AtomicReference<LocationProviderEvent.Type> locationEventTypeRef;

    /**
     * Given a default in initialize; loadConfigData and loadConfigDataWithoutCache dereference it,
     * so one of initialize or setConfigDataController must come first.
     */
    private ConfigDataController configDataController;
    /**
     * Given a default in initializeCredentials; loadCredentialData and updateLocationReference
     * dereference it.
     */
    private CredentialDataController credentialDataController;

    private ConfigLocationProvider locationProvider;

    private AbsSdkPermissionsRegistrar permissionsRegistrar;

    private SdkPermissionsManager permissionsManager;

    private Context context;

    private WelsavelSdk sdk;

    /**
     * Set by initialize and cleared by tearDown. The location methods return early, null or false
     * while it is false, because initialize is where a default locationProvider is created.
     */
    private boolean initialized;
    /**
     * Plain stored flags, read back by the *DuringInit getters; tearDown leaves both unchanged.
     */
    private boolean fetchSession;
    private boolean fetchAppConfig;
    private boolean permsRegistrarInitialized;
    private boolean permsManagerInitialized;
    private boolean credentialsInitialized;

    private SdkRequestSignature requestSignature;
    /**
     * While false, getSdkRequestSignature returns null even if requestSignature still holds an
     * object.
     */
    private boolean requestSignatureInitialized;

    // flag to indicate if sdkEncrypter is disabled for the current config
    private boolean sdkEncrypterDisabled;
    // cached encrypter instance
    private SdkEncrypter sdkEncrypter;

    public static ConfigManager getInstance() {
        // Goes through the default SDK instance, so it returns that SDK's manager and never one
        // owned by another WelsavelSdk.
        return WelsavelSdk.getDefaultInstance().getConfigManager();
    }

    /**
     * Only creates the empty holders and captures the SDK and its context. No collaborator is
     * built here; the initialize* methods or the setters supply them.
     */
    public ConfigManager(WelsavelSdk sdk) {

        configLatch = new CountDownLatch(1);
        configDataRef = new AtomicReference<>();
        initialized = false;
        permsRegistrarInitialized = false;
        permsManagerInitialized = false;

        credentialDataRef = new AtomicReference<>();
        credentialsInitialized = false;
        locationRef = new AtomicReference<>();
        locationEventTypeRef = new AtomicReference<>();

        requestSignatureInitialized = false;

        sdkEncrypterDisabled = false;
        sdkEncrypter = null;

        this.sdk = sdk;
        this.context = sdk.getContext();
    }

    /**
     * The client id is appended, e.g. 42 gives "com.welsavel.sdk.config_map.json.42"; Locale.US
     * keeps the digits ASCII whatever the device locale.
     */
    public String getConfigMapFileName() {
        // The id comes from the SDK environment, not from credential data, so the file name is
        // available before any credentials are loaded.
        final int clientId = sdk.getEnvironment().getClientId();
        return String.format(Locale.US, "com.welsavel.sdk.config_map.json.%d", clientId);
    }

    /**
     * Keeps a registrar injected earlier through setPermissionsRegistrar and returns this so calls
     * can be chained.
     */
    public synchronized ConfigManager initializePermsRegistrar() {

        if (permsRegistrarInitialized) {
            return this;
        }

        if (null == permissionsRegistrar) {
            permissionsRegistrar = new DefaultSdkPermissionsRegistrar(sdk);
        }

        permsRegistrarInitialized = true;
        return this;
    }

    /**
     * Same pattern as initializePermsRegistrar: a manager injected through setPermissionsManager
     * is kept rather than replaced.
     */
    public synchronized ConfigManager initializePermsManager() {

        if (permsManagerInitialized) {
            return this;
        }

        if (null == permissionsManager) {
            permissionsManager = new DefaultSdkPermissionsManager(sdk);
        }

        permsManagerInitialized = true;
        return this;
    }

    /**
     * startingFeature is only used to build the default store and serializer; it is ignored when a
     * controller was already injected or after the first call has set initialized.
     */
    public synchronized ConfigManager initialize(SdkFeature<?> startingFeature) {

        if(initialized) {
            return this;
        }

        if(null == configDataController) {

            /* Create the default config map controller if none was set. */
            ConfigMapFileSerializer serializer = new ConfigMapFileSerializer(startingFeature);
            configDataController = new ConfigDataStore(startingFeature, serializer);
        }

        if(null == locationProvider) {
            locationProvider = new GoogleLocationProvider();
            // The default provider gets a relay bound to this manager here; a provider passed to
            // setConfigLocationProvider gets its relay there, so either path ends with location
            // events reaching updateLocationReference.
            locationProvider.injectLocationConsumer(new LocationEventRelay(this));
        }

        initialized = true;
        return this;
    }

    /**
     * Builds a default SdkCredentialDataController and applies each given value through its
     * chained update calls, each of which is handed the credential data held at that moment. When
     * a controller was injected beforehand, none of these values are applied here, yet
     * credentialsInitialized is still set.
     */
    public synchronized ConfigManager initializeCredentials(Context context, String clientKey,
                                                     String clientName, int clientId,
                                                     String restApiHostname, String imageUrlPrefix,
                                                     String appVersionName, int appVersionCode) {

        if(credentialsInitialized) {
            return this;
        }

        if(credentialDataController == null) {
            credentialDataController = new SdkCredentialDataController(sdk)
                    .updateClientKey(credentialDataRef.get(), clientKey)
                    .updateClientId(credentialDataRef.get(), clientId)
                    .updateClientName(credentialDataRef.get(), clientName)
                    .updateImageUrlPrefix(credentialDataRef.get(), imageUrlPrefix)
                    .updateClientHostname(credentialDataRef.get(), restApiHostname)
                    .updateVersionName(credentialDataRef.get(), appVersionName)
                    .updateVersionCode(credentialDataRef.get(), appVersionCode);
        }

        // initializeSdkRequestSignature checks this flag; it stays true until resetCredentialData
        // or tearDown.
        credentialsInitialized = true;
        return this;
    }

    public synchronized ConfigManager initializeSdkRequestSignature() {

        // Does nothing until initializeCredentials has run, so it is safe to call early and again
        // later; the first call after credentials exist builds the signature.
        if((!requestSignatureInitialized) && credentialsInitialized) {
            if (null == requestSignature) {
                // The client key is read once here, through getClientKey, which returns "" when no
                // credential data is loaded; a later setClientKey does not change the key this
                // signature holds.
                requestSignature = new SdkRequestSignature(getClientKey());
            }

            requestSignatureInitialized = true;
        }

        return this;
    }

    @Deprecated
    public synchronized void setFetchAppConfigDuringInit(boolean fetchAppConfig) {
        this.fetchAppConfig = fetchAppConfig;
    }

    public synchronized void setFetchSessionDuringInit(boolean fetchSession) {
        this.fetchSession = fetchSession;
    }

    @Deprecated
    public boolean fetchAppConfigDuringInit() {
        return fetchAppConfig;
    }

    public boolean fetchSessionDuringInit() {
        return fetchSession;
    }

    /**
     * Package-private so LocationEventRelay can reach the context; null after tearDown.
     */
    Context getContext() {
        return context;
    }

    /**
     * Package-private so LocationEventRelay can reach the current activity through the SDK; null
     * after tearDown.
     */
    WelsavelSdk getWelsavelSdk() {
        return sdk;
    }

    /**
     * willSignRequest and encodeSignature both use this null return to decide that requests go
     * unsigned.
     */
    public SdkRequestSignature getSdkRequestSignature() {

        if(!requestSignatureInitialized) {
            return null;
        }

        return requestSignature;
    }

    public synchronized boolean loadCredentialData() {
        // Replaces the held data with whatever the controller returns, null included. A failed
        // load therefore resets every credential getter to its default, and the boolean tells the
        // caller which case happened.
        final CredentialData loadedData = credentialDataController.loadCredentialData();
        setCredentialData(loadedData);
        return (null != loadedData);
    }

    void setCredentialData(CredentialData credentialData) {
        // Stores the reference as given; the manager and the caller then share one object.
        credentialDataRef.set(credentialData);
    }

    public void setCredentialDataController(CredentialDataController controller) {
        // Does not touch credentialsInitialized, so after setting null here initializeCredentials
        // still returns early; resetCredentialData clears both.
        credentialDataController = controller;
    }

    public void setConfigLocationProvider(ConfigLocationProvider locationProvider) {

        // Any previous provider is not told it was replaced; passing null detaches the provider
        // without injecting a relay.
        this.locationProvider = locationProvider;

        if(null != locationProvider) {
            // Each non-null provider gets a new relay bound to this manager, so its events update
            // locationRef and the credential data.
            locationProvider.injectLocationConsumer(new LocationEventRelay(this));
        }
    }

    void setPermissionsRegistrar(AbsSdkPermissionsRegistrar registrar) {
        // Leaves permsRegistrarInitialized alone: set before initializePermsRegistrar to have this
        // registrar kept, since that method only fills a null field.
        this.permissionsRegistrar = registrar;
    }

    public SdkPermissionsRegistrar getSdkPermissionsRegistrar() {
        // Returns the same object as getAbsSdkPermissionsRegistrar, typed as the public interface.
        return permissionsRegistrar;
    }

    AbsSdkPermissionsRegistrar getAbsSdkPermissionsRegistrar() {
        return permissionsRegistrar;
    }

    void setPermissionsManager(SdkPermissionsManager manager) {
        // Leaves permsManagerInitialized alone, so a manager set before initializePermsManager is
        // kept by it.
        this.permissionsManager = manager;
    }

    public SdkPermissionsManager getSdkPermissionsManager() {
        return permissionsManager;
    }

    /*//////////////////////////////////
    //                                //
    //       CREDENTIAL DATA API      //
    //                                //
    //////////////////////////////////*/

    /**
     * Retrieves the current image prefix query param string.
     *
     * @return A String query parameter to prepend to image names in order to display them.
     *
     * @see CredentialData#getMd5ImageUrlPrefix() for default value.
     */
    public String getImageUrlPrefix() {
        return withCredentialData(new CredentialDataAccessor<String>() {
            @Override
            public String usingCredentialData(CredentialData cd) {
                return cd.getImageUrlPrefix();
            }
        }, CredentialData.getMd5ImageUrlPrefix());
    }

    /**
     * Update the image prefix query param string.
     *
     * @param urlPrefix The String value to prepend to the image name.
     */
    public void setImageUrlPrefix(String urlPrefix) {
        // Setters change the held CredentialData in place and store the same reference back. With
        // nothing loaded the value is dropped, not queued, so call them after loadCredentialData.
        CredentialData credentialData = credentialDataRef.get();
        if (null != credentialData) {
            credentialData.setImageUrlPrefix(urlPrefix);
            credentialDataRef.set(credentialData);
        }
    }

    public void setUseRestUrls() {
        CredentialData credentialData = credentialDataRef.get();
        if (null != credentialData) {
            credentialData.setWillUseRestUrlsForPostRequests(true);
            credentialDataRef.set(credentialData);
        }
    }

    public void addGlobalInfoPacketField(String key, Object value) {
        CredentialData credentialData = credentialDataRef.get();
        if (null != credentialData) {
            // Map.put semantics apply: adding an existing key replaces its earlier value.
            credentialData.getInfoPacketFields().put(key, value);
            credentialDataRef.set(credentialData);
        }
    }

    @SuppressWarnings("unused")
    public boolean getWillUseRestUrls() {
        // False when no credential data is loaded.
        return withCredentialData(new CredentialDataAccessor<Boolean>() {

            @Override
            public Boolean usingCredentialData(CredentialData cd) {
                return cd.getWillUseRestUrlsForPostRequests();
            }
        }, false);
    }

    @SuppressWarnings("unused")
    public void setForceHttpsForAllRequests() {
        CredentialData credentialData = credentialDataRef.get();
        if (null != credentialData) {
            credentialData.setForceHttpsForAllRequests(true);
            credentialDataRef.set(credentialData);
        }
    }

    public boolean getForceHttpsForAllRequests() {
        return withCredentialData(new CredentialDataAccessor<Boolean>() {
            @Override
            public Boolean usingCredentialData(CredentialData cd) {
                return cd.getForceHttpsForAllRequests();
            }
        }, false);
    }

    /**
     * Only sets the flag; it takes effect on the next initSdkEncrypter call and nothing here
     * clears it.
     */
    public void setSdkEncrypterDisabled() {this.sdkEncrypterDisabled = true;}

    public boolean getSdkEncrypterDisabled() {return this.sdkEncrypterDisabled;}

    public boolean initSdkEncrypter() {
        // When not disabled, a fresh encrypter is fetched on every call; when disabled, one is
        // fetched only if none is cached, so a cached instance is kept. For example, disabled with
        // a cached encrypter skips the fetch and returns true.
        if (!sdkEncrypterDisabled || sdkEncrypter == null) {
            sdkEncrypter = SdkEncrypter.fetchSdkEncrypter();
        }

        // True whenever some encrypter is cached, whether just fetched or kept from before.
        return sdkEncrypter != null;
    }

    public SdkEncrypter getSdkEncrypter() {
        // Null until initSdkEncrypter has found an encrypter; tearDown does not clear it.
        return sdkEncrypter;
    }

    @SuppressWarnings("WeakerAccess")
    public String getHostname() {
        // Returns "" rather than null when no credential data is loaded.
        return withCredentialData(new CredentialDataAccessor<String>() {

            @Override
            public String usingCredentialData(CredentialData cd) {
                return cd.getHostName();
            }
        }, "");
    }

    @SuppressWarnings("unused")
    public void setHostname(String hostName) {
        CredentialData credentialData = credentialDataRef.get();
        if (null != credentialData) {
            credentialData.setHostName(hostName);
            credentialDataRef.set(credentialData);
        }
    }

    public String getSecureHostname() {
        // Uses "" as the fallback; the overload below lets callers choose another.
        return getSecureHostname("");
    }

    public String getSecureHostname(String defaultValue) {

        return withCredentialData(new CredentialDataAccessor<String>() {

            @Override
            public String usingCredentialData(CredentialData cd) {
                return cd.getSecureHostname();
            }
        }, defaultValue);
    }

    public String getSecureHostname(final int clientId, String defaultValue) {

        // clientId is final so the anonymous accessor can capture it; the credential data builds
        // the host for that id rather than the loaded one.
        return withCredentialData(new CredentialDataAccessor<String>() {

            @Override
            public String usingCredentialData(CredentialData cd) {
                return cd.getSecureHostname(clientId);
            }
        }, defaultValue);
    }

    public String getSdkRestUrl(final String endpoint, String defaultValue) {

        return withCredentialData(new CredentialDataAccessor<String>() {

            @Override
            public String usingCredentialData(CredentialData cd) {
                return cd.getSdkRestUrl(endpoint);
            }
        }, defaultValue);
    }

    public String getSdkBaseRestUrl(String defaultValue) {
        // The base URL comes from asking for the REST URL of an empty endpoint, "".
        return withCredentialData(new CredentialDataAccessor<String>() {

            @Override
            public String usingCredentialData(CredentialData cd) {
                return cd.getSdkRestUrl("");
            }
        }, defaultValue);
    }

    public String getSecureSdkRestUrl(final String endpoint, String defaultValue) {
        return withCredentialData(new CredentialDataAccessor<String>() {

            @Override
            public String usingCredentialData(CredentialData cd) {
                return cd.getSecureSdkRestUrl(endpoint);
            }
        }, defaultValue);
    }

    public String getSecureSdkRestUrl(final int clientId, final String endpoint, String defaultValue) {
        return withCredentialData(new CredentialDataAccessor<String>() {

            @Override
            public String usingCredentialData(CredentialData cd) {
                return cd.getSecureSdkRestUrl(clientId, endpoint);
            }
        }, defaultValue);
    }

    public String getSecureSdkBaseRestUrl(String defaultValue) {
        // Same empty-endpoint approach as getSdkBaseRestUrl, for the secure URL.
        return withCredentialData(new CredentialDataAccessor<String>() {

            @Override
            public String usingCredentialData(CredentialData cd) {
                return cd.getSecureSdkRestUrl("");
            }
        }, defaultValue);
    }

    /**
     * Retrieves the secure base REST URL for the given client id, or the provided default if no
     * credential data is available.
     *
     * @param clientId
     * @param defaultUrl
     * @return
     */
    public String getSecureSdkBaseRestUrl(final int clientId, String defaultUrl) {
        return withCredentialData(new CredentialDataAccessor<String>() {

            @Override
            public String usingCredentialData(CredentialData cd) {
                return cd.getSecureSdkRestUrl(clientId, "");
            }
        }, defaultUrl);
    }

    public String getClientKey() {
        // Returns "" when nothing is loaded, and initializeSdkRequestSignature builds its
        // signature from this value.
        return withCredentialData(new CredentialDataAccessor<String>() {

            @Override
            public String usingCredentialData(CredentialData cd) {
                return cd.getClientKey();
            }
        }, "");
    }

    public void setClientKey(String clientKey) {
        CredentialData credentialData = credentialDataRef.get();
        if (null != credentialData) {
            credentialData.setClientKey(clientKey);
            credentialDataRef.set(credentialData);
        }
    }

    public String getClientName() {
        return withCredentialData(new CredentialDataAccessor<String>() {

            @Override
            public String usingCredentialData(CredentialData cd) {
                return cd.getClientName();
            }
        }, "");
    }

    @SuppressWarnings("unused")
    public void setClientName(String clientName) {
        CredentialData credentialData = credentialDataRef.get();
        if (null != credentialData) {
            credentialData.setClientName(clientName);
            credentialDataRef.set(credentialData);
        }
    }

    public int getClientId() {
        // The default 0 is boxed to Integer for the accessor type and unboxed on return, so
        // callers get 0 rather than null when nothing is loaded.
        return withCredentialData(new CredentialDataAccessor<Integer>() {

            @Override
            public Integer usingCredentialData(CredentialData cd) {
                return cd.getClientId();
            }
        }, 0);
    }

    @SuppressWarnings("unused")
    public void setClientId(int clientId) {
        CredentialData credentialData = credentialDataRef.get();
        if (null != credentialData) {
            credentialData.setClientId(clientId);
            credentialDataRef.set(credentialData);
        }
    }

    public String getLatitudeString() {
        // With nothing loaded this returns String.valueOf(-1.0), which is "-1.0".
        return withCredentialData(new CredentialDataAccessor<String>() {

            @Override
            public String usingCredentialData(CredentialData cd) {
                return cd.getLatitudeString();
            }
        }, String.valueOf(-1.0));
    }

    public String getLongitudeString() {
        return withCredentialData(new CredentialDataAccessor<String>() {

            @Override
            public String usingCredentialData(CredentialData cd) {
                return cd.getLongitudeString();
            }
        }, String.valueOf(-1.0));
    }

    public Double getLatitude() {
        // Returns the boxed default -1.0 when no credential data is loaded; the same sentinel is
        // used by the string variants.
        return withCredentialData(new CredentialDataAccessor<Double>() {

            @Override
            public Double usingCredentialData(CredentialData cd) {
                return cd.getLatitude();
            }
        }, -1.0);
    }

    public Double getLongitude() {
        return withCredentialData(new CredentialDataAccessor<Double>() {

            @Override
            public Double usingCredentialData(CredentialData cd) {
                return cd.getLongitude();
            }
        }, -1.0);
    }

    @Deprecated
    public Map<String, Object> getInfoPacketMap() {
        // The default is null, so callers must handle a null map when no credential data is
        // loaded.
        return withCredentialData(new CredentialDataAccessor<Map<String, Object>>() {

            @Override
            public Map<String, Object> usingCredentialData(CredentialData cd) {
                return cd.getInfoPacketFields();
            }
        }, null);
    }

    @SuppressWarnings("unused")
    @Deprecated
    public Map<String, Object> getConfigMap() {
        // Reads from the SDK's config service, not from configDataRef.
        return getWelsavelSdk().getGpConfigService().getConfigMap();
    }

    public void clearConfigData() {
        // Does not re-arm configLatch, so awaitConfigData afterwards returns null at once instead
        // of waiting.
        configDataRef.set(null);
    }

    public void clearCredentialData() {
        credentialDataRef.set(null);
    }

    public void setConfigDataController(ConfigDataController controller) {
        configDataController = controller;
    }

    /**
     * Clears the data, the controller and the flag, so the next initializeCredentials builds a
     * fresh default controller. requestSignature is left as is, still holding the key read
     * earlier.
     */
    public synchronized void resetCredentialData() {
        clearCredentialData();
        setCredentialDataController(null);
        credentialsInitialized = false;
    }

    /*//////////////////////////////////
    //                                //
    //          CONFIG DATA API       //
    //                                //
    //////////////////////////////////*/

    @Deprecated
    public Object getFromAppConfig(String key) {
        // Returns null when nothing is loaded, so callers cannot tell a missing key from an
        // unloaded config.
        ConfigData configData = configDataRef.get();
        if (null == configData) {
            return null;
        }

        return configData.getValue(key);
    }

    public String getString(String configKey, String defaultValue) {
        // A null or empty value falls back to defaultValue: a stored "" returns the default just
        // as a missing key does. The stored value must be a String for the cast to succeed.
        String value = null == configDataRef.get() ? defaultValue :
                (String) configDataRef.get().getValue(configKey);
        return TextUtils.isEmpty(value) ? defaultValue : value;
    }

    @Deprecated
    public <T> T withConfigData(ConfigDataAccessor<T> dataAccessor, T defaultValue) {
        ConfigData configData = configDataRef.get();
        if (null != configData) {
            return dataAccessor.usingConfigData(configData);
        } else {
            return defaultValue;
        }
    }

    public <T> T withCredentialData(CredentialDataAccessor<T> accessor, T defaultValue) {
        // Reads the reference once, so the accessor sees one instance even if another thread swaps
        // it meanwhile; the accessor is never handed null.
        CredentialData credentialData = credentialDataRef.get();
        if (null != credentialData) {
            return accessor.usingCredentialData(credentialData);
        } else {
            return defaultValue;
        }
    }

    @Deprecated
    public ConfigData awaitConfigData() {
        try {

            // Waits at most 30 seconds. On timeout it logs and still returns the current
            // reference, which may be null.
            boolean success = configLatch.await(30, TimeUnit.SECONDS);

            if(!success) {
                WelsavelSdk.getLogger().d(TAG, "Config data request timed out.");
            }

            return configDataRef.get();

        } catch (InterruptedException ex) {
            // The interrupt is logged and the method falls through to return null.
            WelsavelSdk.getLogger().e("WelsaVel", "Interrupted while waiting for config data.");
        }

        return null;
    }

    @Deprecated
    public synchronized boolean loadConfigData() {
        // Stores the result even when it is null and always releases the latch, so waiters wake on
        // failure too.
        ConfigData loadedData = configDataController.loadConfigData();
        setConfigData(loadedData);
        return (null != loadedData);
    }

    @SuppressWarnings("unused")
    @Deprecated
    public synchronized boolean loadConfigDataWithoutCache() {

        ConfigData loadedData;
        // Differs from loadConfigData only in the mode passed to the controller and the error log
        // on failure.
        loadedData = configDataController.loadConfigData(ConfigMapDataMode.SKIP_CACHED_CONFIG_MAP_LOAD);
        setConfigData(loadedData);

        if(null == loadedData) {
            WelsavelSdk.getLogger().e("WelsaVel",
                    "Failed to force reload of config data.");
        }

        return (null != loadedData);
    }

    @Deprecated
    private void setConfigData(ConfigData configData) {
        // The value is stored before the countdown, so a thread released from awaitConfigData
        // reads the new data.
        configDataRef.set(configData);
        configLatch.countDown();
    }

    /*//////////////////////////////////
    //                                //
    //          LOCATION API          //
    //                                //
    //////////////////////////////////*/

    public Location getLocation() {
        // Does not wait; null before any location event and after tearDown.
        return locationRef.get();
    }

    /**
     * Blocks on the location provider until it is done waiting for location data, then returns
     * the latest location reference.
     *
     * @return The latest location data if available, otherwise null.
     *
     * @see ConfigLocationConsumer#onProviderEvent(LocationProviderEvent)
     */
    @SuppressWarnings("unused")
    public Location awaitLocation() {

        // Before initialize there may be no provider, so it returns null without waiting.
        if (!initialized) {
            return null;
        }

        Location location = null;

        try {

            /* Delegate to location provider before returning location reference that is updated
            * in the event callback. */
            locationProvider.awaitLocation();
            // Read after the provider returns so it picks up any location the relay stored during
            // the wait.
            location = locationRef.get();

        } catch (Exception ex) {
            // Any exception from the provider is logged and the method returns null, because
            // location was not yet assigned.
            WelsavelSdk.getLogger().e("WelsaVel", "Interrupted while waiting for location data.");
        }

        return location;
    }

    /**
     * Delegates to the {@link #locationProvider} to handle fetching a location when present.
     *
     * @see ConfigLocationProvider#fetchLocation()
     */
    public synchronized void fetchLocation() {
        if (!initialized) {
            return;
        }

        // Results reach locationRef only through the relay's onProviderEvent, not through this
        // call.
        locationProvider.fetchLocation();
    }

    /**
     * Delegates to the {@link #locationProvider} to retry a failed location fetch when a location
     * permission is now granted.
     *
     * @see ConfigLocationProvider#retryFailedLocationFetch()
     * @see ConfigLocationProvider#fetchLocation()
     */
    public void retryFailedLocationFetch() {
        if (!initialized) {
            return;
        }

        // Relies on permissionsRegistrar having been set by initializePermsRegistrar or
        // setPermissionsRegistrar; initialize does not set it. Either coarse or fine permission is
        // enough.
        boolean hasLocationPermission = permissionsRegistrar
                .hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                || permissionsRegistrar
                .hasPermission(Manifest.permission.ACCESS_FINE_LOCATION);

        final LocationProviderEvent.Type currentLocationEvent = getLocationEventType();

        /* Treat a missing event or a permission denial as a failed connection that may be
        * retried once a location permission is present. */
        final boolean locationConnectFailed = (null == currentLocationEvent
                || (currentLocationEvent == LocationProviderEvent.Type.LOCATION_PERMISSION_DENIED));

        // Both conditions must hold: for example, a last event of LOCATION_CHANGED means no retry
        // even with permission, and a denial with still no permission also means no retry.
        if (locationConnectFailed && hasLocationPermission) {
            WelsavelSdk.getLogger().d("WelsavelSdk",
                    "Attempting to retry failed location fetch due to initial permission denial.");
            locationProvider.retryFailedLocationFetch();
        }
    }

    /**
     * Forwards the onActivityResult callback from the client's activity to the location provider.
     *
     * @param requestCode The agreed upon request code to identify the request.
     * @param resultCode  The type of result associated with the given request.
     * @param data        The piece of data associated with the request.
     * @see Activity#onActivityResult(int, int, Intent)
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (!initialized) {
            return;
        }

        // Passed through unchanged; nothing here checks the request code.
        locationProvider.onActivityResult(requestCode, resultCode, data);
    }

    /*//////////////////////////////////
    //                                //
    //          PERMISSIONS API       //
    //                                //
    //////////////////////////////////*/

    /**
     * Forwards the permission response result back to the {@link #permissionsManager} after a
     * request for permissions was made.
     *
     * @param requestCode  The code initially used to make the request.
     * @param permissions  The permissions that were requested.
     * @param grantResults The results with the user's response for each permission requested.
     * @see SdkPermissionsManager#onRequestSdkPermissionsResult(int, String[], int[])
     */
    public void onRequestSdkPermissionsResult(int requestCode, String[] permissions,
                                              int[] grantResults) {

        // Gated on permsManagerInitialized rather than initialized, since the permissions manager
        // is set up by its own initialize step.
        if (!permsManagerInitialized) {
            return;
        }

        permissionsManager.onRequestSdkPermissionsResult(requestCode, permissions, grantResults);
    }

    // region Lifecycle

    synchronized void tearDown() {

        // Every collaborator, held value and init flag is cleared, so each initialize* method runs
        // again afterwards. fetchSession, fetchAppConfig, sdkEncrypterDisabled and sdkEncrypter
        // are left as they were.
        setConfigDataController(null);
        clearConfigData();

        setCredentialDataController(null);
        clearCredentialData();

        // Passing null through the setter skips relay injection, so no new relay is created here.
        setConfigLocationProvider(null);
        locationRef.set(null);
        locationEventTypeRef.set(null);

        setPermissionsRegistrar((AbsSdkPermissionsRegistrar) null);
        setPermissionsManager((SdkPermissionsManager) null);

        // With the flags cleared, location methods return early and getSdkRequestSignature returns
        // null until setup runs again.
        initialized = false;

        credentialsInitialized = false;

        requestSignature = null;
        requestSignatureInitialized = false;
        permsRegistrarInitialized = false;
        permsManagerInitialized = false;

        // After this, methods that reach the SDK or context, such as getConfigMapFileName,
        // getConfigMap and the relay's getters, cannot be used.
        if (null != context) {
            context = null;
        }

        if (null != sdk) {
            sdk = null;
        }
    }

    // endregion

    // region DataAccessors

    /**
     * A convenience method for retrieving the {@link CredentialData} associated with the
     * {@link ConfigManager}.
     *
     * @return The current {@link CredentialData} instance, or null if not available.
     * @see CredentialDataAccessor#usingCredentialData(CredentialData)
     */
    public CredentialData getCredentialData() {
        // Returns the held instance itself, so changes made through it show in every credential
        // getter.
        return credentialDataRef.get();
    }

    // endregion

    // region Sdk Request Signing

    /**
     * Whether there is a request signature or not based on the current state of the config.
     *
     * @return true if there is a request signature present.
     */
    public boolean willSignRequest() {
        // Tracks getSdkRequestSignature, so it is false until initializeSdkRequestSignature has
        // run after initializeCredentials, and again after tearDown.
        return null != getSdkRequestSignature();
    }

    /**
     * Creates a signature using the internal request signature if present, and the given request
     * body.
     *
     * @param body The request body's byte array.
     * @return The signature, or null if there is no request signature.
     */
    public String encodeSignature(byte[] body) {
        // The getter is called twice; both calls read the same fields, and the body is signed only
        // when a signature exists.
        return null == getSdkRequestSignature() ? null : getSdkRequestSignature().createSignature(body);
    }

    // endregion

    public interface CredentialDataAccessor<T> {

        /**
         * Implement this method to access credential data wrapped in a protected object before it is
         * returned to the requester.
         *
         * @param credentialData The object wrapped by this accessor.
         * @return A return value of type {@link T}.
         */
        T usingCredentialData(CredentialData credentialData);
    }


    /**
     * Passed to withConfigData, which calls it only when config data is loaded and otherwise
     * returns the default.
     */
    public interface ConfigDataAccessor<T> {

        /**
         * Implement this method to access config data wrapped in a protected object before it is returned
         * to the requestor.
         *
         * @param configData The object wrapped by this accessor.
         * @return A return value of type {@link T}.
         */
        public T usingConfigData(ConfigData configData);
    }

    /*////////////////////////////////////
    //                                  //
    //          NESTED CLASSES          //
    //                                  //
    //////////////////////////////////*/

    // region LocationEventRelay

    @SuppressWarnings("WeakerAccess")
    static class LocationEventRelay implements ConfigLocationConsumer {

        /**
         * Bound to one manager for its whole life; the manager creates a new relay for each
         * provider it is given.
         */
        private ConfigManager manager;

        public LocationEventRelay(ConfigManager manager) {
            this.manager = manager;
        }

        @Override
        public Context getContext() {
            // Reads through the manager each time, so it returns null once the manager has been
            // torn down.
            return manager.getContext();
        }

        @Override
        public Activity getCurrentActivity() {
            // Goes through the SDK the manager holds at call time.
            return manager.getWelsavelSdk().getCurrentActivity();
        }

        @Override
        public void onProviderEvent(@NonNull LocationProviderEvent event) {

            LocationProviderEvent.Type eventType = event.getEventType();
            // The type is recorded before the switch, so every event, including types not handled
            // below, becomes visible to retryFailedLocationFetch.
            manager.setLocationEventType(eventType);
            switch (eventType) {

                // Only LOCATION_CHANGED and LAST_KNOWN_LOCATION carry a location to store; every
                // other type only updates the recorded event type.
                case LOCATION_CHANGED: {

                    /* Update location reference immediately. */
                    manager.updateLocationReference(event.getLocation());
                    break;
                }

                case LAST_KNOWN_LOCATION: {
                    manager.updateLocationReference(event.getLocation());
                    break;
                }
            }
        }
    }

    // endregion

    void updateLocationReference(Location location) {
        // locationRef is updated even when no credential data is loaded, so getLocation works
        // before credentials exist.
        locationRef.set(location);
        CredentialData credentialData = credentialDataRef.get();
        if (null != credentialData) {
            // Needs credentialDataController whenever credential data is held; the controller
            // writes the location into the instance and the same reference is stored back.
            credentialDataController.updateLocation(credentialData, location);
            credentialDataRef.set(credentialData);
        }
    }

    void setLocationEventType(LocationProviderEvent.Type locationEventType) {
        locationEventTypeRef.set(locationEventType);
    }

    LocationProviderEvent.Type getLocationEventType() {
        return locationEventTypeRef.get();
    }

    public boolean connectedToLocationProvider() {
        // Before initialize there may be no provider, so this reports false instead of
        // dereferencing it.
        if (!initialized) {
            return false;
        }

        return locationProvider.connectedToProvider();
    }
}
