/*
 * Controls the login screen: it fills a LoginView from the stored username, the user-id lookup and
 * the fingerprint settings, and keeps the login button in step with the typed text. On submit,
 * FingerprintGate gets loginTask, which builds the login request and hands it to the SDK executor.
 * handleLoginResponse then stores the username or password as the checkboxes ask and passes the
 * result to LoginManager. The current view is held weakly and swapped under the object lock. The
 * class also handles bottom-sheet item events from DialogEventBus.
 */
package com.obrito.plugin;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.google.gson.JsonObject;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.utility.JsonTool;
import com.welsavel.sdk.utility.UiThreadUtil;
import com.obrito.plugin.widget.SheetView;

import java.lang.ref.WeakReference;

public class LoginSection implements ScreenFactory, DialogEventBus.DialogEventListener {

    @Override
    public View createView(Context context) {
        return buildView(context);
    }

    private LoginManager navigator;
    private ScriptManager session;
    private PlugInConfig resources;

    private WeakReference<LoginView> currentView = new WeakReference<>(null);
    private final FingerprintGate fingerprintHelper;

    private String userIdLinkText, resetLinkText, helpLinkText;
    private String savedUsername, password;
    private boolean hasSavedUsername;
    private boolean fingerprintOffered;

    /**
     * Clears view and state before LoginManager prepares the login. It reads the sheet link texts
     * once, and onSheetItemClick later matches item names against them.
     */
    public LoginSection(LoginManager navigator) {
        this.session = ScriptManager.getInstance();
        this.navigator = navigator;
        this.resources = PlugInConfig.getInstance();
        reset();
        navigator.prepareLogin();

        fingerprintHelper = new FingerprintGate(session, session.getAppContext());
        userIdLinkText = resources.getString("login_userid_lookup_link_text");
        resetLinkText = resources.getString("login_password_reset_link_text");
        helpLinkText = resources.getString("login_help_link_text");

        DialogEventBus.addListener(this);
    }

    public void reset() {
        attachView(null);
        clearState();
    }

    public synchronized LoginView buildView(Context context) {
        LoginView v = new LoginView(context);
        v.setFpCheckBoxChecked(FingerprintHelper.isFingerprintEnabledForUser());
        fingerprintHelper.refreshIfNeeded();
        return attachView(v);
    }

    /**
     * Unhooks the previous view before taking the new one, so an old view can no longer call this
     * controller. A username from user-id lookup takes the place of the stored one. The
     * fingerprint box is checked if fingerprint login is on or its prompt has not been seen yet.
     * Only when it is unchecked does the remember box follow the saved username: for example,
     * fingerprint off and prompt seen with a stored name gives remember checked.
     */
    public synchronized LoginView attachView(LoginView v) {
        LoginView old = currentView.get();
        if (old != null) {
            old.setController(null);
        }

        clearState();

        currentView = new WeakReference<>(v);

        if (v != null) {
            v.setController(this);

            savedUsername = session.getStoredToken();
            hasSavedUsername = !TextUtils.isEmpty(savedUsername);
            if (hasSavedUsername) {
                v.setUsername(savedUsername);
            }

            if (session.getUserIdLookupController().hasUsername()) {
                v.setUsername(session.getUserIdLookupController().getUsername());
            }

            boolean showFp = FingerprintHelper.isFingerprintEnabledForUser() || !FingerprintHelper.isFingerprintPromptSeen();
            v.setFpCheckBoxChecked(showFp);

            if (!showFp) {
                v.setRememberChecked(hasSavedUsername);
            }

            // banner
            navigator.loadBanner(v.getBottomBanner());
        }

        return v;
    }

    private void clearState() {
        hasSavedUsername = false;
        fingerprintOffered = false;
        savedUsername = "";
    }

    /**
     * The button is on only when both fields have text. Once the username field no longer matches
     * the saved one, hasSavedUsername drops to false and stays false until the next clearState, so
     * the typed name is sent as is.
     */
    private void updateLoginButton(LoginView v) {
        v.setEnabledLoginButton(v.getUsername().length() > 0 && v.getPassword().length() > 0);
        if (hasSavedUsername && !ViewUtils.equalsNonEmpty(savedUsername, v.getUsername())) {
            hasSavedUsername = false;
        }
    }

    public void onEvent(PlugInEventListener.PlugInEvent event) {
        LoginView v = getView();

        switch (event) {
            case BANNERS:
                if (v != null) {
                    navigator.loadBanner(v.getBottomBanner());
                }
                break;
        }
    }

    private synchronized LoginView getView() {
        return currentView.get();
    }

    public void onUserIdClick(View v) {
        navigator.getNavigator().showUserIdLookup();
    }

    public void onResetClick(View v) {
        navigator.getNavigator().showPasswordReset();
    }

    public void onSupportClick(View v) {
        session.getSupportController().open();
    }

    public void onHelpClick(View v) {
        navigator.getNavigator().showLoginHelp();
    }

    public void onTextChanged(CharSequence text, int start, int before, int count) {
        refreshLogin();
    }

    /**
     * Acts only when the token equals the auth manager's saved token. It then clears it and blanks
     * the username field of a live view.
     */
    public void Clear(String token) {
        if (token.equals(session.getAuthManager().getSavedToken())) {
            session.getAuthManager().clearSavedToken();
            LoginView v = getView();
            if (v != null) {
                v.setUsername("");
            }
        }
    }

    private void refreshLogin() {
        LoginView v = getView();
        updateLoginButton(v);
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        refreshLogin();
    }

