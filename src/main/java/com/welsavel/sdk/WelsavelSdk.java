/*
 * Builds, configures and starts an SDK object that owns its features, credentials, session,
 * metrics and Activity hooks, and keeps a process-wide default instance. The nested Builder
 * collects settings, and build() fills in defaults, derives a GpEnvironment, runs the constructor
 * and records the object in a per-environment map. The static with(...) overloads set the default
 * instance once and start it through initialize(). initialize() tracks Activities, sorts the
 * features, gives each one the context and the permissions registrar, starts an ignition task and
 * makes every feature's init task wait on it and on its @DependsOnFeatures targets. A latch-based
 * listener marks the SDK initialized after as many successes as there are indexed features.
 */
package com.welsavel.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.welsavel.sdk.concurrent.DependsOnFeatures;
import com.welsavel.sdk.concurrent.SdkTaskDependentException;
import com.welsavel.sdk.concurrent.SdkTaskPriorityExecutor;
import com.welsavel.sdk.config.ConfigManager;
import com.welsavel.sdk.config.SdkPermissionsManager;
import com.welsavel.sdk.config.SdkPermissionsRegistrar;
import com.welsavel.sdk.metrics.DeviceMetrics;
import com.welsavel.sdk.metrics.Metrics;
import com.welsavel.sdk.network.ServerSyncService;
import com.welsavel.sdk.network.okhttp.OkHttpConnectionConfig;
import com.welsavel.sdk.session.SdkSessionManager;
import com.welsavel.sdk.utility.BGLooperThreadSrvc;
import com.welsavel.sdk.utility.JsonTool;
import com.welsavel.sdk.utility.SdkEncrypter;
import com.welsavel.sdk.utility.SdkUtils;
import com.welsavel.sdk.utility.UiThreadUtil;

import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 *
 * The brain of the API; Handles the configuration and central communication of the API's features.
 * Also handles common services such as session management, config state management, Activity hooking for foreground events.
 *
 * see {@link WelsavelSdk.Builder}
 */
public class WelsavelSdk implements GpConfigService.Configurable {
    public static final String TAG = "WelsavelSdk";

    /**
     * Used by build() whenever hostName was never set or was set to an empty value.
     */
    public static final String DEFAULT_HOSTNAME = "https://sdk.vendor.example";

    public static final String GENERIC_TAG = "Vendor";

    /**
     * Static fallback returned by getLogger() while no default instance exists, so callers such as
     * the Builder can log before any SDK is built.
     */
    static final SdkLogger sdkLogger = new SdkDefaultLogger();
    /**
     * One cached thread pool shared by every instance; getExecutorService(),
     * getOsExecutorService() and execute() all use this same pool, and tearDown() never shuts it
     * down.
     */
    private static final ExecutorService sharedExecutor = Executors.newCachedThreadPool();
    /**
     * A TreeMap without a comparator orders and finds keys through GpEnvironment's natural
     * ordering (compareTo), not equals/hashCode.
     */
    private static final Map<GpEnvironment, WelsavelSdk> instancesByEnvironment = new TreeMap<>();

    /**
     * Looks up a registered instance by its environment; a null environment gives the default instance.
     * @param env to look with
     * @return instance whose environment matches the param, or null when no matches
     */
    public static WelsavelSdk getInstance(GpEnvironment env) {
        // A null environment goes to getDefaultInstance(), which throws IllegalStateException when
        // no default is set, so only a non-null lookup can return null.
        if (env == null) { return getDefaultInstance(); }
        synchronized (instancesByEnvironment) {
            return instancesByEnvironment.get(env);
        }
    }

    /**
     * Removes only the environment entry; the static default instance, if it is this same object,
     * stays in place.
     */
    public static void removeInstance(GpEnvironment env) {
        synchronized (instancesByEnvironment) {
            instancesByEnvironment.remove(env);
        }
    }

    /**
     * Registration is placed here
     * @param instance to store
     */
    private static void registerInstance(WelsavelSdk instance) {
        // build() calls this for every new SDK, but only the first object per environment is kept;
        // later builds with an equal environment are returned to the caller yet stay unregistered,
        // so getInstance(env) keeps returning the earlier one.
        GpEnvironment env = instance.getEnvironment();
        synchronized (instancesByEnvironment) {
            if (!instancesByEnvironment.containsKey(env)) {
                instancesByEnvironment.put(env, instance);
            }
        }
    }

    /**
     * A map of all the features loaded into the SDK for quick access
     */
    private final Map<Class<? extends SdkFeature>, SdkFeature> features;

    /**
     * Registers the Activity tracking helper.
     */
    private ActivityLifecycleCallbackHelper activityLifecycleHelper;

    /**
     * The sdk will use this listener to inform the main client of successful and, specifically,
     * unsuccessful initializations.
     */
    private final SdkFeatureInitListener<WelsavelSdk> featureInitListener;

    /**
     * Stays null unless the Builder's setSdkPermissionsListener was called.
     */
    private final SdkPermissionsListener permissionsListener;

    /**
     * When true, the SdkPermissionsManager is not registered to the Activity callbacks and the client
     * handles the permissions flow itself.
     */
    final boolean manualPermissionsFlow;

    /**
     * Informs the SDK to display full logging.
     */
    final boolean debuggable;

    /**
     * For better debugging, a client side logging utility.
     */
    final SdkLogger logger;

    /**
     * Created in the constructor with a reference to this SDK, as are metrics and the session and
     * config managers.
     */
    private final DeviceMetrics.Tracker deviceMetricsTracker;

