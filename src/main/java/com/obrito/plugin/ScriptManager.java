package com.obrito.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.pushnotification.GpPushNotification;
import com.welsavel.sdk.utility.UiThreadUtil;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

/**
 * Main interface to the SYPI plugin and SDK.
 * @see SynchronyPlugIn
 * @see SynchronyPlugInFragment
 */
@SuppressWarnings("WeakerAccess")
public final class ScriptManager {
    /**
     * Created lazily by sharedInstance() under the class lock, so every caller gets the same
     * instance.
     */
    private static ScriptManager instance;
    /**
     * Retrieves cached instance of ScriptManager.
     * @return Current instance
     */
    @Deprecated
    public static synchronized ScriptManager getInstance() {
        return sharedInstance();
    }

    /**
     * UiThreadUtil is set up before the constructor runs, so every module built there finds it
     * ready.
     */
    static synchronized ScriptManager sharedInstance() {
        if (instance == null) {
            UiThreadUtil.initialize();
            instance = new ScriptManager();
        }
        return instance;
    }

    /**
     * Wraps a provided context inside a ContextThemeWrapper using the base SYPI theme.
     * @param context Context to wrap
     * @return Wrapped context
     */
    public static Context wrapWithTheme(Context context) {
        // Returns a new wrapper on every call; the context passed in is left unchanged.
        return new ContextThemeWrapper(context, R.style.sypi_BaseTheme);
    }

    /**
     * Attempts to find a base activity from the provided context object. This function
     * will attempt to unwrap the context, if its a wrapped context, or use the static
     * active instance as a fallback.
     * @param context Context to use
     * @return Activity (nullable)
     */
    public static Activity findActivity(Context context) {
        // The fragment fallback can still return null when the active fragment is not attached to
        // an activity.
        Activity activity = unwrapActivity(context);
        if (activity != null) {
            return activity;
        }
        Fragment fragment = SynchronyPlugInFragment.getActiveInstance();
        if (fragment != null) {
            activity = fragment.getActivity();
            return activity;
        }
        return null;
    }

