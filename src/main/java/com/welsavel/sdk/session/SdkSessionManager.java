package com.welsavel.sdk.session;

import android.content.Context;
import android.os.ConditionVariable;
import android.text.TextUtils;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.SdkFeature;
import com.welsavel.sdk.network.model.SdkRequestCallback;
import com.welsavel.sdk.network.model.SdkResponse;
import com.welsavel.sdk.network.response.SdkGsonDefaultResponse;
import com.welsavel.sdk.persistence.SdkPrefsAdapterImpl;
import com.welsavel.sdk.utility.legacy.LegacyRequestAdapter;
import com.obrito.plugin.SessionControllerImpl;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Holds the session ID, user ID, CSRF token and last refresh time, and notifies change listeners
 * and session event listeners when they change. Requires initialize() before fetching or logging
 * out, because the controller, callbacks and context are null until then and again after tearDown.
 */
public class SdkSessionManager {

    private static final String LOG_TAG = "SdkSessionManager";

    public static final String SESSION_ID_KEY = LOG_TAG + ".Id";
    public static final String TOKEN_KEY = LOG_TAG + ".Token";
    public static final String TIMESTAMP_KEY = LOG_TAG + ".Timestamp";

    /**
     * Represents the type of session this session management is.
     */
    public enum SessionType {
        DEVICE_SESSION,
        USER_SESSION
    }

    @Deprecated
    public static SdkSessionManager getInstance() {
        return WelsavelSdk.getDefaultInstance().getSdkSessionManager();
    }

    private final WelsavelSdk sdk;

    SdkSessionController sessionController;

    SessionRefreshCallback refreshCallback;

    SdkPrefsAdapterImpl prefsAdapter;

    LogoutCallback logoutCallback;

    Future<SdkGsonDefaultResponse> logoutFuture;

    Context context;

    /**
     * WeakReference uses identity equality, so adding the same listener twice stores two entries
     * and it is notified twice. Entries whose referent has been collected are skipped on notify
     * but stay in the set until tearDown.
     */
    final Set<WeakReference<SessionEventListener>> sessionEventListeners = new HashSet<>();

    final AtomicReference<String> sessionId = new AtomicReference<>(null);

    final AtomicReference<Long> userId = new AtomicReference<>(null);

    final AtomicReference<String> token = new AtomicReference<>(null);

    /**
     * A value of -1 means no refresh has happened yet; clearSessionData resets it to -1.
     */
    final AtomicReference<Long> lastRefreshTimestamp = new AtomicReference<>(-1L);

    /**
     * Starts closed, so awaitSessionId blocks until the first response is handled. The sync
     * fetches close it, and handleSessionResponse opens it even for a null response, so waiters
     * are released after a failed fetch too. startAsyncFetch does not close it.
     */
    final ConditionVariable sessionReady = new ConditionVariable();

    Set<PropertyChangeListener> changeListeners = new HashSet<>();

    boolean initialized = false;

    boolean userLoggedIn = false;

    public SdkSessionManager(WelsavelSdk sdk) {
        this.sdk = sdk;
    }

    /**
     * @param userId Unique WelsaVel user ID.
     */
    public synchronized void setUserId(Long userId) {
        this.userId.set(userId);
    }

    /**
     * @param sessionId WelsaVel session ID/JSESSIONID.
     */
    public synchronized void setSessionId(String sessionId) {
        this.sessionId.set(sessionId);
    }

    /**
     * @param token Current CSRF Token/_csrf value.
     */
    @SuppressWarnings("unused")
    public synchronized void setToken(String token) {
        this.token.set(token);
    }

    /**
     * @param userLoggedIn A flag indicating whether the user is logged in or not.
     */
    public synchronized void setUserLoggedIn(boolean userLoggedIn) {
        this.userLoggedIn = userLoggedIn;
    }

    /**
     * Use this method to restore user state to the {@link SdkSessionManager}.  <strong>IMPORTANT:
     * </strong> this must be set before initializing the SDK.  Afterwards you may invoke
     * {@link #convertToUserSessionAsync(Long)} in order to refresh the user's session
     * information.
     *
     * @param userId Unique WelsaVel user ID.
     * @param sessionId WelsaVel session ID/JSESSIONID.
     */
    public synchronized void restoreUserState(Long userId, String sessionId) {
        setUserId(userId);

        // A null or non-positive ID marks the user as logged out. An empty session ID keeps
        // whatever ID is already stored.
        if (userId != null && userId > 0) {
            setUserLoggedIn(true);
        }
        else {
            setUserLoggedIn(false);
        }

        if (!TextUtils.isEmpty(sessionId)) {
            setSessionId(sessionId);
        }
    }

