/*
 * Builds the SDK's objects for injection: each @DralefenProvide method returns one component, and
 * the methods call one another to wire each component's dependencies. A single ConfigManager and
 * the caller's DralefenServerConfig are handed to the config-driven components and network clients
 * built here. Some providers keep their first instance in a field and return it on later calls;
 * the rest build a new object on every call. The first theme and the first event reporter are also
 * registered with SharedInstanceManager. Everything is built on demand, so no call order is
 * required.
 */
package it.dralefen.sdk.internal.modules;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import it.dralefen.sdk.DralefenEventTracker;
import it.dralefen.sdk.DralefenServerConfig;
import it.dralefen.sdk.DralefenTheme;
import it.dralefen.sdk.internal.BitmapUtils;
import it.dralefen.sdk.internal.CatalogSynchronizer;
import it.dralefen.sdk.internal.CatalogSynchronizerImpl;
import it.dralefen.sdk.internal.DynamicEndpointNetworkDescriptor;
import it.dralefen.sdk.internal.FingerprintManager;
import it.dralefen.sdk.internal.FingerprintNetworkClient;
import it.dralefen.sdk.internal.FingerprintNetworkDescriptor;
import it.dralefen.sdk.internal.LabsManager;
import it.dralefen.sdk.internal.SharedInstanceManager;
import it.dralefen.sdk.internal.DralefenCoachingTipsManager;
import it.dralefen.sdk.internal.DralefenEventTrackerImpl;
import it.dralefen.sdk.internal.DralefenGDPRComplianceManagerImpl;
import it.dralefen.sdk.internal.DralefenGDPRComplianceManagerInternal;
import it.dralefen.sdk.internal.DralefenLayerCoordinatorFactory;
import it.dralefen.sdk.internal.DralefenLensViewTouchHandlerFactory;
import it.dralefen.sdk.internal.DralefenLocalDetectionResultsManager;
import it.dralefen.sdk.internal.DralefenProvide;
import it.dralefen.sdk.internal.DralefenScannerFactory;
import it.dralefen.sdk.internal.DralefenSearchHistoryManagerFactory;
import it.dralefen.sdk.internal.DralefenSearchResponseHelper;
import it.dralefen.sdk.internal.DralefenSessionImpl;
import it.dralefen.sdk.internal.DralefenTapToSearchCoordinatorFactory;
import it.dralefen.sdk.internal.DralefenThemeImpl;
import it.dralefen.sdk.internal.DralefenUserFeedbackNetworkClient;
import it.dralefen.sdk.internal.DralefenUserFeedbackNetworkDescriptor;
import it.dralefen.sdk.internal.DralefenUserPreferences;
import it.dralefen.sdk.internal.DralefenUserPreferencesImpl;
import it.dralefen.sdk.internal.analytics.AnalyticsCoordinator;
import it.dralefen.sdk.internal.analytics.AnalyticsDatabaseManager;
import it.dralefen.sdk.internal.analytics.AnalyticsEventPublisher;
import it.dralefen.sdk.internal.analytics.AnalyticsStorageManager;
import it.dralefen.sdk.internal.analytics.BaseEventPublisher;
import it.dralefen.sdk.internal.analytics.EventReporter;
import it.dralefen.sdk.internal.analytics.EventReporterImpl;
import it.dralefen.sdk.internal.config.ConfigHelper;
import it.dralefen.sdk.internal.config.ConfigManager;
import it.dralefen.sdk.internal.config.ConfigNetworkDescriptor;
import it.dralefen.sdk.internal.lens.DetectorFactory;
import it.dralefen.sdk.internal.util.Logger;
import it.dralefen.sdk.internal.util.Logging;
import it.dralefen.sdk.internal.util.ViewMeasurementUtils;

public class DefaultModule extends BaseInjectionModule {

    private static final String PREFS_KEY_GDPR_COMPLIANCE = "PREFS_KEY_GDPR_COMPLIANCE";

    /**
     * Fixed at construction; passed to every network descriptor built below, so those clients use
     * the server settings given to the constructor.
     */
    private final DralefenServerConfig serverConfig;

    /**
     * Lazily filled caches: null until the matching provider first runs, then reused for the life
     * of this module.
     */
    private DralefenUserPreferences userPreferences;
    private CatalogSynchronizer catalogSynchronizer;
    private FingerprintManager fingerprintManager;
    private LabsManager labsManager;
    private ConfigManager configManager;
    private EventReporter eventReporter;
    private Logging logging;
    private DralefenEventTracker dralefenEventTracker;
    private DralefenTheme theme;
    private BitmapUtils bitmapUtils;
    private ViewMeasurementUtils viewMeasurementUtils;

