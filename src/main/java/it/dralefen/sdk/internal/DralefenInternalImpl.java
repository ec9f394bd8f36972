/*
 * Holds the SDK's runtime state: it builds a DralefenContext with a DefaultModule, injects its
 * collaborators and drives the open/close lifecycle. open checks credentials against what
 * ConfigManager has stored, queues the caller's listener and starts a DralefenInitializationTask
 * unless one is already running. The task's callbacks set initialized and drain the queue.
 * Session, tracker and theme accessors are gated on initialized and GDPR compliance, and close, or
 * a broadcast of the close action, tears this state back down.
 */
package it.dralefen.sdk.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import it.dralefen.sdk.DralefenCredentials;
import it.dralefen.sdk.DralefenEventTracker;
import it.dralefen.sdk.DralefenGDPRComplianceManager;
import it.dralefen.sdk.DralefenSearchParameters;
import it.dralefen.sdk.DralefenServerConfig;
import it.dralefen.sdk.DralefenSession;
import it.dralefen.sdk.DralefenTheme;
import it.dralefen.sdk.exception.DralefenError;
import it.dralefen.sdk.exception.DralefenErrorType;
import it.dralefen.sdk.exception.DralefenMissingGDPRComplianceException;
import it.dralefen.sdk.exception.DralefenNotOpenedException;
import it.dralefen.sdk.internal.analytics.AnalyticsStorageManager;
import it.dralefen.sdk.internal.analytics.EventReporter;
import it.dralefen.sdk.internal.config.Config;
import it.dralefen.sdk.internal.config.ConfigHelper;
import it.dralefen.sdk.internal.config.ConfigManager;
import it.dralefen.sdk.internal.config.ConfigNetworkDescriptor;
import it.dralefen.sdk.internal.di.DralefenInject;
import it.dralefen.sdk.internal.modules.DefaultModule;
import it.dralefen.sdk.internal.util.Logging;

import java.util.ArrayList;
import java.util.List;

public class DralefenInternalImpl implements DralefenInternal {
    /**
     * Filled by dralefenContext's injector in the constructor; the asserts there check the ones
     * the code depends on.
     */
    @DralefenInject public DralefenUserPreferences userPreferences;
    @DralefenInject public CatalogSynchronizer catalogSynchronizer;
    @DralefenInject public DralefenGDPRComplianceManagerInternal gdprComplianceManager;
    @DralefenInject public ConfigManager configManager;
    @DralefenInject public AnalyticsStorageManager storageManager;
    @DralefenInject public DralefenTheme theme;
    @DralefenInject public DralefenEventTracker dralefenEventTracker;
    @DralefenInject public DralefenScannerFactory dralefenScannerFactory;
    @DralefenInject public FingerprintManager fingerprintManager;
    @DralefenInject public ConfigNetworkDescriptor configNetworkDescriptor;
    @DralefenInject public EventReporter eventReporter;

    private static final String TAG = "Dralefen";

    /**
     * Package-visible so tests can substitute tasks; the constructor installs one that builds
     * DralefenInitializationTaskImpl.
     */
    @VisibleForTesting DralefenInitializationTask.Provider taskProvider;
    /**
     * The task in flight, or null; open starts a task only while this is null, and the callbacks
     * and close clear it.
     */
    private DralefenInitializationTask initializationTask;
    /**
     * Listeners waiting for the running initialization; each is called once, and the list is
     * cleared when a result arrives.
     */
    @VisibleForTesting List<DralefenOpenListener> openListeners;

    @VisibleForTesting DralefenSession defaultSession;
    /**
     * Set true only by a successful initialization and cleared by failure or close; gates the
     * session, tracker and theme accessors.
     */
    @VisibleForTesting boolean initialized;

    private DralefenSearchParameters defaultSearchParameters;

    private final Context context;
    private final DralefenContext dralefenContext;