    /**
     * <p>Converts the current session on WelsaVel's side to be that of a user session.  If an
     * invalid user ID is passed in, the method will exit and the session's state will remain
     * unchanged.</p>
     * <p>Note that the {@code SdkSessionManager} has to be fully initialized in order for this to
     * work.</p>
     *
     * @param userId User ID of the user whose session should be  converted to an actual user session.
     */
    public synchronized void convertToUserSessionAsync(Long userId) {
        if (userId != null && userId > 0) {
            // Returns before touching userId, so the state stays unchanged when the manager is not
            // initialized.
            if (!initialized) {
                // we only allow initialized session managers to convert user to user session.

                WelsavelSdk.getLogger().w(LOG_TAG, "Could not convert to user session since the " +
                        "SdkSessionManager is not currently initialized. If you want to restore your " +
                        "user session, please call restoreUserState before initializing the SDK with " +
                        "the user's ID and session ID (if available).");

                return;
            }

            setUserId(userId);

            setUserLoggedIn(true);

            fetchSessionAsync();
        }
        else {
            WelsavelSdk.getLogger().w(LOG_TAG,
                    "Could not convert to user session since the user ID is less than or " +
                            "equal to zero."
            );
        }
    }

    /**
     * Converts the current session to a user session and blocks until the session is ready.
     *
     * @param userId User ID of the user whose session should be converted to an actual user session.
     * @return The session ID once the session is ready.
     */
    public synchronized String convertToUserSessionSync(Long userId) {
        if (userId == null || userId <= 0) {
            throw new IllegalArgumentException("Could not convert to user session since the " +
                    "user ID is less than or equal to zero.");
        }

        if (!initialized) {
            // we only allow initialized session managers to convert user to user session.

            throw new IllegalStateException("Could not convert to user session since the " +
                    "SdkSessionManager is not currently initialized. If you want to restore your " +
                    "user session, please call restoreUserState before initializing the SDK with " +
                    "the user's ID and session ID (if available).");
        }

        setUserId(userId);

        setUserLoggedIn(true);

        // fetchSessionSync opens sessionReady before returning, so the wait is immediate. The
        // result is the previous or a null session ID if the fetch produced no cookie.
        fetchSessionSync();

        // block until the session is ready

        return awaitSessionId();
    }

    /**
     * <p>Uses the given {@link CookieStore} to extract session information from the {@code JSESSIONID}
     * cookie.  This is mainly a way to migrate session data from previous iterations of the SDK
     * or other existing systems if needed. Note that the cookie value must specifically
     * be for the {@link URI} with this host including '<em>/mobile</em>' for the URL's path.  For
     * example, if your {@code hostname} value is currently defined as "https://localhost:9000",
     * the {@code URI} for cookie retrieval should be <strong>https://localhost:9000/mobile</strong>.</p>
     *
     * <p><strong>INFO:</strong> If "https://localhost:9000/store" is given as the hostname, then
     * "https://localhost:9000/store/mobile" is what the cookie {@link URI} should be.</p>
     *
     * @param cookieStore Cookie store to use for seeding the session ID of existing sdk sessions.
     */
    public void restoreSessionIdFromCookieStore(CookieStore cookieStore) {
        if (cookieStore != null) {
            try {
                URI cookieURI = URI.create(sdk.getConfigManager().getHostname() + "/mobile");

                List<HttpCookie> cookies = cookieStore.get(cookieURI);
                if (cookies != null && cookies.size() > 0) {
                    for (HttpCookie cookie : cookies) {
                        // Empty values and "none" in any case are ignored. If several JSESSIONID
                        // cookies match, the last accepted one wins. The value is set directly, so
                        // no property change event fires.
                        if (cookie.getName().equals("JSESSIONID")) {
                            String sessionId = cookie.getValue();
                            if (!TextUtils.isEmpty(sessionId) &&
                                    !sessionId.equalsIgnoreCase("none")) {
                                this.sessionId.set(sessionId);

                                WelsavelSdk.getLogger().d(LOG_TAG, "Recovered JSESSIONID for '" +
                                        cookieURI + "' from CookieStore."
                                );
                            }
                        }
                    }
                }
            }
            catch (Exception e) {
                WelsavelSdk.getLogger().w(LOG_TAG, "Caught while trying to extract JSESSIONID from " +
                        "CookieStore: " + e.getMessage(), e);
            }
        }
    }