    public DefaultModule(Context context, DralefenServerConfig serverConfig) {
        super(context);
        // The assert is checked only when Java assertions are enabled, so a null config may be
        // stored without an error.
        assert serverConfig != null;
        this.serverConfig = serverConfig;
    }

    @DralefenProvide
    public DralefenServerConfig serverConfig() {
        return serverConfig;
    }

    @DralefenProvide
    public DralefenUserPreferences getUserPreferences() {
        // Same assertion-only check on the context inherited from the base module; it does not
        // stop a null context when assertions are off.
        assert context != null;

        if (userPreferences == null) {
            userPreferences = new DralefenUserPreferencesImpl(context);
        }
        return userPreferences;
    }

    @DralefenProvide
    public CatalogSynchronizer getCatalogSynchronizer() {
        assert context != null;

        if (catalogSynchronizer == null) {
            // Shares the single ConfigManager from providesConfigManager rather than making its
            // own.
            catalogSynchronizer = new CatalogSynchronizerImpl(context, providesConfigManager());
        }
        return catalogSynchronizer;
    }

    @DralefenProvide
    public FingerprintManager getFingerprintManager() {
        assert context != null;

        if (fingerprintManager == null) {
            // Reuses the cached user preferences, so the fingerprint manager and the GDPR manager
            // read the same preferences object.
            fingerprintManager = new FingerprintManager(context, getUserPreferences());
        }
        return fingerprintManager;
    }

    @DralefenProvide
    public LabsManager provideLabsManager() {
        assert context != null;

        if (labsManager == null) {
            // LabsManager reads the app's default SharedPreferences.
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            labsManager = new LabsManager(sharedPreferences);
        }
        return labsManager;
    }

    @DralefenProvide
    public synchronized ConfigManager providesConfigManager() {
        if (configManager == null) {
            configManager = new ConfigManager();
        }

        return configManager;
    }

    @DralefenProvide
    public DralefenEventTracker getDralefenEventTracker() {
        // A cached tracker is kept only if it is a DralefenSessionImpl that is not closed. A null
        // tracker, one of any other type, or a closed one is replaced.
        boolean shouldUpdateTracker = dralefenEventTracker == null ||
                !(dralefenEventTracker instanceof DralefenSessionImpl) ||
                ((DralefenEventTrackerImpl) dralefenEventTracker).isClosed();
        if (shouldUpdateTracker) {
            // Cleared before rebuilding so that if no reporter is available the method returns
            // null rather than the stale tracker.
            dralefenEventTracker = null;
            EventReporter eventReporter = providesEventReporter();
            if (eventReporter != null) {
                dralefenEventTracker = new DralefenEventTrackerImpl(eventReporter);
            }
        }

        return dralefenEventTracker;
    }

    @DralefenProvide
    public Logger getDralefenLogger() {
        if (logging == null) {
            // Caches the process-wide Logging instance; the field only saves repeated lookups.
            logging = Logging.getInstance();
        }
        return logging;
    }

    @DralefenProvide
    public DralefenTheme getDralefenTheme() {
        if (theme == null) {
            theme = new DralefenThemeImpl(context.getResources());
            // Registered only when first created, so SharedInstanceManager always holds the same
            // theme this module returns.
            SharedInstanceManager.getInstance().setDralefenTheme(theme);
        }

        return theme;
    }

    @DralefenProvide
    public BitmapUtils providesBitmapUtils() {
        if (bitmapUtils == null) {
            bitmapUtils = new BitmapUtils();
        }
        return bitmapUtils;
    }

    @DralefenProvide
    public ConfigHelper providesConfigHelper() {
        // A new helper each call, but every helper wraps the same shared ConfigManager.
        return new ConfigHelper(providesConfigManager());
    }

    @DralefenProvide
    public DralefenLayerCoordinatorFactory providesDralefenLayerCoordinatorFactory() {
        // Mixes cached and fresh parts: LabsManager, BitmapUtils, the event reporter and the theme
        // are shared, while ConfigHelper is built twice (once directly, once inside the search
        // response helper) and the history factory is new.
        return new DralefenLayerCoordinatorFactory(context, provideLabsManager(), providesBitmapUtils(),
                providesConfigHelper(),providesDralefenSearchResponseHelper(), providesSearchHistoryManagerFactory(),
                providesEventReporter(), getDralefenTheme());
    }

    @DralefenProvide
    public DralefenSearchResponseHelper providesDralefenSearchResponseHelper() {
        return new DralefenSearchResponseHelper(providesConfigHelper());
    }