    public DralefenInternalImpl(Context context, final DralefenServerConfig serverConfig) {
        super();

        assert context != null;
        // Keeps the application context so this long-lived object holds no activity; DefaultModule
        // still receives the context as passed.
        this.context = context.getApplicationContext();
        assert this.context != null;

        DefaultModule defaultModule = new DefaultModule(context, serverConfig);

        dralefenContext = new DralefenContext(defaultModule);
        // Each new DralefenInternalImpl replaces the shared DralefenContext with its own.
        DralefenContext.setShared(dralefenContext);
        dralefenContext.initialize(serverConfig);
        // Runs after initialize(serverConfig), injecting the annotated fields of this instance
        // first and then the context's own dependencies.
        dralefenContext.getInjector().inject(this);
        dralefenContext.getInjector().inject(dralefenContext);

        assert userPreferences != null;
        assert catalogSynchronizer != null;
        assert configManager != null;
        assert storageManager != null;
        assert dralefenEventTracker != null;
        assert configNetworkDescriptor != null;
        assert eventReporter != null;

        // receiver is a field initializer, so it already exists when the constructor body runs.
        // From API 33 the receiver is registered as not exported, so broadcasts from other apps
        // can't reach it; older levels use the plain call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.context.registerReceiver(receiver, new IntentFilter(DralefenInternalImpl.ACTION_CLOSE_DRALEFEN),
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.context.registerReceiver(receiver, new IntentFilter(DralefenInternalImpl.ACTION_CLOSE_DRALEFEN));
        }
        taskProvider = new DralefenInitializationTask.Provider() {
            @Override
            public DralefenInitializationTask createTask(DralefenInitializationListener listener) {
                return new DralefenInitializationTaskImpl(configNetworkDescriptor, configManager,
                                                       listener);
            }
        };
        openListeners = new ArrayList<>(2);
    }

    /**
     * The action that receiver filters on.
     */
    private static final String ACTION_CLOSE_DRALEFEN = "it.dralefen.sdk.internal.DralefenInternalImpl.ACTION_CLOSE_DRALEFEN";

    /**
     * Any broadcast with ACTION_CLOSE_DRALEFEN closes this instance, the same as calling close().
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_CLOSE_DRALEFEN.equals(intent.getAction())) {
                close();
            }
        }
    };

    @Override
    public synchronized void close() {
        // Cleared first so accessors called during teardown already report not opened.
        initialized = false;

        eventReporter.stop();

        // Only a DralefenEventTrackerImpl is closed and replaced; any other injected tracker is
        // kept as is.
        if (dralefenEventTracker instanceof DralefenEventTrackerImpl) {
            ((DralefenEventTrackerImpl) dralefenEventTracker).close();
            // The next open hands out a new tracker; the closed one stays closed for its holders.
            dralefenEventTracker = new DralefenEventTrackerImpl(eventReporter);
        }

        // Sessions are reached through this broadcast; this class keeps no list of them.
        context.sendBroadcast(new Intent("it.dralefen.sdk.internal.DralefenSessionImpl.ACTION_CLOSE"));
        // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so no initialization
        // callback runs for the cancelled task.
        cancelInitializationTask(true);
        configManager.reset();
    }

    @Override
    public DralefenSession createSession() throws DralefenMissingGDPRComplianceException, DralefenNotOpenedException {
        // Not-opened is checked before GDPR, so a closed instance reports
        // DralefenNotOpenedException even without consent.
        if (!initialized) {
            throw new DralefenNotOpenedException();
        }

        if (!gdprComplianceManager.isGDPRCompliant()) {
            throw new DralefenMissingGDPRComplianceException();
        }

        // Each call returns a new DralefenSessionImpl with its own ConfigHelper, carrying the
        // current default search parameters.
        return new DralefenSessionImpl(context, dralefenContext, configManager, new ConfigHelper(configManager), dralefenScannerFactory,
                fingerprintManager, eventReporter, defaultSearchParameters);
    }

    /**
     * A default session is replaced only when it is missing or a DralefenSessionImpl marked
     * invalidated. Otherwise the same instance is returned.
     */
    private boolean isDefaultSessionReusable() {
        if (defaultSession == null) {
            return false;
        }

        if(defaultSession instanceof DralefenSessionImpl && ((DralefenSessionImpl)defaultSession).invalidated) {
            return false;
        }

        return true;
    }

    @Override
    public DralefenSession getDefaultSession() {
        // Unlike createSession, an unmet condition gives null here instead of an exception.
        if (!initialized) {
            return null;
        }

        if (!gdprComplianceManager.isGDPRCompliant()) {
            return null;
        }

        // Built lazily with the search parameters held at that moment.
        if (!isDefaultSessionReusable()) {
            defaultSession = new DralefenDefaultSessionImpl(context, dralefenContext, configManager, new ConfigHelper(configManager),
                    dralefenScannerFactory, fingerprintManager, eventReporter, defaultSearchParameters);
        }

        return defaultSession;
    }

    @Override
    public DralefenEventTracker getEventTracker() throws DralefenNotOpenedException {
        if (!initialized) {
            throw new DralefenNotOpenedException();
        }

        return dralefenEventTracker;
    }

    @Override
    public DralefenGDPRComplianceManager getGDPRComplianceManager() {
        return gdprComplianceManager;
    }

    @Nullable
    @Override
    public DralefenCredentials getDralefenCredentials() {
        // Both account and space id must be stored; the API key is never exposed here.
        String accountId = configManager != null ? configManager.getAccountId() : null;
        String spaceId = configManager != null ? configManager.getSpaceId() : null;
        return (accountId == null || spaceId == null) ? null : new DralefenCredentials(accountId, spaceId);
    }

    @Override
    public DralefenTheme getTheme() throws DralefenNotOpenedException {
        if (!initialized) {
            throw new DralefenNotOpenedException();
        }

        return theme;
    }

    @Override
    public boolean isOpen() {
        return initialized;
    }

    @Override
    public synchronized void open(String accountId, String apiKey, String spaceId, DralefenOpenListener listener) {
        Logging.getInstance().d(TAG, "open: " + accountId);
        // A missing accountId or apiKey fails at once; spaceId may be null.
        if (accountId == null || apiKey == null) {
            listener.onDralefenOpenFailed(new DralefenError(DralefenErrorType.BAD_CREDENTIALS));
            return;
        }

        String accountIdSaved = configManager.getAccountId();
        String spaceIdSaved = configManager.getSpaceId();
        String apiKeySaved = configManager.getApiKey();
        // Stored credentials are detected by the API key alone. They match only when account, key
        // and space all equal the arguments, and a null stored space matches only a null argument.
        // Example: with stored (a, k, null), open(a, k, s) fails with CREDENTIAL_MISMATCH, while
        // open(a, k, null) matches.
        boolean credentialsSaved = apiKeySaved != null;
        boolean credentialsMatch = credentialsSaved &&
                accountIdSaved.equals(accountId) &&
                apiKeySaved.equals(apiKey) &&
                (spaceIdSaved != null ? spaceIdSaved.equals(spaceId) : spaceId == null);

        if (credentialsSaved && !credentialsMatch) {
            listener.onDralefenOpenFailed(new DralefenError(DralefenErrorType.CREDENTIAL_MISMATCH));
            return;
        }

        // When already open with the same credentials, the call is answered synchronously without
        // a new task.
        if (credentialsSaved && credentialsMatch && isOpen()) {
            listener.onDralefenOpenSuccess();
            return;
        }

        // Otherwise the listener waits for a task; a second open while one runs only joins the
        // queue and does not set credentials again.
        openListeners.add(listener);

        if (initializationTask == null) {
            dralefenContext.initClientCredentials(accountId, apiKey, spaceId);
            initializationTask = taskProvider.createTask(this);
            initializationTask.execute();
        }
    }

    @Override
    public boolean isAnalyticsEnabled() {
        // Reads ConfigManager, while setAnalyticsEnabled writes through dralefenContext instead.
        return configManager != null ? configManager.isAnalyticsEnabled() : false;
    }

    @Override
    public void setAnalyticsEnabled(boolean analyticsEnabled) {
        dralefenContext.setAnalyticsEnabled(analyticsEnabled);
        // Turning analytics off also clears stored analytics data; turning it on clears nothing.
        if (!analyticsEnabled) {
            storageManager.clear();
        }
    }

    @Override
    public void setDefaultSearchParameters(@Nullable DralefenSearchParameters defaultSearchParameters) {
        // Stores a new DralefenSearchParameters built from the argument, null included, rather
        // than the caller's object; the getter likewise returns a new instance on each call.
        this.defaultSearchParameters = new DralefenSearchParameters(defaultSearchParameters);
    }

    @Override
    public void onDralefenInitialized(Config config) {
        Logging.getInstance().d(TAG, "onDralefenInitialized");

        // Runs from onPostExecute on the main thread. The task has finished, so the reference is
        // only dropped, which lets a later open start a new task.
        cancelInitializationTask(false);

        // Set before the listeners run so they can use createSession, getEventTracker and getTheme
        // right away.
        initialized = true;
        dralefenContext.initClientConfig(config);

        for (DralefenOpenListener listener : openListeners) {
            listener.onDralefenOpenSuccess();
        }
        openListeners.clear();

        // Catalog sync starts only after every waiting listener has been told of success.
        catalogSynchronizer.syncAllCatalogsAsynchronously();

        Logging.getInstance().d(TAG, "'Dralefen Initialize - success' event is disabled!");
    }

    @Override
    public void onDralefenInitializationFailed(DralefenError error) {
        Logging.getInstance().d(TAG, "onDralefenInitializationFailed");

        cancelInitializationTask(false);

        // Undoes the initClientCredentials call made by open.
        dralefenContext.initClientCredentials(null, null, null);

        initialized = false;

        // Each queued listener receives the same error object.
        for (DralefenOpenListener listener : openListeners) {
            listener.onDralefenOpenFailed(error);
        }
        openListeners.clear();

        Logging.getInstance().d(TAG, "'Dralefen Initialize - fail' event is disabled!");
    }

    /**
     * cancel is true only from close, which interrupts a running task; the callbacks pass false
     * because their task has already finished.
     */
    private void cancelInitializationTask(boolean cancel) {
        if (initializationTask != null) {
            if (cancel) {
                initializationTask.cancel(true);
            }
            initializationTask = null;
        }
    }

    @Nullable
    @Override
    public DralefenSearchParameters getDefaultSearchParameters() {
        return new DralefenSearchParameters(defaultSearchParameters);
    }
}