    private final Metrics metrics;

    private final GpLog gpLog;

    // To control which dangerous permissions types are required.
    private final Set<String> wantedDangerousPermissions = new HashSet<>();

    /**
     * The default instance. It is written only while holding the WelsavelSdk.class lock; volatile
     * lets the unsynchronized null checks in isDebuggable(), getLogger() and the permission
     * accessors see the latest write.
     */
    static volatile WelsavelSdk instance;

    /**
     * initStarted lets only the first call to initialize() or blockAndDoLiteInitialization()
     * proceed; initialized becomes true only when the feature latch reaches zero and is reset by
     * tearDown().
     */
    private AtomicBoolean initialized = new AtomicBoolean(false), initStarted = new AtomicBoolean(false);

    private final Context applicationContext;

    /**
     * Given to every feature in setUpFeatures(); its latch is sized to the number of indexed
     * features at construction.
     */
    private final SdkFeatureInitListener<?> featureInitListenerInternal;

    /**
     * The Builder's executor, or one from SdkTaskPriorityExecutor.create() when none was given;
     * tearDown() calls shutdownNow() on it.
     */
    private final ExecutorService legacyExecutor;

    private final GpEnvironment environment;

    @NonNull
    public GpEnvironment getEnvironment() { return environment; }

    private final SdkSessionManager sessionManager;

    private final ConfigManager configManager;
    private final GpConfigService gpConfigService;
    private final ForegroundTracker appLifecycleObserver;
    /**
     * Held weakly so the SDK does not keep a finished Activity alive; getCurrentActivity() returns
     * null once it is collected.
     */
    private WeakReference<Activity> currentActivityRef;

    /**
     * Replaced in the constructor by an OkHttpConnectionConfig when the Builder supplies none.
     */
    private Object connectionConfig = null;

    private final ServerSyncService serverSyncService = new ServerSyncService();

    /**
     * Once a default instance exists, later calls return it and ignore the context and features
     * passed in. Otherwise the new SDK is built, registered by environment, made default and
     * initialized, and all of that runs while this class lock is held, because setSdkInstance()
     * re-enters the same lock.
     */
    public static WelsavelSdk with(final Context context, final SdkFeature... features) {
        synchronized (WelsavelSdk.class) {
            if (instance == null) {
                WelsavelSdk sdk = new Builder(context).features(features).build();
                setSdkInstance(sdk);
            }
            return instance;
        }
    }

    /**
     * Same single-default rule as the first overload; hostName must be non-empty or the Builder
     * throws IllegalArgumentException.
     */
    public static WelsavelSdk with(final Context context, String hostName, final SdkFeature... features) {
        synchronized (WelsavelSdk.class) {
            if (instance == null) {
                WelsavelSdk sdk = new Builder(context)
                    .hostName(hostName)
                    .features(features)
                    .build();
                setSdkInstance(sdk);
            }
            return instance;
        }
    }

    /**
     * The Builder rejects a clientId of 0 or below and a null or empty host, name or key with
     * IllegalArgumentException before any instance is created. For example, clientId 0 throws, and
     * no default instance is set.
     */
    public static WelsavelSdk with(final Context context, String hostName, int clientId, String clientName, String clientKey, final SdkFeature... features) {
        synchronized (WelsavelSdk.class) {
            if (instance == null) {
                WelsavelSdk sdk = new Builder(context)
                    .hostName(hostName)
                    .clientId(clientId)
                    .clientName(clientName)
                    .clientKey(clientKey)
                    .features(features)
                    .build();
                setSdkInstance(sdk);
            }
            return instance;
        }
    }

    // Overloaded form for developer-constructed SDKs
    public static WelsavelSdk with(WelsavelSdk sdk) {
        // If a default already exists, the given SDK is neither made default nor initialized here,
        // and the existing one is returned.
        synchronized (WelsavelSdk.class) {
            if (instance == null) {
                setSdkInstance(sdk);
            }
            return instance;
        }
    }

    /**
     * Replaces any current default without checking it, then starts the new one; initialize()
     * returns at once if that object has already started.
     */
    public static void setSdkInstance(WelsavelSdk sdk) {
        synchronized (WelsavelSdk.class) {
            instance = sdk;
        }
        sdk.initialize();
    }

