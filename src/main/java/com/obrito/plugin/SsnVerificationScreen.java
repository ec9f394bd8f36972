/*
 * Drives the SSN verification step of password reset: it builds the view, validates the entered
 * SSN, sends it in an ssn_verification request and routes the reply to the ResetPasswordFlow
 * navigator. createScreen must run before validateSsn, which throws when no view is alive, while
 * onContinue simply returns in that case. The reply is read inside the Runnable handed to
 * WelsavelSdk.execute, where the success flag chooses between next-step navigation and the error
 * screens. Only the newest view is kept, and it is held weakly.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import com.google.gson.JsonObject;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.network.SdkNetworkException;
import com.welsavel.sdk.utility.JsonTool;

import java.lang.ref.WeakReference;

public class SsnVerificationScreen implements ScreenFactory {

    private final ResetPasswordFlow navigator;
    private final ScriptManager plugIn;

    /**
     * Weak, so a discarded view can be garbage-collected; holds nothing until createScreen runs.
     */
    private WeakReference<SsnVerificationView> screenRef = new WeakReference<SsnVerificationView>(null);

    @Override
    public boolean hasToolbar() {
        return false;
    }

    @Override
    public View createView(Context context) {
        return createScreen(context);
    }

    public SsnVerificationScreen(ResetPasswordFlow navigator) {
        this.navigator = navigator;
        plugIn = ScriptManager.getInstance();
    }

    public SsnVerificationView createScreen(Context context) {
        // view
        final SsnVerificationView view = new SsnVerificationView(context);
        SsnVerificationView previousScreen = screenRef.get();
        if (previousScreen != null) {
            // Detaching the old view stops its buttons and watchers from calling into this screen
            // after it has been replaced; the cast picks the setListener overload that takes this
            // type.
            previousScreen.setListener((SsnVerificationScreen)null);
        }
        screenRef = new WeakReference<SsnVerificationView>(view);

        view.setListener(this);

        view.setSteps(navigator.getStepTitles());

        view.populate();

        return view;
    }

    public boolean validateSsn() {

        // make sure view exists
        SsnVerificationView view = screenRef.get();
        if (view == null) {
            throw new IllegalStateException();
        }

        PlugInConfig config = plugIn.getConfig();
        // The result both sets the continue button and is returned to onKey, which sends only when
        // it is true.
        boolean valid = FieldValidator.validateLayoutFromConfig(
                config,
                view.getSsnInputLayout(),
                "password_reset_verification_ssn_input_text_validation_rules",
                "password_reset_verification_ssn_input_text_validation_error_message",
                ""
        );
        view.setContinueButtonEnabled(valid);
        return valid;
    }

    public void onCancel() {
        // analytics
        Analytics2.track(
                "Reset Password",
                navigator.getAccountType(),
                "Verification",
                "SSN",
                "Cancel"
        );
        navigator.cancel();
    }

    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Only an Enter key-down is handled, and it is consumed even when the SSN is invalid;
        // key-up events and other keys return false and fall through.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (validateSsn()) {
                onContinue();
            }
            return true;
        }
        return false;
    }

    public void onContinue() {

        // analytics
        Analytics2.track(
                "Reset Password",
                navigator.getAccountType(),
                "Verification",
                "SSN",
                "Continue"
        );

        // get view
        SsnVerificationView view = screenRef.get();
        // Analytics has already been recorded at this point, even when the view is gone and
        // nothing is sent.
        if (view == null) {
            return;
        }
        // close keyboard
        ViewUtils.hideKeyboardFromActivity(view);

        // Progress is shown before the request is built; the success and error handlers later call
        // hideOverlay.
        PlugInScreen.getCurrent().beginProgress();

        // execute async verification
        try {
            // The request is built on the calling thread because it reads the view. Only the fetch
            // and the response handling go through WelsavelSdk.execute.
            final SypiRequest verificationRequest = buildVerificationRequest(
                    navigator.getAccountNumber(),
                    plugIn.getSecureValue(view.getSsn())
            );
            WelsavelSdk.execute(
                    new Runnable() {
                        @Override
                        public void run() {
                            handleResponse(verificationRequest);
                        }
                    }
            );
        } catch (Exception ex) {
            // Failures while building or scheduling the request are only printed, and no
            // navigation follows.
            ex.printStackTrace();
        }
    }

    /**
     * A network exception and a null body end the same way, in navigator.showError. A reply
     * without a "success" field counts as a failure, because the default is false.
     */
    private void handleResponse(SypiRequest request) {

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

        // check response
        boolean success = JsonTool.getBoolean(response, "success", false);
        if (!success) {
            handleError(response);
        } else {
            handleSuccess(response);
        }
    }

    private void handleSuccess(JsonObject response) {
        // hide error if showing
        PlugInScreen.getCurrent().hideOverlay();

        String nextStep = JsonTool.getStringOrEmpty(response, "next_step");
        // next_step is compared in lower case, so "PASSWORD_RESET_UPDATE" also matches; an unknown
        // or missing step only hides the overlay and leaves the current screen in place.
        switch (nextStep.toLowerCase()) {
            case "account_transferred_successfully":
                showAccountTransferInfo(response);
                break;
            case "password_reset_update":
                navigator.showNewPassword();
                break;
            default:
                break;
        }
    }

    private void handleError(JsonObject response) {
        // hide error if showing
        PlugInScreen.getCurrent().hideOverlay();

        String errorStatus = JsonTool.getStringOrEmpty(response, "error_status");
        // error_status is matched exactly. Only password_reset_locked leads to the inaccessible
        // screen; every other status, including a missing one, shows the errors from the response.
        switch (errorStatus) {
            case "password_reset_locked":
                navigator.showInaccessible();
                break;
            case "max_verification_attempts_reached":
                navigator.showErrors(response);
                break;
            default:
                navigator.showErrors(response);
                break;
        }
    }

    private void showAccountTransferInfo(JsonObject response) {
        // Missing digit fields are passed on as empty strings.
        String previousAccountDigits = JsonTool.getStringOrEmpty(response, "prev_last_4_acct_no");
        String newAccountDigits = JsonTool.getStringOrEmpty(response, "last_4_acct_no");
        navigator.showTransferred(previousAccountDigits, newAccountDigits);
    }

    /**
     * userId is the account number from the navigator, and ssn is the value already run through
     * getSecureValue; it is sent as validation_code.
     */
    private SypiRequest buildVerificationRequest(String userId, String ssn) {
        SypiRequest request = new SypiRequest("ssn_verification");
        request.addElement("user_id", userId);
        request.addElement("validation_code", ssn);
        return request;
    }

}