    @DralefenProvide
    public AnalyticsStorageManager providesAnalyticsStorageManager() {
        // A new database manager on every call; the event reporter gets its own through the
        // analytics coordinator.
        return new AnalyticsDatabaseManager(context);
    }

    @DralefenProvide
    public FingerprintNetworkClient providesFingerprintNetworkClient() {
        return new FingerprintNetworkClient(FingerprintNetworkDescriptor.get(providesConfigManager(), serverConfig),
                providesConfigManager());
    }

    @DralefenProvide
    public DralefenGDPRComplianceManagerInternal providesDralefenGDPRComplianceManagerInternal() {
      // A new GDPR manager each call, built from the shared config, fingerprint manager and
      // preferences plus a freshly built fingerprint network client.
      return new DralefenGDPRComplianceManagerImpl(context, providesConfigManager(), getFingerprintManager(), getUserPreferences(), providesFingerprintNetworkClient());
    }

    @DralefenProvide
    public AnalyticsCoordinator providesAnalyticsCoordinator() {
        // Each call builds a new storage manager and GDPR manager; through providesEventReporter
        // this happens only once, because the reporter is cached.
        return new AnalyticsCoordinator(context, providesAnalyticsStorageManager(), providesDralefenGDPRComplianceManagerInternal());
    }

    @DralefenProvide
    public EventReporter providesEventReporter() {
        // The first call builds the whole analytics chain: config manager, then coordinator, then
        // storage and GDPR manager, then fingerprint manager and user preferences.
        if (eventReporter == null) {
            eventReporter = new EventReporterImpl(context, providesConfigManager(), providesAnalyticsCoordinator());
            // Published so other code can read the same reporter through SharedInstanceManager.
            SharedInstanceManager.getInstance().setEventReporter(eventReporter);
        }
        return eventReporter;
    }

    @DralefenProvide
    public ConfigNetworkDescriptor provideConfigNetworkDescriptor() {
        // Always uses the prod descriptor, combined with the constructor's server config.
        return ConfigNetworkDescriptor.prod(providesConfigManager(), serverConfig);
    }

    @DralefenProvide
    public DetectorFactory providesDetectorFactory() {
        // A fresh factory each call, but every factory shares the cached catalog synchronizer and
        // config manager.
        return new DetectorFactory(context, providesConfigManager(), getCatalogSynchronizer());
    }

    @DralefenProvide
    public DralefenScannerFactory provideDralefenScannerFactory() {
        // The scanner factory gets a new detector factory but the single cached event reporter.
        return new DralefenScannerFactory(providesConfigManager(), providesDetectorFactory(), providesEventReporter());
    }

    @DralefenProvide
    public DralefenUserFeedbackNetworkClient provideUserFeedbackNetworkClient() {
        return new DralefenUserFeedbackNetworkClient(DralefenUserFeedbackNetworkDescriptor.get(providesConfigManager(),
                serverConfig), providesConfigManager());
    }

    @DralefenProvide
    public BaseEventPublisher providesAnalyticsNetworkClient() {
        // The analytics publisher's endpoint comes from DynamicEndpointNetworkDescriptor with the
        // shared config manager and server config.
        return new AnalyticsEventPublisher(DynamicEndpointNetworkDescriptor.get(providesConfigManager(), serverConfig), providesConfigManager());
    }

    @DralefenProvide
    public DralefenSearchHistoryManagerFactory providesSearchHistoryManagerFactory() {
        return new DralefenSearchHistoryManagerFactory();
    }

    @DralefenProvide
    public DralefenLocalDetectionResultsManager providesDralefenLocalDetectionResultsManager() {
        return new DralefenLocalDetectionResultsManager();
    }

    @DralefenProvide
    public DralefenCoachingTipsManager providesDralefenCoachingTipsManager() {
        return new DralefenCoachingTipsManager(context);
    }

    @DralefenProvide
    public ViewMeasurementUtils providesViewMeasurementUtils() {
        if (viewMeasurementUtils == null) {
            viewMeasurementUtils = new ViewMeasurementUtils();
        }
        return viewMeasurementUtils;
    }

    @DralefenProvide
    public DralefenTapToSearchCoordinatorFactory providesDralefenTapToSearchCoordinatorFactory() {
        // Each tap-to-search factory is new but shares the cached LabsManager.
        return new DralefenTapToSearchCoordinatorFactory(provideLabsManager());
    }

    @DralefenProvide
    public DralefenLensViewTouchHandlerFactory providesDralefenLensViewTouchHandlerFactory() {
        // Builds a new tap-to-search factory for each touch handler factory, so the two are
        // created as a pair.
        return new DralefenLensViewTouchHandlerFactory(providesDralefenTapToSearchCoordinatorFactory());
    }
}