    /**
     * Enter submits and consumes the key. Other keys return false so normal handling goes on.
     */
    public boolean onKey(View view, int i, KeyEvent keyEvent) {
        if (i == KeyEvent.KEYCODE_ENTER) {
            submitLogin();
            return true;
        }
        return false;
    }

    /**
     * Nothing happens unless the view reports valid input. The gate gets loginTask together with
     * the fingerprint box state.
     */
    private void submitLogin() {
        final LoginView v = getView();
        if (!v.isInputValid()) {
            return;
        }

        fingerprintHelper.promptFingerprint(loginTask, v.isFingerprintChecked());
    }

    /**
     * The remember box decides whether the stored username is cleared now and saved again after a
     * successful login. The password is kept in a field for handleLoginResponse, and the field is
     * blanked once the request is queued. If anything throws before that, loading stops.
     */
    private final Runnable loginTask = new Runnable() {
        @Override
        public void run() {
            final LoginView v = getView();
            fingerprintOffered = v.isRememberChecked();
            if (!fingerprintOffered) {
                session.clearStoredToken();
            }

            try {
                v.startLoading();
                password = session.getSecureValue(v.getPassword());

                final String username = session.getSecureValueFor(hasSavedUsername, v.getUsername());

                fingerprintHelper.setFingerprintEnabled(v.isFingerprintChecked());

                final SypiRequest request = LoginManager.createLoginRequest(username, password);

                PlugInScreen.getCurrent().beginProgress();
                WelsavelSdk.execute(new Runnable() {
                    @Override
                    public void run() {
                        handleLoginResponse(request);
                    }
                });

                Analytics2.track("Account", "Sign In");

                v.setPassword("");
            } catch (Exception ex) {
                Logger2.logException(ex);
                v.stopLoading();
            }
        }
    };

    /**
     * Posted to the UI thread after each response, whatever the outcome, to stop the spinner and
     * work out the button state again.
     */
    private final Runnable resetTask = new Runnable() {
        @Override
        public void run() {
            final LoginView v = getView();
            if (v != null) {
                v.stopLoading();
                updateLoginButton(v);
            }
        }
    };

    /**
     * Any throwable from attaching the fingerprint data or fetching leaves json null, which makes
     * the navigator reset and refresh. A response without success true ends progress and shows the
     * server error. On success, the kept password is saved for fingerprint login and then blanked
     * when that box is checked; otherwise the fingerprint prompt is marked as seen.
     */
    private void handleLoginResponse(SypiRequest request) {
        JsonObject json = null;

        try {
            request.attachFingerprint();
            json = request.fetchResponse();
        } catch (Throwable ex) {
            Logger2.logException(ex);
        }

        // Main thread callback
        UiThreadUtil.post(resetTask);

        if (json == null) {
            navigator.resetAndRefresh();
        } else {
            // check if success for logging in
            boolean success = JsonTool.getBoolean(json, "success", false);
            if (!success) {
                PlugInScreen.getCurrent().endProgress();
                session.getLoginManager().showError(json);
            } else {
                LoginView v = getView();
                if (v != null) {
                    if (fingerprintOffered) {
                        session.setStoredToken(v.getUsername());
                    }
                    if (v.isFingerprintChecked()) {
                        // fingerprint enabled, cache the password for that later
                        FingerprintHelper.saveFingerprintUserId(password);
                        password = "";
                    } else{
                        FingerprintHelper.setFingerprintPromptSeen(true);
                    }
                }

                MultiAcctSelector acctSelector = new MultiAcctSelector(session);
                CardLoginStep cardStep = new CardLoginStep(session);
                navigator.handleLoginResult(json, acctSelector, cardStep);
            }
        }
    }

    public void promptFingerprint() {
        fingerprintHelper.showFingerprintDialog();
    }

    public void onSubmitClick(View v) {
        submitLogin();
    }

    public void showBottomSheet() {
        BottomSheetFragment sheetFragment =
                new BottomSheetFragment.Builder()
                        .addItem(userIdLinkText)
                        .addItem(resetLinkText)
                        .setTitle(helpLinkText)
                        .build();
        PlugInScreen.getCurrent().showBottomSheetDialog(sheetFragment, "sypi_bottom_sheet_dialog");
    }

    @Override
    public void onEvent(Object event, Object[] extra) {
        if (event == null) {
            return;
        }

        // Only sheet item clicks are handled here; every other bus event is ignored.
        if (event instanceof SheetView.Item) {
            onSheetItemClick((SheetView.Item) event);
        }
    }

    /**
     * Names are compared without case against the link texts loaded in the constructor. The help
     * text is only the sheet title, so it has no branch, and items that do not match do nothing.
     */
    private void onSheetItemClick(SheetView.Item item) {
        if (item.getName().equalsIgnoreCase(userIdLinkText)) {
            navigator.getNavigator().showFindUserId();
        } else if (item.getName().equalsIgnoreCase(resetLinkText)) {
            navigator.getNavigator().showForgotPassword();
        }
    }

    /**
     * Turning remember off clears the stored username, turns fingerprint login off and blanks its
     * saved value. Turning it on changes nothing until the next successful login.
     */
    public void onRememberToggled(boolean isOn) {
        if (!isOn) {
            session.clearStoredToken();
            FingerprintHelper.setFingerprintEnabled(false);
            FingerprintHelper.saveFingerprintUserId("");
        }
    }

    @Override
    public boolean hasToolbar() {
        return true;
    }
}