    /**
     * Walks the ContextWrapper chain and stops at the first Activity. A null context, or a chain
     * that ends in a base that is not a wrapper, yields null.
     */
    private static Activity unwrapActivity(Context context) {
        if (context == null) {
            return null;
        }
        if (context instanceof Activity) {
            return (Activity) context;
        }
        if (context instanceof ContextWrapper) {
            return unwrapActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }

    /**
     * Three states: null means never set, and it is reported as false.
     */
    private static Boolean configured;
    /**
     * True if the plugin was configured, false if the flag was never set.
     * @return True if plugin was configured, False otherwise
     */
    public static synchronized boolean isConfigured() {
        if (configured == null) {
            return false;
        }

        return configured;
    }

    /**
     * Set by the host before the plug-in starts (see SynchronyPlugIn.setConfigured).
     */
    static synchronized void setConfigured(boolean value) {
        configured = value;
    }

    /**
     * Only the application context is kept, so this long-lived singleton never holds on to an
     * Activity.
     */
    private Context appContext;

    /**
     * Guards every read and write of currentView.
     */
    private final Object viewLock = new Object();

    // --- Set up modules and managers
    private final AtomicBoolean interactive = new AtomicBoolean(true);
    /**
     * Weak, so the singleton does not keep a screen alive. When it has been collected, getView()
     * hands out a detached screen instead.
     */
    private WeakReference<PlugInScreen> currentView = new WeakReference<>(null);
    final SessionTimer sessionTimer;
    private final PluginEventDispatcher eventDispatcher;
    private final SypiInitializer initializer;
    private final AccountManager2 authManager;
    private final LoginManager loginManager;
    private final NavigationController navigation;
    private final EncryptedIdManager encryptedIdManager;
    private final BannerManager bannerManager;
    private final OffersManager offersManager;
    private final UiEvent paymentManager;
    private final TransactionHistoryManager transactionHistoryManager;
    private final RewardsRepository rewardsRepository;
    private final DigitalCardService digitalCardService;
    private final ApplyManager applyManager;
    private final RegistrationManager registrationManager;
    private final ResetPasswordFlow resetPasswordFlow;
    private final UserIdLookupController userIdLookupController;

    /**
     * Every module is constructed before any init() runs. By the time an init() executes, every
     * getter here already returns a non-null module.
     */
    private ScriptManager() {
        sessionTimer = new SessionTimer(this);
        eventDispatcher = new PluginEventDispatcher();
        initializer = new SypiInitializer(this);

        authManager = new AccountManager2(this);
        loginManager = new LoginManager(this);
        applyManager = new ApplyManager(this);
        navigation = new NavigationController(this);
        encryptedIdManager = new EncryptedIdManager(this);
        bannerManager = new BannerManager(this);
        offersManager = new OffersManager(this);
        paymentManager = new UiEvent(this);
        transactionHistoryManager = new TransactionHistoryManager(this);
        rewardsRepository = new RewardsRepository(this);
        // The only module built without a reference back to this manager.
        digitalCardService = new DigitalCardService();

        registrationManager = new RegistrationManager(this);
        resetPasswordFlow = new ResetPasswordFlow(this);
        userIdLookupController = new UserIdLookupController(this);

        // The dispatcher is wired in as the initializer callback before any module is initialized.
        initializer.setCallback(eventDispatcher);
        navigation.init();
        authManager.bindInitializer();
        encryptedIdManager.init();
        bannerManager.init();
        offersManager.init();
        paymentManager.init();
        transactionHistoryManager.bindAccount();
        rewardsRepository.refreshSettings();
        // The apply manager is registered as an event listener from construction onward, before
        // any caller can add listeners.
        eventDispatcher.registerHandler(applyManager);
    }

    /**
     * A null context is rejected before anything is stored. The initializer gets the caller's
     * context, but only its application context is kept here.
     */
    void start(Context context, int environmentId, String url, String token, String api, String appTokenHint) {
        if (context == null) {
            throw new IllegalArgumentException("Context can not be null");
        }
        appContext = context.getApplicationContext();
        initializer.initialize(context, environmentId, url, token, api, appTokenHint);
    }

    /**
     * Restarts initialization. PlugInScreen.reload() calls this after hiding its content.
     */
    void clearSession() {
        initializer.startInit();
    }

    /**
     * Drops cached per-user data in each module. Unlike logOut(), it shows no progress, dispatches
     * no event and sends no request.
     */
    void stopTimers() {
        transactionHistoryManager.clearTransactions();
        paymentManager.clear();
        rewardsRepository.reset();
        authManager.clearSession();
        bannerManager.clear();
        offersManager.clearCache();
    }

    /**
     * Dispatch event to all listeners of a particular listener type
     * @param event Type of listeners to alert
     */
    public void dispatchEvent(PlugInEventListener.PlugInEvent event) {
        eventDispatcher.dispatchEvent(event);
    }

    void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        SynchronyPlugInFragment.getHelper().onPermissionResult(requestCode, permissions, grantResults);
    }

    /**
     * Perform log-out actions on this device, then log out on the Sypi backend
     * via {@link #logOutRemote()}.
     */
    public void logOut() {
        // Nothing happens, not even the remote logout, until the session is ready.
        if (!initializer.isReady()) {
            return;
        }
        // Turns off the inactivity timeout, so the timer thread does not log out again until
        // markInteracting() is called.
        sessionTimer.clearInteracting();

        // Read before the login state is cleared, so listeners are refreshed only if a user was
        // logged in when logout began.
        boolean loggedIn = authManager.isLoggedIn();

        // Local failures are logged and swallowed, so logOutRemote() still runs afterwards.
        try {
            // trigger loading activity
            getView().beginProgress();
            authManager.clearLoginState();
            transactionHistoryManager.clearTransactions();
            paymentManager.clear();
            rewardsRepository.reset();
            loginManager.clearPendingPaymentFlow();
            getView().applyLogout();

            if (loggedIn) {
                refreshLogin();
            }

            dispatchEvent(PlugInEventListener.PlugInEvent.LOG_OUT);
        } catch (Throwable t) {
            Logger2.logException(t);
        }
        logOutRemote();
    }

    /**
     * Performs log-out actions on the Sypi backend: logging out the current user and resetting the
     * session for the current device. This method is called automatically by {@link #logOut()}.
     */
    public void logOutRemote() {
        WelsavelSdk.execute(new Runnable() {
            @Override
            public void run() {
                sendLogoutRecords();
            }
        });
    }