    private WelsavelSdk(final Builder builder, GpEnvironment env) {
        // The steps below run in order: credentials must be initialized and loaded before
        // GpConfigService is created, because it reads the device id from the loaded credential
        // data.
        this.connectionConfig = builder.connectionConfig;
        if (connectionConfig == null) { this.connectionConfig = new OkHttpConnectionConfig(); }

        environment = env;
        applicationContext = builder.context.getApplicationContext();
        features = indexFeatures(builder.features);
        legacyExecutor = builder.priorityExecutor;
        debuggable = builder.debuggable;
        featureInitListener = builder.featureInitListener;
        permissionsListener = builder.permissionsListener;
        manualPermissionsFlow = builder.manualPermissionsFlow;
        logger = builder.logger;
        deviceMetricsTracker = new DeviceMetrics.Tracker(this);
        metrics = new Metrics(this);
        gpLog = new GpLog(builder.clientId);

        sessionManager = new SdkSessionManager(this);

        // User state is restored only when a user id was given; the session id may still be null.
        if (builder.restoredUserId != null) {
            sessionManager.restoreUserState(builder.restoredUserId, builder.restoredSessionId);
        }

        configManager = new ConfigManager(this);

        // The version name is read from the Builder's context and the version code from
        // applicationContext; both are the application context, because the Builder already stored
        // getApplicationContext().
        final String appVersionStr = SdkUtils.getVersionName(builder.context);
        final int appVersionInt = SdkUtils.getVersionCode(applicationContext);

        configManager.initializeCredentials(applicationContext, builder.clientKey, builder.clientName, builder.clientId, builder.hostName, builder.imageUrlPrefix, appVersionStr, appVersionInt);
        configManager.loadCredentialData();

        // Depends on loadCredentialData() above; reading the device id before that call would not
        // see stored credentials.
        gpConfigService = new GpConfigService(this, configManager.getCredentialData().getDeviceId());
        gpConfigService.setWillFetchAppConfig(builder.fetchAppConfig);
        gpConfigService.setAppSpecificDefaultFile(builder.appSpecificDefaultFileId);

        configManager.setFetchAppConfigDuringInit(builder.fetchAppConfig);
        configManager.setFetchSessionDuringInit(builder.fetchSession);

        // These Builder flags only ever switch options on or off here. With the Builder defaults,
        // REST URLs and request signing are on, while forced HTTPS and disabling the encrypter are
        // off.
        if (builder.restUrlsEnabled) { configManager.setUseRestUrls(); }
        if (builder.forceHttps) { configManager.setForceHttpsForAllRequests(); }
        if (builder.sdkEncrypterDisabled) { configManager.setSdkEncrypterDisabled(); }
        if (builder.requestSigningEnabled) { configManager.initializeSdkRequestSignature(); }

        // Fields injected on the Builder are copied once at construction; later additions go
        // through the static addGlobalInfoPacketField() on the default instance.
        for (Map.Entry<String, Object> entry : builder.globalInfoPacketFields.entrySet()) {
            configManager.addGlobalInfoPacketField(entry.getKey(), entry.getValue());
        }

        // Counts every indexed feature, including members nested in a SdkFeatureGroup and the
        // group itself. For example, features X and Group(Y, Z) give a count of 4.
        featureInitListenerInternal = createInitListener(features.size());

        // Walks the Builder's own list, so features nested inside a group are not visited by this
        // loop.
        for (SdkFeature f : builder.features) {
            f.setWelsaVelSdk(this);
        }

        // Application Lifecycle Tracking
        appLifecycleObserver = new ForegroundTracker(this);
    }

    public GpConfigService getGpConfigService() {
        return gpConfigService;
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public Context getContext() {
        return applicationContext;
    }

    @NonNull
    public Context getApplicationContext() {
        return applicationContext;
    }

    public SdkSessionManager getSdkSessionManager() {
        return sessionManager;
    }

    public SdkEncrypter getEncrypter() {
        return configManager.getSdkEncrypter();
    }

    public DeviceMetrics.Tracker getDeviceMetricsTracker() {
        return deviceMetricsTracker;
    }

    public Metrics getMetrics() {
        return metrics;
    }

    /**
     * Always replaces the reference, so passing null leaves getCurrentActivity() returning null.
     * It returns this so calls can be chained.
     */
    public WelsavelSdk setCurrentActivity(Activity activity) {
        currentActivityRef = new WeakReference<>(activity);
        return this;
    }

    /**
     * Null when no Activity has been recorded yet or when the recorded one has been
     * garbage-collected.
     */
    public Activity getCurrentActivity() {
        Activity currentActivity = null;
        if (currentActivityRef != null) {
            currentActivity = currentActivityRef.get();
        }
        return currentActivity;
    }

    /**
     * Gives null for any Context that is not an Activity; initialize() passes the application
     * context here.
     */
    private Activity asActivity(Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        }
        return null;
    }

    /**
     * <i>Instead, call {@link WelsavelSdk#with(Context, SdkFeature...)}</i><br>
     * Error thrown if not already initialized
     *
     * @return SDK Instance, or error if not initialized.
     */
    @Deprecated
    private static WelsavelSdk getInstance() {
        // Throws instead of returning null so that callers of the static helpers fail loudly
        // before the default instance exists.
        synchronized (WelsavelSdk.class) {
            if (instance == null) {
                throw new IllegalStateException("Must Initialize WelsavelSdk before using getInstance()");
            }
            return instance;
        }
    }


    /**
     * Older compatible alias
     * @return instance, error if not initialized
     */
    @Deprecated
    public static WelsavelSdk getDefaultInstance() {
        // Public route to the private getInstance(); like it, this throws IllegalStateException
        // when no default instance is set.
        return getInstance();
    }

    // ----
    //  Compatible APIs forwarding to SdkSessionManager
    //  Client does not need to explicitly call to Session Manager instance
    //  getSdkSessionManager replaces this by nature
    // ----

    /**
     * Access session property change updates (Equivalent Java Bean listener).
     * @param listener Object notified of changes to internal properties in the client session
     * @deprecated alias for {@link SdkSessionManager#addChangeListener(PropertyChangeListener)}
     */
    @Deprecated
    public static void addSessionPropertyChangeListener(PropertyChangeListener listener) {
        // Each static session alias below resolves the default instance first, so every one of
        // them throws IllegalStateException before with(...) or setSdkInstance() has run.
        getDefaultInstance().getSdkSessionManager().addChangeListener(listener);
    }

    /**
     * Unregister interface for session property listeners.
     * @param listener Object no longer requiring change updates
     * @deprecated alias for {@link SdkSessionManager#removeChangeListener(PropertyChangeListener)}
     */
    @Deprecated
    public static void removeSessionPropertyChangeListener(PropertyChangeListener listener) {
        getDefaultInstance().getSdkSessionManager().removeChangeListener(listener);
    }

