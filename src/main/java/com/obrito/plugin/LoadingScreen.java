/*
 * Decides, once a loading view is attached to a window, which screen follows: the login screen, a
 * persistent-token login or a session (snapshot) login. createView builds a LoadingView, starts
 * progress and makes this object its presenter, and the view's onAttachedToWindow calls
 * checkLoginState. The network paths run their request inside WelsavelSdk.execute. They then
 * either hand the JSON response to LoginManager.handleLoginResult or showSnapshot, or fall back to
 * showLogin plus hideOverlay. Only the most recently created LoadingView keeps a presenter, and it
 * is held through a weak reference.
 */
package com.obrito.plugin;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.google.gson.JsonObject;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.utility.JsonTool;

import java.lang.ref.WeakReference;

public class LoadingScreen implements ScreenFactory {

    /**
     * Source of the device id, account availability, auth manager and session request used by the
     * checks below.
     */
    private ScriptManager plugIn;
    private LoginManager navigator;
    /**
     * Weak, so this factory does not keep a discarded view alive; it starts out empty so the first
     * createLoadingView finds no previous view.
     */
    private WeakReference<LoadingView> loadingViewRef = new WeakReference<>(null);
    /**
     * Shared fallback when a persistent login fails: go to the login screen and remove the
     * overlay.
     */
    private final Runnable failureAction = new Runnable() {
        @Override
        public void run() {
            navigator.getNavigator().showLogin();
            PlugInScreen.getCurrent().hideOverlay();
        }
    };

    public LoadingScreen(ScriptManager plugIn) {
        this.plugIn = plugIn;
        this.navigator = plugIn.getLoginManager();
    }

    /**
     * Synchronized so two callers cannot interleave swapping the reference and the presenter
     * links.
     */
    public synchronized LoadingView createLoadingView(Context context) {
        LoadingView loadingView = new LoadingView(context);
        LoadingView previousView = loadingViewRef.get();
        if (previousView != null) {
            // detach the previous view from this presenter
            previousView.setPresenter(null);
        }
        PlugInScreen.getCurrent().beginProgress();
        loadingViewRef = new WeakReference<>(loadingView);
        loadingView.setPresenter(this);
        return loadingView;
    }

    /**
     * Runs on each attach of a view that still has a presenter. Without a device id no login is
     * attempted. Persistent login is tried before a session login, and a session login is tried
     * only when an account is available.
     */
    void checkLoginState() {
        String deviceId = plugIn.getDeviceId();
        if (TextUtils.isEmpty(deviceId)) {
            navigator.getNavigator().showLogin();
            PlugInScreen.getCurrent().hideOverlay();
            return;
        }
        if (LoginPreferences.isPlEnabled()) {
            attemptPersistentLogin();
        } else if (plugIn.isAccountAvailable()) {
            startLogin();
        } else {
            navigator.getNavigator().showLogin();
            PlugInScreen.getCurrent().hideOverlay();
        }
    }

    /**
     * A persistent login needs login not to be blocked and a non-empty stored key; otherwise it
     * falls back to the same session-or-login choice as checkLoginState. Even with a key, it shows
     * the login screen when no persistent login has been saved.
     */
    private void attemptPersistentLogin() {
        String passToken = ScriptManager.getInstance().getStoredKey();
        if (!navigator.isLoginBlocked() && !TextUtils.isEmpty(passToken)) {
            if (!LoginPreferences.isPlLoginSaved()) {
                navigator.getNavigator().showLogin();
                PlugInScreen.getCurrent().hideOverlay();
                return;
            }
            final SypiRequest request = LoginPreferences.createLoginRequest(passToken);
            Analytics2.track("Account", "Sign In", "Persistent Login");
            WelsavelSdk.execute(new Runnable() {

                @Override
                public void run() {
                    handlePersistentResponse(request);
                }
            });
        } else if (plugIn.isAccountAvailable()) {
            startLogin();
        } else {
            navigator.getNavigator().showLogin();
            PlugInScreen.getCurrent().hideOverlay();
        }
    }

    /**
     * Any exception from attachFingerprint or fetchResponse is only printed, leaving jResponse
     * null; the response is then judged by its "success" flag, with false as the default.
     */
    private void handlePersistentResponse(SypiRequest request) {
        JsonObject jResponse = null;
        try {
            request.attachFingerprint();
            jResponse = request.fetchResponse();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (!JsonTool.getBoolean(jResponse, "success", false)) {
            Analytics2.track("Account", "Sign In", "Persistent Login", "Failure");

            ErrorDialogs.showError(jResponse);
            failureAction.run();
        } else {
            Analytics2.track("Account", "Sign In", "Persistent Login", "Success");
            // The result is passed to handleLoginResult with MultiAcctSelector (flag true) for
            // success and CardLoginStep for failure.
            MultiAcctSelector onSuccess = new MultiAcctSelector(plugIn, true);
            CardLoginStep onFailure = new CardLoginStep(plugIn);
            navigator.handleLoginResult(jResponse, onSuccess, onFailure);
        }
    }

    /**
     * Auth is reset before the session request is obtained, and the request is then fetched inside
     * WelsavelSdk.execute.
     */
    private void startLogin() {
        plugIn.resetAuth();
        final SypiRequest request = plugIn.getSessionRequest();
        WelsavelSdk.execute(new Runnable() {

            @Override
            public void run() {
                handleLoginResponse(request);
            }
        });
    }

    /**
     * A null response is turned into an exception so that it shares the catch path with other
     * errors. Only a response accepted by handleSnapshotResponse leads to the snapshot screen;
     * every other outcome ends on the login screen.
     */
    private void handleLoginResponse(SypiRequest request) {
        try {
            JsonObject response = request.fetchResponse();
            if (response == null) {
                throw new Exception("response object was null");
            }
            AccountManager2 manager = plugIn.getAuthManager();
            if (manager.handleSnapshotResponse(response)) {
                AccountSession profile = manager.getSession();
                profile.updateAccount(response);
                navigator.getNavigator().showSnapshot();
                return;
            }
        } catch (Throwable e) {
            Logger2.logException(e);
        }
        navigator.getNavigator().showLogin();
        PlugInScreen.getCurrent().hideOverlay();
    }

    @Override
    public View createView(Context context) {
        return createLoadingView(context);
    }

    @Override
    public boolean hasToolbar() {
        return true;
    }

    /**
     * Carries no UI of its own; its job is to start the login check when it is attached.
     */
    public static final class LoadingView extends FrameLayout {

        /**
         * Set to null once a newer LoadingView replaces this one, so a stale view attaching later
         * starts no check.
         */
        LoadingScreen presenter;

        public LoadingView(Context context) {
            super(context);
            setId(R.id.sypi_login_loading);
        }

        void setPresenter(LoadingScreen listener) {
            presenter = listener;
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            if (presenter != null) {
                presenter.checkLoginState();
            }
        }
    }

}