    /**
     * The two requests are independent: a failed logout does not prevent the device_session
     * request. The finally block ends the progress started in logOut() whatever the outcome.
     */
    private void sendLogoutRecords() {
        try {
            JsonElement result = new SypiRequest("logout").fetchResponse();
            if (result != null) {
                Logger2.logDebug("logout", result.toString());
            }
        } catch (Throwable t) {
            Logger2.logException(t);
        }
        try {
            JsonElement result = new SypiRequest("device_session").fetchResponse();
            if (result != null) {
                Logger2.logDebug("device_session", result.toString());
            }
        } catch (Throwable t) {
            Logger2.logException(t);
        } finally {
            getView().endProgress();
        }
    }

    /**
     * Refresh listeners about the authentication status
     */
    public void refreshLogin() {
        // Listeners are notified of the current status even when it has not changed.
        boolean loggedIn = authManager.isLoggedIn();
        eventDispatcher.notifyLoginStatusChanged(loggedIn);
    }

    /**
     * True if current session is active.
     * @return Session is available
     */
    @Deprecated
    public boolean isSessionValid() {
        return initializer.isReady();
    }

    /**
     * Retrieve the activity hosting the active plugin fragment.
     * @return Activity or null
     */
    public static Activity getCurrentActivity(){
        // Unlike findActivity(), there is no context to fall back on, so this is null whenever no
        // plugin fragment is active.
        Fragment instance = SynchronyPlugInFragment.getActiveInstance();
        if(instance == null) {
            return null;
        }
        return instance.getActivity();
    }

    /**
     * Encrypt a value using SYPI's secure key generator
     * @param val Sensitive value to retrieve secure id for
     * @return Encrypted value
     * @throws BadPaddingException Thrown if encrypting the provided value failed
     * @throws IllegalBlockSizeException Thrown if encrypting the provided value failed
     */
    @Deprecated
    public String getSecureValue(final String val) throws BadPaddingException, IllegalBlockSizeException {
        return encryptedIdManager.encrypt(val);
    }

    /**
     * Encrypts provided text using SYPI's SecureKey.
     * @param hasKey Key flag passed to the id manager
     * @param text Plain text to encrypt
     * @return Encrypted value
     * @throws BadPaddingException Thrown if encrypting the provided value failed
     * @throws IllegalBlockSizeException Thrown if encrypting the provided value failed
     */
    @Deprecated
    public String getSecureValueFor(final boolean hasKey, final String text) throws BadPaddingException, IllegalBlockSizeException {
        return encryptedIdManager.resolveId(hasKey, text);
    }

    /**
     * Retrieve the stored secure id if available.
     * @return Stored secure key
     */
    @Deprecated
    public String getStoredKey() {
        return encryptedIdManager.getStoredId();
    }

    /**
     * The current user's stored token if available.
     * @return Token string
     */
    @Deprecated
    public String getStoredToken() {
        return authManager.getUserId();
    }

    /**
     * Sets the stored token.
     * @param token the token to save
     */
    @Deprecated
    public void setStoredToken(String token) {
        authManager.saveUserId(token);
    }

    /**
     * Clears the stored token.
     */
    @Deprecated
    public void clearStoredToken() {
        authManager.clearUserId();
    }

    /**
     * Retrieve the current session request
     * @return Session request
     */
    @Deprecated
    public SypiRequest getSessionRequest() {
        return authManager.createSnapshotRequest();
    }

    /**
     * Loads the user's account summary.
     * @param callback Optional callback to indicate completion
     */
    @Deprecated
    public void setUser(ResponseCallback callback) {
        authManager.fetchSnapshot(callback);
    }

    /**
     * Refreshes the account without a callback.
     */
    @Deprecated
    public void clearUser() {
        // The cast picks the ResponseCallback overload for the null argument.
        authManager.refreshAccount((ResponseCallback)null);
    }

    /**
     * Retrieve the current application context.
     * @return Current stored context
     */
    public Context getAppContext() {
        return this.appContext;
    }

    /**
     * Stores the application context of the provided context.
     * @param context Context to store
     */
    public void setAppContext(Context context) {
        // A null context is ignored, and the previously stored context is kept.
        if (context != null) {
            this.appContext = context.getApplicationContext();
        }
    }

