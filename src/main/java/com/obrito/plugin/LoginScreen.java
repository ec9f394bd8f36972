/*
 * Runs the username-and-password login screen. It builds a LoginView, pre-fills a remembered or
 * looked-up username, and keeps the login button enabled only while both fields have text. On
 * submit, by button or Enter, it passes loginAction through FingerprintGate.runAuthenticated.
 * loginAction encrypts the credentials and sends a "login" SypiRequest inside WelsavelSdk.execute.
 * handleLoginResponse then re-enables the inputs, stores the username and fingerprint data on
 * success, and hands the response to LoginManager. The fields rememberMe, usernameSaved,
 * savedUsername and encryptedPassword carry state from the submit step to the response step. The
 * help bottom sheet reports the picked item back through DialogEventBus to onEvent.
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

public class LoginScreen implements ScreenFactory, DialogEventBus.DialogEventListener {

    private LoginManager navigator;
    private PlugInConfig strings;
    private WeakReference<LoginView> screenRef = new WeakReference<>(null);
    private ScriptManager plugIn;
    /**
     * Gate that submitLogin sends loginAction through, together with the fingerprint checkbox
     * state; it also receives that choice again just before the request is sent.
     */
    private final FingerprintGate loginRouter;

    /**
     * Read once here. They label the help sheet items and are also compared with the picked item's
     * name in onSheetItemSelected, so both uses must come from these same fields.
     */
    private String userIdLookupText, passwordResetText, helpText;

    public LoginScreen(LoginManager navigator) {
        this.plugIn = ScriptManager.getInstance();
        this.navigator = navigator;
        this.strings = PlugInConfig.getInstance();

        // Runs before loginRouter is assigned; attachScreen with null only clears the listener and
        // the remember state.
        resetScreen();

        this.loginRouter = new FingerprintGate(plugIn, plugIn.getAppContext());

        userIdLookupText = strings.getString("login_userid_lookup_link_text");
        passwordResetText = strings.getString("login_password_reset_link_text");
        helpText = strings.getString("login_help_link_text");

        // Registered so that picks from onLoginHelpClick reach onEvent.
        DialogEventBus.addListener(this);
    }

    public void resetScreen() {
        attachScreen(null);
        clearRememberState();
    }

    /**
     * The fingerprint checkbox is set from the stored setting each time a view is created.
     */
    public synchronized LoginView createScreen(Context context) {
        LoginView loginView = new LoginView(context);
        loginView.setFpCheckBoxChecked(FingerprintHelper.isFingerprintEnabled(context));
        loginRouter.refreshIfNeeded();

        return attachScreen(loginView);
    }

    @Override
    public View createView(Context context) {
        return createScreen(context);
    }

    /**
     * Synchronized like currentScreen, so swapping and reading the view do not interleave. The old
     * view loses its listener, so its callbacks stop reaching this object. The remember state is
     * cleared and then rebuilt: savedUsername comes from the stored token, and rememberMe is true
     * only when that token is non-empty. A user id found by lookup is written afterwards, so it
     * wins in the field, and updateLoginButton drops rememberMe once the field and savedUsername
     * differ.
     */
    private synchronized LoginView attachScreen(LoginView loginView) {
        LoginView before = screenRef.get();
        if (before != null) {
            before.setListener(null);
        }

        clearRememberState();
        screenRef = new WeakReference<>(loginView);
        if (loginView != null) {
            loginView.setListener(this);
            savedUsername = plugIn.getStoredToken();
            rememberMe = !TextUtils.isEmpty(savedUsername);
            if (rememberMe) {
                loginView.setUsername(savedUsername);
            }

            if (plugIn.getUserIdLookupController().hasFoundUserId()) {
                loginView.setUsername(plugIn.getUserIdLookupController().takeFoundUserId());
            }

            loginView.setRememberChecked(rememberMe);
            navigator.loadBanner(loginView.getBottomBanner());
        }

        return loginView;
    }

    @Override
    public boolean hasToolbar() {
        return true;
    }

    /**
     * rememberMe means the username field still shows the stored token. usernameSaved is the
     * remember checkbox as read at submit, and handleLoginResponse uses it to decide whether to
     * store the username.
     */
    private boolean rememberMe, usernameSaved;
    private String savedUsername;

    private void clearRememberState() {
        rememberMe = false;
        usernameSaved = false;
        savedUsername = "";
    }

    /**
     * Set in loginAction and kept until the response arrives, so that it can be saved for
     * fingerprint enrollment; it is blanked after that save.
     */
    private String encryptedPassword;

    /**
     * Only BANNERS is acted on: it reloads the bottom banner of the current view, and does nothing
     * when no view is attached.
     */
    public void onBannerEvent(PlugInEventListener.PlugInEvent event) {
        LoginView loginView = currentScreen();
        switch (event) {
            case BANNERS:
                if (loginView != null) {
                    navigator.loadBanner(loginView.getBottomBanner());
                }
                break;
            default:
                break;
        }
    }

    private synchronized LoginView currentScreen() {
        return screenRef.get();
    }

    public void onUserIdLookupClick(View view) {
        navigator.getNavigator().showUserIdLookup();
    }

    public void onPasswordResetClick(View view) {
        navigator.getNavigator().openPasswordReset();
    }

    public void onRegisterClick(View view) {
        plugIn.getRegistrationManager().startRegistration();
    }

    public void onApplyClick(View view) {
        navigator.getNavigator().openApply();
    }

    public void onTermsClick(View view) {
        navigator.getNavigator().showTerms();
    }

    public void onPrivacyClick(View view) {
        navigator.getNavigator().showPrivacy();
    }

    /**
     * rememberMe only goes from true to false here; it becomes true again only when attachScreen
     * reads a stored token.
     */
    private void updateLoginButton(LoginView view) {
        // Enable login only when both username and password are filled in
        view.setEnabledLoginButton(view.getUsername().length() > 0 && view.getPassword().length() > 0);

        // If the username no longer matches the remembered one, stop treating it as remembered
        if (rememberMe && !ViewUtils.equalsNonEmpty(savedUsername, view.getUsername())) {
            rememberMe = false;
        }
    }

    public void onUsernameChanged(CharSequence s, int start, int before, int count) {
        refreshLoginButton();
    }

    /**
     * Shared by both text-change callbacks.
     */
    private void refreshLoginButton() {
        LoginView view = currentScreen();
        updateLoginButton(view);
    }

    public void onPasswordChanged(CharSequence s, int start, int before, int count) {
        refreshLoginButton();
    }

    /**
     * Enter submits through the same path as the button and consumes the key; other keys return
     * false so normal handling continues.
     */
    public boolean onPasswordKey(View view, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            submitLogin();
            return true;
        }

        return false;
    }

    /**
     * Steps in order: record the remember checkbox, drop the stored token if it is unchecked,
     * disable inputs, and encrypt the password and user id (the user id encryption takes
     * rememberMe). Then build the request with auth attachment off and no profile id, and start
     * progress. An exception on the way only prints and re-enables the inputs.
     */
    private final Runnable loginAction = new Runnable() {

        @Override
        public void run() {
            final LoginView main = currentScreen();
            usernameSaved = main.isRememberChecked();
            // If user did not want to be remembered, then clear saved username and token
            if (!usernameSaved) {
                plugIn.clearStoredToken();
            }

            try {
                main.disableInputs();
                encryptedPassword = plugIn.getSecureValue(main.getPassword());
                String encryptedUserId = plugIn.getSecureValueFor(rememberMe, main.getUsername());
                // Location data is optional; the request gets "pmdata" only when this is non-null.
                JsonObject jLocationData = LoginManager.loadPmData();

                loginRouter.setFingerprintEnabled(main.isFingerprintChecked());

                final SypiRequest request = new SypiRequest("login");
                request.addElement("password", encryptedPassword);
                request.addElement("step", 0);
                request.addElement("user", encryptedUserId);
                if (jLocationData != null) {
                    request.addElement("pmdata", jLocationData);
                }
                request.setAttachAuth(false);
                request.removeProfileId();

                PlugInScreen.getCurrent().beginProgress();

                WelsavelSdk.execute(new Runnable() {

                    @Override
                    public void run() {
                        handleLoginResponse(request);
                    }
                });

                // Clear the password field
                main.setPassword("");

                Analytics2.track("Account", "Sign In");
            } catch (Exception e) {
                e.printStackTrace();
                main.enableInputs();
            }
        }
    };

    /**
     * Errors from the fetch are printed and leave jResponse null. loginCompleteAction is posted
     * before the branch, so inputs come back on success, on failure and when there is no response.
     * A null response goes to resetAndRefresh. A failure ends progress and goes to
     * handleLoginError.
     */
    private void handleLoginResponse(SypiRequest request) {
        JsonObject jResponse = null;
        try {
            request.attachFingerprint();
            jResponse = request.fetchResponse();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        UiThreadUtil.post(loginCompleteAction);
        if (jResponse == null) {
            navigator.resetAndRefresh();
            return;
        }

        if (!JsonTool.getBoolean(jResponse, "success", false)) {
            PlugInScreen.getCurrent().endProgress();
            navigator.handleLoginError(jResponse);
        } else {
            LoginView main = currentScreen();
            if (main != null) {
                // Uses the checkbox state captured at submit, not the checkbox's current state.
                if (usernameSaved) {
                    plugIn.setStoredToken(main.getUsername());
                }

                // First try enrolling fingerprint by saving encrypted password
                if (main.isFingerprintChecked()) {
                    FingerprintHelper.saveFingerprintUserId(encryptedPassword);
                    // Clear password from memory, in case fingerprint auto login is used
                    encryptedPassword = "";
                }
            }

            // Unlike the persistent path on the loading screen, success uses MultiAcctSelector
            // without the flag, and failure uses FallbackLoginStep.
            MultiAcctSelector onSuccess = new MultiAcctSelector(plugIn);
            FallbackLoginStep onFailure = new FallbackLoginStep(plugIn);
            navigator.handleLoginResult(jResponse, onSuccess, onFailure);
        }
    }

    /**
     * Also recomputes the button state. Because loginAction emptied the password, the password
     * length is 0, so the login button stays disabled until the user types again.
     */
    private final Runnable loginCompleteAction = new Runnable() {

        @Override
        public void run() {
            LoginView main = currentScreen();
            if (main != null) {
                main.enableInputs();
                updateLoginButton(main);
            }
        }
    };

    /**
     * Returns early unless the button is enabled, so Enter with an empty field sends nothing.
     */
    private void submitLogin() {
        final LoginView main = currentScreen();
        if (!main.isLoginButtonEnabled()) {
            return;
        }
        boolean checked = main.isFingerprintChecked();
        loginRouter.runAuthenticated(loginAction, checked);
    }

    public void onLoginClick(View view) {
        submitLogin();
    }

    /**
     * Items are added as user id lookup, then password reset; the pick comes back through onEvent.
     */
    public void onLoginHelpClick() {
        BottomSheetFragment sheet = new BottomSheetFragment.Builder()
                .addItem(userIdLookupText)
                .addItem(passwordResetText)
                .setTitle(helpText).build();
        PlugInScreen.getCurrent().showDialogInternal(sheet, "sypi_bottom_sheet_dialog");
    }

    public void onFingerprintIconClick() {
        loginRouter.promptFingerprint();
    }

    @Override
    public void onEvent(Object payload, Object[] context) {
        if (payload == null)
            return;

        // Non-Item payloads are ignored, and the context array is unused.
        if (payload instanceof SheetView.Item) {
            onSheetItemSelected((SheetView.Item) payload);
        }
    }

    /**
     * Matched against the link texts case-insensitively; any other name does nothing.
     */
    private void onSheetItemSelected(SheetView.Item item) {
        if (item.getName().equalsIgnoreCase(userIdLookupText)) {
            navigator.getNavigator().showUserIdLookup();
        } else if (item.getName().equalsIgnoreCase(passwordResetText)) {
            navigator.getNavigator().openPasswordReset();
        }
    }

    /**
     * Switching off clears the stored token and the fingerprint enrollment; switching on changes
     * nothing here.
     */
    public void onFingerprintToggled(boolean remember) {
        if (!remember) {
            plugIn.clearStoredToken();

            // Disable fingerprint by clearing support and enrolled fingerprint
            FingerprintHelper.setFingerprintEnabled(false);
            FingerprintHelper.saveFingerprintUserId("");
        }
    }
}