    /**
     * When there are major transitive events for the client session's sign-in status.
     * @param listener Event handler
     * @deprecated alias for {@link SdkSessionManager#addSessionEventListener(SdkSessionManager.SessionEventListener)}
     */
    @Deprecated
    public static void addSessionEventListener(SdkSessionManager.SessionEventListener listener) {
        getDefaultInstance().getSdkSessionManager().addSessionEventListener(listener);
    }

    /**
     * @deprecated alias for {@link SdkSessionManager#convertToUserSessionAsync(Long)}
     */
    @Deprecated
    public static void convertToUserSessionAsync(Long userId) {
        getDefaultInstance().getSdkSessionManager().convertToUserSessionAsync(userId);
    }

    /**
     * @deprecated alias for {@link SdkSessionManager#convertToUserSessionSync(Long)}
     */
    @Deprecated
    public static String convertToUserSessionSync(Long userId) {
        // Returns whatever the session manager's synchronous conversion returns, and runs on the
        // calling thread.
        return getDefaultInstance().getSdkSessionManager().convertToUserSessionSync(userId);
    }

    /**
     * @deprecated alias for {@link SdkSessionManager#logoutUserAsync()}
     */
    @Deprecated
    public static void logoutUserAsync() {
        getDefaultInstance().getSdkSessionManager().logoutUserAsync();
    }

    /**
     * @deprecated alias for {@link SdkSessionManager#getSessionId()}
     */
    @Deprecated
    public static String getSessionId() {
        return getDefaultInstance().getSdkSessionManager().getSessionId();
    }

    // ----

    /**
     * Starts the SDK's ignition task and then all features.
     */
    public void initialize() {
        // compareAndSet makes start-up happen once per object even when threads race. It shares
        // this flag with blockAndDoLiteInitialization(), so whichever runs first wins and the
        // other does nothing.
        if (!initStarted.compareAndSet(false, true)) { return; }

        // Seeds the weak Activity reference before any lifecycle callback fires; the callbacks
        // registered next replace it as Activities are created, started or resumed.
        this.setCurrentActivity(this.asActivity(applicationContext));
        setUpActivityTracking();
        final Collection<SdkFeature> features = getSdkFeatures();
        final IgnitionTask ignitionTask = new IgnitionTask(this);
        // The feature values view is copied into a list because setUpFeatures() sorts it with
        // Collections.sort, which needs a mutable list and Comparable features. Setup runs before
        // ignition so that every feature holds its context, listener and registrar before any init
        // task starts.
        final List<SdkFeature> featuresList = new ArrayList<>(features);
        setUpFeatures(ignitionTask, featuresList);

        // Begin ignition; each feature's init task depends on it
        ignitionTask.initialize();

        // Initialize Features using ignitionTask to complete startup
        startFeatureTasks(ignitionTask, featuresList);
    }

    public void blockAndDoLiteInitialization() throws Exception {
        // Uses the same one-shot guard as initialize(). It claims the default slot only when it is
        // empty and sets the field directly, so it never calls initialize(). Features are set up
        // but their initialize() is never called here, and the ignition work is run through
        // runIgnitionWork() instead of initialize().
        if (!initStarted.compareAndSet(false, true)) { return; }

        synchronized (WelsavelSdk.class) {
            if (instance == null) {
                instance = this;
            }
        }

        setUpActivityTracking();
        final Collection<SdkFeature> features = getSdkFeatures();
        final IgnitionTask ignitionTask = new IgnitionTask(this);
        setUpFeatures(ignitionTask, new ArrayList<>(features));
        ignitionTask.runIgnitionWork();
    }