    /**
     * Retrieve the banner json
     * @return Banner json
     */
    @Deprecated
    public JsonObject getAccountJson() {
        return bannerManager.getBanners();
    }

    /**
     * Marks the current user as logged in
     */
    @Deprecated
    public void clearCache() {
        authManager.markLoggedIn();
    }

    /**
     * True if user has been logged in.
     * @return True if user is logged in
     */
    @Deprecated
    public boolean isAuthenticated() {
        return authManager.isLoggedIn();
    }

    /**
     * Reloads the stored authentication state.
     */
    @Deprecated
    public void resetAuth() {
        authManager.loadFsAuth();
    }

    /**
     * @return Json profile
     */
    @Deprecated
    public JsonObject getProfileJson() {
        return authManager.getFsAuthJson();
    }

    /**
     * @return Current user id
     */
    @Deprecated
    public String getUserId() {
        return authManager.getCachedProfileId();
    }

    /**
     * Indicates whether the account snapshot is enabled in the current configuration
     * @return true if the snapshot is enabled
     */
    public boolean isAccountAvailable() {
        PlugInConfig config = PlugInConfig.getInstance();
        // False when no configuration exists yet.
        return config != null && config.isSnapshotEnabled();
    }

    /**
     * Finds a banner for the given position and link.
     * @param position Section name
     * @param link Target link in section
     * @return Banner content
     */
    @Deprecated
    public PromoBanner findItem(final String position, final String link) {
        return bannerManager.getBannerWithFallback(position, link);
    }

    /**
     * Attempts to find a banner details using provided details
     * @param position Section name
     * @param link Target link in section
     * @param ensureAuth Authentication flag passed to the banner lookup
     * @return Banner content
     */
    @Deprecated
    public PromoBanner findItemCached(final String position, final String link, final boolean ensureAuth) {
        return bannerManager.findBanner(position, link, ensureAuth);
    }

    /**
     * Retrieve list a of all banners in a particular section
     * @param section Section to find banners in
     * @return List of banners
     */
    @Deprecated
    public List<PromoBanner> findItems(String section) {
        return bannerManager.findBannersByPosition(section);
    }

    /**
     * Retrieve a url value from account response json
     * @param field Json field to find data in
     * @return Target url
     */
    @Deprecated
    public String getItemByKey(final String field) {
        return bannerManager.getAccountCardArtUrl(field);
    }

    /**
     * Determines if a device is considered jailbroken/rooted based on config settings.
     * Rooting detection is only performed if enabled by the remote config. If detection is
     * disabled (the default), then this function will always return <tt>false</tt>.
     * @return <tt>true</tt> if device is rooted/jailbroken and detection is enabled,
     *         <tt>false</tt> if the device is not rooted or detection is not enabled.
     */
    boolean isDeviceCompromised() {
        // Short-circuits: the root check runs only when a configuration exists and its flag is
        // true. The flag defaults to false.
        PlugInConfig config = PlugInConfig.getInstance();
        return config != null
                && config.getBoolean("rooted_jailbroken_device_check", false)
                && DeviceSecurityChecker.isDeviceRooted();
    }

    /**
     * Add a config listener.
     * @param listener Listener to add
     * @return True if listener was added
     */
    boolean addConfigListener(final SynchronyPlugIn.ConfigListener listener) {
        return eventDispatcher.addConfigListener(listener);
    }

    /**
     * Remove a previous listener
     * @param listener Listener to remove
     * @return True if listener was removed
     */
    boolean removeConfigListener(final SynchronyPlugIn.ConfigListener listener) {
        return eventDispatcher.removeConfigListener(listener);
    }

    /**
     * Add a listener to receive events.
     * @param listener Listener to add
     */
    public void addEventListener(PlugInEventListener listener) {
        eventDispatcher.registerHandler(listener);
    }

    /**
     * sends an event to be tracked to the analytics engine
     * @param event Event trigger for analytics tracking
     */
    public void trackEvent(final String event) {
        eventDispatcher.dispatchMessage(event);
    }

    /**
     * Retrieve the current account session
     * @return Account session
     */
    @Deprecated
    public AccountSession getOfferStore() {
        return authManager.getSession();
    }

