/*
 * Runs the set-new-password step of the password-reset flow: it builds a PasswordUpdateView,
 * checks the password against a config regex and against the re-entered copy, and submits a
 * password_reset_update request. updateContinueState gates both the continue button and the Enter
 * key. On success the navigator shows the server's message. A failure goes to handleUpdateError
 * keyed on error_status, and no response shows a general error. Only the newest view is held, and
 * it is held weakly.
 */
package com.obrito.plugin;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.google.gson.JsonObject;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.network.SdkNetworkException;
import com.welsavel.sdk.utility.JsonTool;

import java.lang.ref.WeakReference;

public class PasswordResetUpdatePresenter implements ScreenFactory {

    private final ResetPasswordFlow navigator;
    private final ScriptManager plugIn;
    /**
     * Held weakly and read fresh in each method, so every check handles a missing view by
     * returning false or doing nothing.
     */
    private WeakReference<PasswordUpdateView> currentView = new WeakReference<>(null);

    public PasswordResetUpdatePresenter(ResetPasswordFlow navigator) {
        this.navigator = navigator;
        this.plugIn = ScriptManager.getInstance();
    }

    @Override
    public View createView(Context context) {
        return buildView(context);
    }

    public PasswordUpdateView buildView(Context context) {
        final PasswordUpdateView view = new PasswordUpdateView(context);
        PasswordUpdateView previousView = currentView.get();

        if (previousView != null) {
            // Clearing the old view's listener stops a replaced view from calling back into this
            // presenter.
            previousView.setListener(null);
        }
        currentView = new WeakReference<>(view);
        view.setListener(this);
        view.setSteps(navigator.getStepTitles());
        view.populate();

        return view;
    }

    public boolean updateContinueState() {
        PasswordUpdateView view = currentView.get();
        if (view != null) {
            // The non-short-circuit & makes both checks always run, so both field messages are
            // updated even when the first check fails.
            boolean isValid = isPasswordValid() & doPasswordsMatch();
            view.setContinueButtonEnabled(isValid);
            return isValid;
        } else {
            return false;
        }
    }

    private boolean isPasswordValid() {
        PasswordUpdateView view = currentView.get();
        if (view != null) {
            PlugInConfig config = PlugInConfig.getInstance();
            String rawRegex = config.getString("password_reset_update_password_input_text_validation_rules");
            String password = view.getPassword();
            // An empty password fails without setting or clearing the field's message.
            if (TextUtils.isEmpty(password)) {
                return false;
            }

            // String.matches requires the whole password to match the pattern, not just part of
            // it. For example, the pattern ".{8,}" accepts "abcdefgh" and rejects "abc".
            if (!password.matches(rawRegex)) {
                view.setPasswordMessage(config.getString("password_reset_update_password_input_text_validation_error_message"));
                return false;
            } else {
                view.setPasswordMessage("");
                return true;
            }
        } else {
            return false;
        }
    }

    private boolean doPasswordsMatch() {
        PasswordUpdateView view = currentView.get();
        if (view != null) {
            PlugInConfig config = PlugInConfig.getInstance();
            String password = view.getPassword();
            String reenter = view.getReenterPassword();
            // An empty re-entry fails without changing its message; otherwise the two strings must
            // be exactly equal, case included.
            if (TextUtils.isEmpty(reenter)) {
                return false;
            } else if (!password.equals(reenter)) {
                view.setReenterPasswordMessage(config.getString("password_reset_confirm_password_input_text_validation_error_message"));
                return false;
            } else {
                view.setReenterPasswordMessage("");
                return true;
            }
        } else {
            return false;
        }
    }

    public void onCancel() {
        Analytics2.track("Reset Password", navigator.getAccountType(), "Set New Password", "Cancel");
        navigator.onResetSuccess();
    }

    public boolean onEnterKey(View v, int keyCode, KeyEvent event) {
        // Only Enter's key-down is consumed, and on invalid input it is consumed without a submit.
        if ((keyCode == KeyEvent.KEYCODE_ENTER) &&
            (event.getAction() == KeyEvent.ACTION_DOWN)) {

            if (updateContinueState()) submitNewPassword();
            return true;
        } else {
            return false;
        }
    }

    public void submitNewPassword() {
        PasswordUpdateView view = currentView.get();
        // With no view there is no password to read, so the call does nothing.
        if (view == null) return;

        Analytics2.track("Reset Password", navigator.getAccountType(), "Set New Password", "Save and Continue");
        ViewUtils.hideKeyboardFromActivity(view);

        final PlugInScreen activity = PlugInScreen.getCurrent();
        activity.beginProgress();

        try {
            // The password is passed through getSecureValue before it goes into the request. The
            // network call runs off the calling thread via WelsavelSdk.execute.
            final SypiRequest request = buildUpdateRequest(navigator.getAccountNumber(), plugIn.getSecureValue(view.getPassword()));
            WelsavelSdk.execute(new Runnable() {
                @Override
                public void run() {
                    handleUpdateResponse(request);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            activity.hideOverlay();
            navigator.showError();
        }
    }

    private void handleUpdateResponse(SypiRequest request) {
        JsonObject response = null;

        try {
            response = request.fetchResponse();
        } catch (SdkNetworkException e) {
            e.printStackTrace();
        }

        if (response == null) {
            navigator.showError();
            return;
        }

        // A missing success key counts as failure.
        if (!JsonTool.getBoolean(response, "success", false)) {
            handleUpdateError(response);
            return;
        }

        PlugInScreen.getCurrent().hideOverlay();
        // showServerMessage receives the whole response JSON.
        navigator.showServerMessage(response);
    }

    private SypiRequest buildUpdateRequest(String accountNum, String enc) {
        SypiRequest result = new SypiRequest("password_reset_update");
        // Unlike cvv_verification, this request also calls attachFingerprint before its fields are
        // added.
        result.attachFingerprint();
        // user_id carries the account number from the navigator, and password carries the secured
        // value.
        result.addElement("user_id", accountNum);
        result.addElement("password", enc);
        return result;
    }

    private void handleUpdateError(JsonObject json) {

        final PlugInScreen activity = PlugInScreen.getCurrent();
        activity.hideOverlay();

        String status = JsonTool.getStringOrEmpty(json, "error_status");

        // Only password_reset_locked goes to the inaccessible screen; any other status, including
        // an empty one, shows the server's errors.
        switch(status) {
            case "password_reset_locked":
                navigator.showInaccessible();
                break;
            default:
                navigator.showErrors(json);
                break;
        }
    }

    @Override
    public boolean hasToolbar() {
        return false;
    }
}