    /**
     * Calling this again has no effect. Only collaborators that are still null are created, so a
     * controller set through setSdkSessionController beforehand is kept. The application context
     * is stored rather than the feature's own context.
     */
    public synchronized SdkSessionManager initialize(SdkFeature<?> feature) {
        if (initialized) {
            // we are already initialized

            return this;
        }

        if (context == null) {
            context = feature.getContext().getApplicationContext();
        }

        if (sessionController == null) {
            sessionController = new SessionControllerImpl(sdk);
        }

        if (prefsAdapter == null) {
            prefsAdapter = new SdkPrefsAdapterImpl(feature);
        }

        if (logoutCallback == null) {
            logoutCallback = new LogoutCallback(this);
        }

        if (refreshCallback == null) {
            refreshCallback = new SessionRefreshCallback(this);
        }

        initialized = true;

        return this;
    }

    public void setSdkSessionController(SdkSessionController sessionController) {
        this.sessionController = sessionController;
    }

    public synchronized boolean fetchSessionSync() {
        return fetchSessionSync(userLoggedIn);
    }

    public synchronized boolean fetchSessionSync(boolean isUserSession) {
        // Closed first so that an awaitSessionId call made during this fetch waits for this
        // response rather than an older one.
        sessionReady.close();

        final SessionType sessionType = isUserSession ? SessionType.USER_SESSION :
                SessionType.DEVICE_SESSION;

        SessionResponse response = fetchSessionResponse(isUserSession);
        if (response != null) {
            handleSessionResponse(response, sessionType);

            return true;
        }

        // A null response is still passed on so that sessionReady opens. No refresh-complete event
        // is sent for it.
        handleSessionResponse(response, sessionType);

        return false;
    }

    /**
     * Exceptions from the request propagate. In that case handleSessionResponse is never reached
     * and sessionReady stays closed until a later fetch opens it.
     */
    public synchronized boolean fetchSessionSyncUnsafe() throws Exception {
        sessionReady.close();

        final SessionType sessionType = userLoggedIn ? SessionType.USER_SESSION :
                SessionType.DEVICE_SESSION;

        SessionResponse response = executeSessionRequest(userLoggedIn);
        if (response != null) {
            handleSessionResponse(response, sessionType);

            return true;
        }

        handleSessionResponse(response, sessionType);

        return false;
    }

    public String awaitSessionId() {
        sessionReady.block();

        return sessionId.get();
    }

    /**
     * Gets the current session id without blocking.
     *
     * @return the current session id
     */
    public String getSessionId() {
        return sessionId.get();
    }

    SessionResponse fetchSessionResponse(boolean isUserSession) {
        SessionResponse response = null;

        final SessionType sessionType = isUserSession ? SessionType.USER_SESSION :
                SessionType.DEVICE_SESSION;

        // This call only checks that a request can be built; executeSessionRequest builds its own
        // request.
        if (buildSessionRequest(isUserSession) != null) {
            try {
                response = executeSessionRequest(isUserSession);
            }
            catch (Exception e) {
                WelsavelSdk.getLogger().e(LOG_TAG, "Caught while attempting to fetch session " +
                        "synchronously: " + e.getMessage(), e);

                // Any failure, including a response of the wrong type, is reported as fatal, and
                // null is returned.
                notifyFatalSessionRefreshError(sessionType, e);
            }
        }

        return response;
    }

    SessionResponse executeSessionRequest(boolean isUserSession) throws Exception {
        SessionResponse response = null;

        LegacyRequestAdapter request = buildSessionRequest(isUserSession);
        if (request != null) {
            // This cast assumes the controller's request yields a SessionResponse. Any other type
            // throws ClassCastException.
            response = (SessionResponse) request.getResponse(context);
        }

        return response;
    }

    public void fetchSessionAsync() {
        startAsyncFetch(userLoggedIn);
    }

    void startAsyncFetch(boolean isUserSession) {
        final SessionType sessionType = isUserSession ? SessionType.USER_SESSION :
                SessionType.DEVICE_SESSION;

        LegacyRequestAdapter request = buildSessionRequest(isUserSession);
        if (request != null) {
            // One shared callback holds the session type. If two async fetches of different types
            // overlap, both report the type that was set last.
            refreshCallback.setSessionType(sessionType);
            request.make(context, refreshCallback);
        }
    }

    /**
     * Builds an appropriate session request based on {@code isUserSession}.
     *
     * @param isUserSession Indicates whether the session should be for a specific user or not.
     * @return {@link SessionRequest} object that represents the necessary request if one could
     * be built; otherwise {@code null}.
     */
    SessionRequest buildSessionRequest(boolean isUserSession) {
        SessionRequest request = sessionController.createSessionRequest(context, isUserSession);
        if (request != null) {
            // A user session is keyed by the user ID and a device session by the current session
            // ID, which may be null.
            if (isUserSession) {
                request.setUserId(userId.get());
            }
            else {
                request.setSessionId(sessionId.get());
            }
        }

        return request;
    }