    /**
     * Retrieve implicit sdk link
     * @return SDK
     */
    @Deprecated
    public WelsavelSdk getSdk() {
        return initializer.getSdk();
    }

    /**
     * Retrieve the stored device id
     * @return Device id
     */
    @Deprecated
    public String getDeviceId(){
        return authManager.readProfileIdFromPrefs();
    }

    /**
     * Specifies whether it is a Retail Card backend
     *
     * @return <code>true</code> if it is a retail card or retail_card_gen5 backend
     */
    public boolean isRetailCard() {
        // The literals are the receivers here, so a missing backend_type gives false. The two
        // checks below call equalsIgnoreCase on the config value itself, so they need backend_type
        // to be present. All three need getConfig() to be non-null.
        String backendType = getConfig().getString("backend_type");
        return "retail_card".equalsIgnoreCase(backendType) || "retail_card_gen5".equalsIgnoreCase(backendType);
    }

    /**
     * Specifies whether the backend is a retail card gen 5 backend
     *
     * @return <code>true</code> if it is a retail card gen5 backend
     */
    public boolean isRetailCardGen5() {
        return getConfig().getString("backend_type").equalsIgnoreCase("retail_card_gen5");
    }

    /**
     * Specifies whether it is a Payment Solutions backend
     *
     * @return <code>true</code> if it is a payment solutions backend
     */
    public boolean isPaymentSolutions(){
        return getConfig().getString("backend_type").equalsIgnoreCase("payment_solutions");
    }

    /**
     * Checks whether rewards are enabled in the current configuration
     * @return <tt>true</tt> if enabled, <tt>false</tt> otherwise
     */
    public boolean isFeatureEnabled(){
        PlugInConfig config = PlugInConfig.getInstance();
        return config != null && config.isRewardsEnabled();
    }


    /**
     * Resolves whether automatic events are currently allowed by
     * background processes
     * @return False if automatic events should be halted
     */
    public boolean isInteractive() {
        // Starts as true. It is atomic so background threads can read it without locking.
        return interactive.get();
    }

    /**
     * Specifies if plugin can propagate events from other managers
     * @param active False if all event oriented background processes should cease
     */
    public void setInteractive(boolean active) {
        interactive.set(active);
    }

    /**
     * Applies pre-fill data.
     *
     * @param data Prefill data to set
     */
    void setPreFillData(final ApplyPreFillData data){
        applyManager.setPrefillData(data);
    }

    /**
     * Returns applied pre-fill data in a ApplyPreFillData object.
     *
     * @return {@link ApplyPreFillData} object containing values applied when {@link ScriptManager#setPreFillData} method was previously called.
     */
    public ApplyPreFillData getPreFillData() {
        return applyManager.getPrefillData();
    }

    /**
     * Builds a full url for an asset path without a url.
     *
     * @param subPath sub path of url
     * @return String complete url.
     */
    public String getAssetUrl(final String subPath) {
        // Uses the environment id the initializer currently holds.
        return buildAssetUrl(initializer.getEnvironmentId(), subPath);
    }

    /**
     * Builds a full url for an asset path without a url.
     *
     * @param env Environment Id
     * @param subPath sub path of url
     * @return String complete url.
     */
    public static String buildAssetUrl(final int env, final String subPath) {
        if (isConfigured()) {
            return String.format(Locale.US, "https://assets.welsavel.com/assets/390/%s", subPath);
        }
        // An empty or null path gives the bare asset host and logs an error.
        if (TextUtils.isEmpty(subPath)) {
            Logger2.logError("sypi", "FileMngrUrl illegal arguments");
            return "https://assets.welsavel.com/";
        }
        // This matches "http" anywhere in the path, not only as a prefix, and such a path is
        // returned unchanged.
        if (subPath.contains("http")) {
            return subPath;
        }
        return String.format(Locale.US, "https://assets.welsavel.com/assets/%d/%s", env, subPath);
    }