    private void setUpActivityTracking() {
        // Creates a new helper each time it is called. The three callbacks keep the current
        // Activity up to date on create, start and resume, but not on pause or destroy.
        activityLifecycleHelper = new ActivityLifecycleCallbackHelper(applicationContext);
        activityLifecycleHelper.registerActivityCallbacks(new ActivityLifecycleCallbackHelper.ActivityLifecycleCallbacksAdapter() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                WelsavelSdk.this.setCurrentActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                WelsavelSdk.this.setCurrentActivity(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                WelsavelSdk.this.setCurrentActivity(activity);
            }
        });
        final Context context = this.applicationContext;
        // ForegroundTracker is registered only when the stored context is an Application;
        // otherwise app foreground events are not tracked.
        if (context instanceof Application) {
            ((Application) context).registerActivityLifecycleCallbacks(appLifecycleObserver);
        }
    }

    private void setUpFeatures(final IgnitionTask ignitionTask, final List<SdkFeature> featuresList) {
        // Sorts features by their Comparable order, which sets the order of context setup,
        // permission declaration and, later, initialize() calls.
        Collections.sort(featuresList);
        // The ignition task gets the DUMMY listener, so its own success does not count down the
        // feature latch; only real features reach featureInitListenerInternal.
        ignitionTask.setFeatureParameters(applicationContext, this, SdkFeatureInitListener.DUMMY);
        // The ignition task and every feature add to the same wantedDangerousPermissions set,
        // which getWantedSdkDangerousPermissions() exposes.
        ignitionTask.onDeclareDangerousPermissions(wantedDangerousPermissions);
        ignitionTask.onContextSet();
        for (SdkFeature f : featuresList) {
            f.setFeatureParameters(applicationContext, this, featureInitListenerInternal);
            f.onDeclareDangerousPermissions(wantedDangerousPermissions);
            f.onContextSet();
        }

        // The registrar is created only after every feature has declared its permissions, and each
        // feature receives the same registrar instance.
        configManager.initializePermsRegistrar();
        ignitionTask.setSdkPermissionsRegistrar(configManager.getSdkPermissionsRegistrar());
        for (SdkFeature f : featuresList) {
            f.setSdkPermissionsRegistrar(configManager.getSdkPermissionsRegistrar());
        }
        // The permissions manager is created after the registrar has been handed out.
        configManager.initializePermsManager();

        // With manual flow the manager is never hooked to Activity callbacks, so the client must
        // forward results itself through onRequestSdkPermissionsResult().
        if (!manualPermissionsFlow) {
            activityLifecycleHelper.registerActivityCallbacks(configManager.getSdkPermissionsManager());
        }
    }

    private void startFeatureTasks(final IgnitionTask ignitionTask, final List<SdkFeature> featuresList) {
        // For each feature, in sorted order, its init task first waits on the ignition task, then
        // its declared dependencies are added, and only then is initialize() called. Adding a
        // dependency after initialize() could let the task start too early.
        for (SdkFeature f : featuresList) {
            f.initTask.addTaskDependent(ignitionTask.initTask);
            // Dependencies are looked up in the full index, so a feature can depend on a member of
            // a group even though that member is not in the sorted list.
            addFeatureDependencies(features, f);
            f.initialize();
        }
    }

    /**
     * Calls initialize() on every indexed feature in map order without adding ignition or declared
     * dependencies and without checking initStarted.
     */
    public void initializeFeatures() {
        final Collection<SdkFeature> features = getSdkFeatures();
        final List<SdkFeature> featuresList = new ArrayList<>(features);
        for (SdkFeature f : featuresList) { f.initialize(); }
    }

    /**
     * Shuts down the legacy executor, clears initialized, unregisters the Activity callbacks and
     * clears the default slot. The object stays in instancesByEnvironment, and its initStarted
     * stays true, so calling initialize() on it again returns at once.
     */
    static void tearDown() {
        synchronized (WelsavelSdk.class) {
            if (instance != null && instance.legacyExecutor != null) { instance.legacyExecutor.shutdownNow(); }
            if (instance != null && instance.initialized != null) { instance.initialized.set(false); }
            if (instance != null && instance.activityLifecycleHelper != null) {
                instance.activityLifecycleHelper.clearActivityCallbacks();
                instance.activityLifecycleHelper = null;
            }

            instance = null;
        }
    }

    public ActivityLifecycleCallbackHelper getActivityLifecycleCallbackHelper() {
        return activityLifecycleHelper;
    }

    public ExecutorService getLegacyExecutorService() {
        return legacyExecutor;
    }

    /**
     * Returns the same pool as getOsExecutorService().
     */
    public static ExecutorService getExecutorService() {
        return sharedExecutor;
    }

    public static ExecutorService getOsExecutorService() {
        return sharedExecutor;
    }

    public static void execute(Runnable command) {
        sharedExecutor.execute(command);
    }

    public Object getConnectionConfig() {
        return this.connectionConfig;
    }

    @SuppressWarnings({"rawtypes", "SuspiciousMethodCalls"})
    void addFeatureDependencies(Map<Class<? extends SdkFeature>, SdkFeature> featuresIndex, SdkFeature feature) {
        final DependsOnFeatures dependsOn = feature.getClass().getAnnotation(DependsOnFeatures.class);
        if (dependsOn != null) {
            for (Class depFeatureClass : dependsOn.value()) {
                if (depFeatureClass.isInterface()) {
                    for (SdkFeature f : featuresIndex.values()) {
                        if (depFeatureClass.isAssignableFrom(f.getClass())) {
                            feature.initTask.addTaskDependent(f.initTask);
                        }
                    }
                } else {
                    SdkFeature depFeature = featuresIndex.get(depFeatureClass);
                    if (depFeature == null) {
                        throw new SdkTaskDependentException("Referenced Feature was null, does the feature exist?");
                    }
                    feature.initTask.addTaskDependent(depFeature.initTask);
                }
            }
        }
    }

    /**
     * Results are dropped when no default instance exists; otherwise they are passed to its config
     * manager while holding the class lock.
     */
    public static void onRequestSdkPermissionsResult(int requestCode,
                                                     String[] permissions,
                                                     int[] grantResults) {
        synchronized (WelsavelSdk.class) {
            if (WelsavelSdk.instance == null) { return; }
            instance.configManager.onRequestSdkPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public static SdkPermissionsManager getSdkPermissionsManager() {
        // Returns null before a default instance exists instead of throwing, unlike
        // getDefaultInstance().
        if (WelsavelSdk.instance == null) { return null; }
        return WelsavelSdk.getDefaultInstance().configManager.getSdkPermissionsManager();
    }

    public static SdkPermissionsRegistrar getSdkPermissionsRegistrar() {
        if (WelsavelSdk.instance == null) { return null; }
        return WelsavelSdk.getDefaultInstance().configManager.getSdkPermissionsRegistrar();
    }

    /**
     * Does nothing when no default instance exists; values set before that are lost.
     */
    public static void addGlobalInfoPacketField(String key, Object value) {
        if (WelsavelSdk.instance == null) { return; }
        WelsavelSdk.getDefaultInstance().configManager.addGlobalInfoPacketField(key, value);
    }

    public SdkPermissionsListener getSdkPermissionsListener() {
        return permissionsListener;
    }

    /**
     * A live view of the feature map; prepareForRemoval() empties it.
     */
    public Collection<SdkFeature> getSdkFeatures() {
        return features.values();
    }

    /**
     * A read-only view that reflects later additions to the set.
     */
    public Collection<String> getWantedSdkDangerousPermissions() {
        return Collections.unmodifiableSet(wantedDangerousPermissions);
    }

    /**
     * Throws IllegalStateException when there is no default instance.
     */
    public static <T extends SdkFeature> T getSdkFeature(Class<T> featureClass) {
        return getDefaultInstance().getCurrentSdkFeature(featureClass);
    }

    /**
     * The lookup is by exact runtime class, so asking for a superclass or interface returns null.
     * Members nested in a group are found too, because indexing walks into groups.
     */
    public <T extends SdkFeature> T getCurrentSdkFeature(Class<T> featureClass) {
        //noinspection unchecked
        return (T) features.get(featureClass);
    }

    @SuppressWarnings("unused")
    public static boolean isDebuggable() {
        if (instance == null) { return false; }
        return getDefaultInstance().debuggable;
    }

    /**
     * True only after every indexed feature has reported success through the latch listener, and
     * false again after tearDown().
     */
    public static boolean isInitialized() {
        synchronized (WelsavelSdk.class) {
            return (instance != null && instance.initialized.get());
        }
    }

    public SdkLogger log() {
        return logger;
    }

    @SuppressWarnings("unused")
    public static SdkLogger getLogger() {
        // Before any default instance exists, this returns the shared static logger instead of a
        // configured one.
        if (instance == null) { return sdkLogger; }
        return getDefaultInstance().logger;
    }

    public GpLog getLog() {
        return gpLog;
    }

    /**
     * Keys are runtime classes, so two features of the same class keep only the later one in the
     * map, and the latch size drops to match.
     */
    private static Map<Class<? extends SdkFeature>, SdkFeature> indexFeatures(Collection<? extends SdkFeature> featuresList) {
        Map<Class<? extends SdkFeature>, SdkFeature> map = new HashMap<>(featuresList.size());
        indexFeaturesInto(map, featuresList);
        return  map;
    }

    /**
     * A group is indexed itself and then recursively with its members, so nested groups are
     * flattened into the one map.
     */
    private static void indexFeaturesInto(Map<Class<? extends SdkFeature>, SdkFeature> map, Collection<? extends SdkFeature> features) {
        for (SdkFeature f : features) {
            map.put(f.getClass(), f);
            if (f instanceof SdkFeatureGroup) {
                indexFeaturesInto(map, ((SdkFeatureGroup) f).getSdkFeatures());
            }
        }
    }

    /**
     * The latch counts initSuccessful calls and does not wait on any thread. When the count reads
     * zero, the SDK is marked initialized and the client listener is told. initError does not
     * count down, so a failed feature keeps initialized false. With zero features, no call ever
     * arrives and initialized is never set here.
     */
    SdkFeatureInitListener<?> createInitListener(int sdkFeatureCount) {
        return new SdkFeatureInitListener<Object>() {
            final CountDownLatch latch = new CountDownLatch(sdkFeatureCount);
            @Override
            public void initSuccessful(Object result) {
                latch.countDown();
                if (latch.getCount() == 0) {
                    initialized.set(true);
                    featureInitListener.initSuccessful(WelsavelSdk.this);
                }
            }

            @Override
            public void initError(Exception exception) {
                // Errors are passed on at once, one call per failure, and the latch count is left
                // unchanged.
                featureInitListener.initError(exception);
            }
        };
    }

    @Override
    public void onGpConfigUpdate(@NonNull JsonObject gpConfig) {
        // A config without a GDKConfig object throws IllegalStateException before the time delta
        // or the logging flag is touched.
        JsonObject gdkConfig = JsonTool.getJsonObject(gpConfig, "GDKConfig");
        if (gdkConfig == null) { throw new IllegalStateException("Missing GdkConfig"); }

        // The server time delta is updated only when the key is present.
        Long currentTime = JsonTool.getLongOrNull(gdkConfig, "app_time_current_range");
        if (currentTime != null) {
            serverSyncService.updateDelta(currentTime);
        }

        // A missing flag counts as false, so an update without it turns GpLog off.
        boolean loggingEnabled = JsonTool.getBoolean(gdkConfig, "logging_enabled", false);
        gpLog.setEnabled(loggingEnabled);
    }

    public void syncWithServerTime(String timeFromServer) {
        serverSyncService.updateTime(timeFromServer);
    }

    public boolean isTimeCorrect() {
        return serverSyncService.isTimeCorrect();
    }

    /**
     * Empties the index, so getSdkFeatures() and getCurrentSdkFeature() find nothing afterward;
     * the latch size fixed at construction is not changed.
     */
    public void prepareForRemoval() {
        this.features.clear();
    }

    public String getIdentifier() {  // NOT NULL
        return "com.welsavel.sdk:sdk-android-core";
    }

    public String getVersion() { return "4.7.0"; }

    public static class Builder {

        private final Context context;

        /**
         * Features in the order they were added; duplicates are allowed here and collapse by class
         * when indexed.
         */
        private final List<SdkFeature> features = new ArrayList<>();
        private String clientKey;
        private String clientName;
        private int clientId;
        private String imageUrlPrefix;
        private String hostName;
        private SdkTaskPriorityExecutor priorityExecutor;
        private SdkPermissionsListener permissionsListener;
        /**
         * Unless changed, REST URLs, request signing, fetching the app config and fetching the
         * session are on, and forced HTTPS, manual permissions and disabling the encrypter are
         * off.
         */
        private boolean debuggable, restUrlsEnabled = true, requestSigningEnabled = true, forceHttps = false, fetchAppConfig = true, fetchSession = true,
            manualPermissionsFlow = false, sdkEncrypterDisabled = false;
        // a default logger is created in build() if none is explicitly set
        private SdkLogger logger;
        private SdkFeatureInitListener<WelsavelSdk> featureInitListener;
        private HashMap<String, Object> globalInfoPacketFields;
        /**
         * Keyed by name; setDefaultConnectionBuilder writes under the fixed key
         * "defaultRequestBuilder", so addConnectionBuilder with that same key replaces the
         * default.
         */
        private Map<String, GpNetwork.ConnectionBuilder> connectionBuilders = new TreeMap<>();
        private Long restoredUserId;
        private String restoredSessionId;
        /**
         * 0 means no app-specific file; setAppSpecificDefaultFile refuses 0.
         */
        private int appSpecificDefaultFileId = 0;
        private Object connectionConfig = null;

        /**
         * Default constructor with only context needed.
         * @param context context to use; its application context is kept
         */
        public Builder(Context context) {
            // These utilities are initialized before the null check, so they run even when the
            // constructor then throws for a null context.
            UiThreadUtil.initialize();
            BGLooperThreadSrvc.initialize();
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }
            // Only the application context is kept, so the SDK never holds an Activity through the
            // Builder.
            this.context = context.getApplicationContext();
            // Default prefix, which imageUrlPrefix() can replace with any non-empty value.
            this.imageUrlPrefix = "https://static.vendor.example/img/md5/";

            globalInfoPacketFields = new HashMap<>();
        }

        /**
         * Returns the live map, not a copy.
         */
        HashMap<String, Object> getGlobalInfoPacketFields() {
            return globalInfoPacketFields;
        }

        /**
         * A null value is accepted; reusing a key replaces the earlier value.
         */
        public Builder injectGlobalInfoPacketField(String fieldName, Object fieldValue) {
            if (SdkUtils.isNullOrEmpty(fieldName)) {
                throw new IllegalArgumentException("Injected Global InfoPacket Field's key must not be null or empty");
            }
            globalInfoPacketFields.put(fieldName, fieldValue);
            return this;
        }

        /**
         * The SDK client Key.
         * @param key client key
         * @return builder (self)
         */
        public Builder clientKey(String key) {
            if (SdkUtils.isNullOrEmpty(key)) {
                throw new IllegalArgumentException("SDK Client Key must not be null or empty.");
            }
            this.clientKey = key;
            return this;
        }

        /**
         * The SDK client Name.
         * @param name client's name
         * @return builder (self)
         */
        public Builder clientName(String name) {
            if (SdkUtils.isNullOrEmpty(name)) {
                throw new IllegalArgumentException("SDK Client Name must not be null or empty.");
            }
            this.clientName = name;
            return this;
        }

        /**
         * @param id Client identifier
         * @return builder (self)
         * @throws IllegalArgumentException if id is non-positive
         */
        public Builder clientId(final int id) {
            // Rejects 0 and negatives, e.g. -5 throws. If this is never called, clientId stays 0
            // and build() still passes 0 into the GpEnvironment.
            if (id <= 0) {
                throw new IllegalArgumentException("SDK Client ID must not equal to or below zero.");
            }
            this.clientId = id;
            return this;
        }

        public Builder imageUrlPrefix(final String url) {
            if (SdkUtils.isNullOrEmpty(url)) {
                throw new IllegalArgumentException("SDK Image URL prefix must not be null or empty.");
            }
            this.imageUrlPrefix = url;
            return this;
        }

        /**
         * Namespace of the service provider
         * @param hostName DNS to resolve service endpoints
         * @return builder (self)
         */
        public Builder hostName(String hostName) {
            if (SdkUtils.isNullOrEmpty(hostName)) {
                throw new IllegalArgumentException("SDK Hostname must not be null or empty.");
            }
            this.hostName = hostName;
            return this;
        }

        /**
         * Specifies that the app config is not fetched during initialization.
         */
        public Builder doNotFetchAppConfig() {
            this.fetchAppConfig = false;
            return this;
        }

        /**
         * Specifies that the session is not fetched during initialization.
         */
        public Builder doNotFetchSession() {
            this.fetchSession = false;
            return this;
        }

        /**
         * Specifies that the developer will handle requesting permissions.
         */
        public Builder handlePermissionsFlowManually() {
            this.manualPermissionsFlow = true;
            return this;
        }

        /**
         * @deprecated REST URLS are the default now; see {@link #disableRestUrlsForPostRequests()}
         */
        @Deprecated
        public Builder useRestUrlsForPostRequests() {
            // Only logs a hint and changes no setting. It uses the static getLogger(), which falls
            // back to the shared logger while no default instance exists.
            WelsavelSdk.getLogger().d(TAG, "REST URLs for network requests are enabled by default. Please call disableRestUrlsForPostRequests() to disable.");
            return this;
        }

        /**
         * Turns off REST URLs for requests.
         * @return builder (self)
         */
        public Builder disableRestUrlsForPostRequests() {
            this.restUrlsEnabled = false;
            return this;
        }

        /**
         * Turns off request signing, which is on by default.
         * @return builder
         */
        public Builder disableRequestSigning() {
            this.requestSigningEnabled = false;
            return this;
        }

        public Builder forceHttpsForAllRequests() {
            this.forceHttps = true;
            return this;
        }

        public Builder disableSdkEncrypter() {
            this.sdkEncrypterDisabled = true;
            return this;
        }

        /**
         * Preloads user data into the session of the SDK.
         * @param userId the userId stored by the client
         * @param sessionId the session id stored by the client
         * @return builder (self)
         */
        public Builder restoreUserState(Long userId, String sessionId) {
            // No checks are done here; the SDK constructor restores state only when userId is
            // non-null.
            restoredUserId = userId;
            restoredSessionId = sessionId;
            return this;
        }

        /**
         * Stacks each listed feature onto the builder.
         * @param features one or more
         * @return builder (self)
         */
        public Builder features(SdkFeature... features) {
            // A null or empty array throws. A null element throws from addFeature partway through,
            // after earlier elements have already been added.
            if (features == null) {
                throw new IllegalArgumentException("SDK Features must not be null.");
            }
            if (features.length == 0) {
                throw new IllegalArgumentException("SDK Features must not be empty.");
            }

            for (SdkFeature feature : features) {
                addFeature(feature);
            }
            return this;
        }

        public Builder addFeature(SdkFeature feature) {
            if (feature == null) {
                throw new IllegalArgumentException("SDK Features must not be null.");
            }
            this.features.add(feature);
            return this;
        }

        public Builder clearFeatureList() {
            // Leaves the list empty, which features() alone cannot do; build() does not reject an
            // empty list.
            this.features.clear();
            return this;
        }

        public Builder featureInitListener(SdkFeatureInitListener<WelsavelSdk> featureInitListener) {
            if (featureInitListener == null) {
                throw new IllegalArgumentException("SdkFeatureInitListener must not be null.");
            }
            this.featureInitListener = featureInitListener;
            return this;
        }

        public Builder priorityExecutor(SdkTaskPriorityExecutor executor) {
            if (executor == null) {
                throw new IllegalArgumentException("SdkPriorityTaskExecutor must not be null.");
            }
            this.priorityExecutor = executor;
            return this;
        }

        public Builder setSdkPermissionsListener(SdkPermissionsListener permissionsListener) {
            if (permissionsListener == null) {
                throw new IllegalArgumentException("SdkPermissionsListener must not be null.");
            }
            this.permissionsListener = permissionsListener;
            return this;
        }

        /**
         * Logging utility used by the SDK.
         * @param logger logger to use
         * @return builder (self)
         */
        public Builder logger(SdkLogger logger) {
            if (logger == null) {
                throw new IllegalArgumentException("SDK Logger must not be null.");
            }
            this.logger = logger;
            return this;
        }

        /**
         * When no logger is set, a debug-level default logger is used if this is true.
         * @param debuggable debug flag
         * @return builder (self)
         * @see #logger(SdkLogger)
         */
        public Builder debuggable(boolean debuggable) {
            this.debuggable = debuggable;
            return this;
        }

        public  Builder setDefaultConnectionBuilder(GpNetwork.ConnectionBuilder builder) {
            // Stored under the same map key each time, so a later call replaces the earlier
            // builder.
            if (builder == null ) { throw new IllegalArgumentException(); }
            this.connectionBuilders.put("defaultRequestBuilder", builder);
            return this;
        }

        public  Builder addConnectionBuilder(String key, GpNetwork.ConnectionBuilder builder) {
            // An empty or null key and a null builder each throw IllegalArgumentException with no
            // message.
            if( TextUtils.isEmpty(key) ) { throw new IllegalArgumentException(); }
            if (builder == null ) { throw new IllegalArgumentException(); }
            this.connectionBuilders.put(key, builder);
            return this;
        }

        /**
         * Returns void, so it cannot be chained like the other setters.
         */
        public void setAppSpecificDefaultFile(int id) {
            if (id == 0) { throw new IllegalArgumentException(); }
            appSpecificDefaultFileId = id;
        }

        public void addConnectionConfiguration(Object config) {
            // Any object is accepted, including null, which makes the SDK constructor fall back to
            // OkHttpConnectionConfig.
            connectionConfig = config;
        }

        public WelsavelSdk build() {
            // Connection builders are handed to GpNetwork before the SDK is constructed, so every
            // build() call registers them again.
            GpNetwork.registerBuilders(connectionBuilders);

            if (logger == null) {
                // The debuggable flag picks a debug-level default logger only when no logger was
                // set; an explicit logger is kept as given.
                if (debuggable) {
                    logger = new SdkDefaultLogger(Log.DEBUG);
                } else {
                    logger = new SdkDefaultLogger();
                }
            }

            if (priorityExecutor == null) {
                priorityExecutor = SdkTaskPriorityExecutor.create();
            }

            // DUMMY stands in for a missing listener, so the constructor and the latch callback
            // can call it without null checks.
            if (featureInitListener == null) {
                featureInitListener = SdkFeatureInitListener.DUMMY;
            }

            if (SdkUtils.isNullOrEmpty(hostName)) {
                hostName = DEFAULT_HOSTNAME;
            }

            // The environment is built from the client id, key, name and resolved host. Each
            // build() creates a new SDK, and registerInstance keeps only the first one per
            // environment.
            GpEnvironment env = new GpEnvironment(clientId, clientKey, clientName, hostName);
            WelsavelSdk sdk = new WelsavelSdk(this, env);
            registerInstance(sdk);
            return sdk;
        }
    }
}