    void handleSessionResponse(SessionResponse response, SessionType sessionType) {
        if (response != null) {
            String sessionId = response.getSessionCookie();
            String token = response.getCsrfToken();

            // An empty cookie leaves the stored session ID and timestamp unchanged. The event
            // fires before the set, so a listener calling getSessionId inside the event still sees
            // the old value.
            if (!TextUtils.isEmpty(sessionId)) {
                fireStringPropertyChange(SESSION_ID_KEY, this.sessionId.get(), sessionId);
                this.sessionId.set(sessionId);

                long oldTimestamp = lastRefreshTimestamp.get();

                Calendar now = Calendar.getInstance();

                // Milliseconds since the epoch.
                lastRefreshTimestamp.set(now.getTime().getTime());

                fireLongPropertyChange(TIMESTAMP_KEY, oldTimestamp, lastRefreshTimestamp.get());
            }

            if (!TextUtils.isEmpty(token)) {
                fireStringPropertyChange(TOKEN_KEY, this.token.get(), token);
                this.token.set(token);
            }

            // Listeners receive the values from the response, which may be empty, not the stored
            // ones.
            notifySessionRefreshComplete(sessionType, sessionId, token, lastRefreshTimestamp.get());
        }

        sessionReady.open();
    }

    /**
     * Requires both the session ID and the token; the refresh timestamp plays no part.
     */
    public boolean isValid() {
        return sessionId.get() != null && token.get() != null;
    }

    public void logoutUserAsync() {
        LegacyRequestAdapter logoutRequest = sessionController.createLogoutRequest(sdk);
        if (logoutRequest != null) {
            // Kept so that cancelPendingLogout can cancel it later.
            logoutFuture = logoutRequest.make(context, logoutCallback);
        }
    }

    public void clearSessionData() {
        // Events fire with the old values before the fields are cleared. userId is cleared without
        // an event, and userLoggedIn is not changed here.
        fireStringPropertyChange(SESSION_ID_KEY, sessionId.get(), null);
        fireStringPropertyChange(TOKEN_KEY, token.get(), null);
        fireLongPropertyChange(TIMESTAMP_KEY, lastRefreshTimestamp.get(), -1);

        sessionId.set(null);
        userId.set(null);
        token.set(null);
        lastRefreshTimestamp.set(-1L);
    }

    void cancelPendingLogout() {
        // The reference is dropped only when this call cancels the future. An already cancelled
        // future stays referenced.
        if (logoutFuture != null && !logoutFuture.isCancelled()) {
            logoutFuture.cancel(true);
            logoutFuture = null;
        }
    }

    /**
     * Tears down this object completely so that it may be initialized again.
     */
    synchronized void tearDown() {
        // Runs while change listeners are still registered, so they receive the clearing events
        // before the listener sets are emptied below.
        clearSessionData();
        cancelPendingLogout();

        userLoggedIn = false;

        sessionController = null;
        logoutCallback = null;
        refreshCallback = null;
        prefsAdapter = null;
        context = null;

        initialized = false;

        changeListeners.clear();
        sessionEventListeners.clear();
    }

    public interface SessionEventListener {
        void onLogoutComplete();

        void onLogoutError(int statusCode, String message, Exception e);

        void onFatalLogoutError(Exception e);

        void onSessionRefreshComplete(SessionType sessionType, String sessionId, String token, long timestamp);

        void onSessionRefreshError(SessionType sessionType, int statusCode, String message, Exception e);

        void onFatalSessionRefreshError(SessionType sessionType, Exception e);
    }

    public boolean addChangeListener(PropertyChangeListener listener) {
        return changeListeners.add(listener);
    }

    public boolean removeChangeListener(PropertyChangeListener listener) {
        return changeListeners.remove(listener);
    }

    void fireStringPropertyChange(String key, String oldValue, String newValue) {
        // Listeners run synchronously on the calling thread. Adding or removing a listener from
        // inside a callback changes the HashSet during iteration and throws
        // ConcurrentModificationException.
        for (PropertyChangeListener listener : changeListeners) {
            listener.propertyChange(new PropertyChangeEvent(this, key, oldValue, newValue));
        }
    }

    void fireLongPropertyChange(String key, long oldValue, long newValue) {
        for (PropertyChangeListener listener : changeListeners) {
            listener.propertyChange(new PropertyChangeEvent(this, key, oldValue, newValue));
        }
    }