    /**
     * In order to support push notifications, the native app must forward push intents to this
     * method in order to process them.
     * @param intent Push intent
     * @return true if the push intent was handled, false if the intent did not contain a push message
     */
    public boolean handlePushIntent(Intent intent) {
        // intent must not be null. An intent without this extra returns false and leaves
        // navigation untouched.
        GpPushNotification pn = intent.getParcelableExtra("gpsPnObj31990");
        if (pn != null) {
            Logger2.logDebug("", "Processing push notification");
            PlugInScreen view;
            synchronized (viewLock) {
                view = currentView.get();
            }
            if (view == null) {
                navigation.navigateByLink(pn.getScriptType(), pn.getScriptValue());
            } else {
                view.navigateByLink(pn.getScriptType(), pn.getScriptValue());
            }
            return true;
        }
        return false;
    }

    /**
     * Retrieve timer module
     * @return Plugin timer
     */
    public SessionTimer getSessionTimer() {
        return sessionTimer;
    }

    /**
     * A null root is rejected. The new screen is registered for events before it becomes the
     * current view.
     */
    PlugInScreen createView(ViewGroup viewGroup) {
        if (viewGroup == null) {
            throw new IllegalArgumentException("Sypi root view can not be null");
        }
        PlugInScreen view = new PlugInScreen(viewGroup, this);
        addEventListener(view);
        synchronized (viewLock) {
            currentView = new WeakReference<>(view);
        }
        return view;
    }

    /**
     * Retrieve active screen view
     * @return PlugInScreen
     */
    public PlugInScreen getView() {
        // Never returns null. With no live screen, a fresh detached PlugInScreen is built on every
        // call and is not stored, so its root-view-dependent methods return early.
        PlugInScreen view;
        synchronized (viewLock) {
            view = currentView.get();
            if (view == null) {
                view = new PlugInScreen(this);
            }
        }
        return view;
    }

    /**
     * Retrieve the login manager
     * @return Login manager
     */
    public LoginManager getLoginManager() {
        return loginManager;
    }

    /**
     * Retrieve helper to manage pre-fill data.
     * @return Apply Helper
     */
    public ApplyManager getApplyManager() {
        return applyManager;
    }

    /**
     * Retrieve current menu configuration
     * @return Active menu
     */
    NavigationController getNavigationController(){
        return navigation;
    }

    /**
     * Retrieve configuration
     * @return PlugInConfig
     */
    public PlugInConfig getConfig() {
        return PlugInConfig.getInstance();
    }

    /**
     * Retrieve the registration manager
     * @return Registration manager
     */
    public RegistrationManager getRegistrationManager() {
        return registrationManager;
    }

    /**
     * Retrieve the reset password flow
     * @return Reset password flow
     */
    public ResetPasswordFlow getResetPasswordFlow() {
        return resetPasswordFlow;
    }

    /**
     * Retrieve module to manage SDK instantiation
     * @return SDK initializer
     */
    public SypiInitializer getSypiInitializer() {
        return initializer;
    }

    /**
     * Retrieve module to manage user accounts
     * @return Account Manager2
     */
    public AccountManager2 getAuthManager() {
        return authManager;
    }

    /**
     * Retrieve module to manage encrypted identifiers
     * @return Encrypted id manager
     */
    public EncryptedIdManager getEncryptedIdManager() {
        return encryptedIdManager;
    }

    /**
     * Retrieve the banner manager
     * @return Banner manager
     */
    public BannerManager getBannerManager() {
        return bannerManager;
    }

    /**
     * Retrieve module to manage offers for the user account
     * @return Offer Manager
     */
    public OffersManager getOffersManager() {
        return offersManager;
    }

    /**
     * Retrieve the UI event module
     * @return Payment manager
     */
    public UiEvent getPaymentManager() {
        return paymentManager;
    }

    /**
     * Retrieve module to manage transaction history
     * @return Transaction history manager
     */
    public TransactionHistoryManager getTransactionHistoryManager() {
        return transactionHistoryManager;
    }

    /**
     * Retrieve the user id lookup module
     * @return User id lookup controller
     */
    public UserIdLookupController getUserIdLookupController() {
        return userIdLookupController;
    }

    /**
     * Retrieve the rewards module.
     * @return Rewards repository
     */
    public RewardsRepository getRewardsRepository() {
        return rewardsRepository;
    }

    /**
     * Retrieve the digital card service
     * @return Digital card service
     */
    public DigitalCardService getDigitalCardService() {
        return digitalCardService;
    }

}