    public synchronized void addSessionEventListener(SessionEventListener sessionEventListener) {
        sessionEventListeners.add(new WeakReference<>(sessionEventListener));
    }

    void notifyLogoutComplete() {
        for (WeakReference<SessionEventListener> listener : sessionEventListeners) {
            SessionEventListener thisListener = listener.get();
            if (thisListener != null) {
                thisListener.onLogoutComplete();
            }
        }
    }

    void notifyLogoutError(int statusCode, String message, Exception e) {
        for (WeakReference<SessionEventListener> listener : sessionEventListeners) {
            SessionEventListener thisListener = listener.get();
            if (thisListener != null) {
                thisListener.onLogoutError(statusCode, message, e);
            }
        }
    }

    void notifyFatalLogoutError(Exception e) {
        for (WeakReference<SessionEventListener> listener : sessionEventListeners) {
            SessionEventListener thisListener = listener.get();
            if (thisListener != null) {
                thisListener.onFatalLogoutError(e);
            }
        }
    }

    void notifySessionRefreshComplete(SessionType sessionType, String sessionId, String token, long timestamp) {
        for (WeakReference<SessionEventListener> listener : sessionEventListeners) {
            SessionEventListener thisListener = listener.get();
            if (thisListener != null) {
                thisListener.onSessionRefreshComplete(sessionType, sessionId, token, timestamp);
            }
        }
    }

    void notifySessionRefreshError(SessionType sessionType, int statusCode, String message, Exception e) {
        for (WeakReference<SessionEventListener> listener : sessionEventListeners) {
            SessionEventListener thisListener = listener.get();
            if (thisListener != null) {
                thisListener.onSessionRefreshError(sessionType, statusCode, message, e);
            }
        }
    }

    void notifyFatalSessionRefreshError(SessionType sessionType, Exception e) {
        for (WeakReference<SessionEventListener> listener : sessionEventListeners) {
            SessionEventListener thisListener = listener.get();
            if (thisListener != null) {
                thisListener.onFatalSessionRefreshError(sessionType, e);
            }
        }
    }

    /**
     * Internal callback class that will handle session creation when a call is made to
     * {@link SdkSessionManager#startAsyncFetch(boolean)}.
     */
    static class SessionRefreshCallback implements SdkRequestCallback {
        private final SdkSessionManager manager;

        private SessionType sessionType;

        public SessionRefreshCallback(SdkSessionManager manager) {
            this.manager = manager;
        }

        public void setSessionType(SessionType sessionType) {
            this.sessionType = sessionType;
        }

        @Override
        public void onComplete(SdkResponse sdkResponse) {
            handleSessionResponse((SessionResponse) sdkResponse);
        }

        public void handleSessionResponse(SessionResponse response) {
            manager.handleSessionResponse(response, sessionType);
        }

        @Override
        public void onFatalError(Exception e) {
            manager.notifyFatalSessionRefreshError(sessionType, e);
        }

        @Override
        public void onError(int statusCode, String message) {
            manager.notifySessionRefreshError(sessionType, statusCode, message, null);
        }

        @Override
        public void onError(int statusCode, String message, Exception e) {
            manager.notifySessionRefreshError(sessionType, statusCode, message, e);
        }
    }

    /**
     * Every outcome clears the pending logout future first. On errors the session data is kept.
     */
    static class LogoutCallback implements SdkRequestCallback {
        private final SdkSessionManager manager;

        public LogoutCallback(SdkSessionManager manager) {
            this.manager = manager;
        }

        @Override
        public void onComplete(SdkResponse sdkResponse) {
            handleLogoutResponse((SdkGsonDefaultResponse) sdkResponse);
        }

        public void handleLogoutResponse(SdkGsonDefaultResponse response) {
            // On success the data is cleared and listeners are told before a new device session
            // fetch starts, whatever userLoggedIn holds.
            manager.cancelPendingLogout();
            manager.clearSessionData();
            manager.notifyLogoutComplete();

            // go ahead and start to fetch a new device session

            manager.startAsyncFetch(false);
        }

        @Override
        public void onFatalError(Exception e) {
            manager.cancelPendingLogout();
            manager.notifyFatalLogoutError(e);
        }

        @Override
        public void onError(int statusCode, String message) {
            manager.cancelPendingLogout();
            manager.notifyLogoutError(statusCode, message, null);
        }

        @Override
        public void onError(int statusCode, String message, Exception e) {
            manager.cancelPendingLogout();
            manager.notifyLogoutError(statusCode, message, e);
        }
    }
}
