/*
 * Drives the CVV step of the password-reset flow: it builds the CvvVerificationView, validates its
 * input against config rules, and submits a cvv_verification request. The response branches three
 * ways. No response shows a general error, success false goes to handleVerifyError keyed on
 * error_status, and success true goes to routeNextStep keyed on next_step. Navigation goes through
 * the ResetPasswordFlow given at construction, and only the newest view is kept, held weakly.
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

public class CvvVerificationPresenter2 implements ScreenFactory {

    private final ResetPasswordFlow navigator;
    /**
     * The reference is weak so the presenter doesn't keep a discarded view alive; methods that
     * need the view read it fresh and handle null.
     */
    private WeakReference<CvvVerificationView> currentView = new WeakReference<>(null);
    private ScriptManager plugIn;

    public CvvVerificationPresenter2(ResetPasswordFlow navigator) {
        this.navigator = navigator;
        this.plugIn = ScriptManager.getInstance();
    }

    @Override
    public View createView(Context context) {
        return buildView(context);
    }

    public CvvVerificationView buildView(Context context) {
        final CvvVerificationView view = new CvvVerificationView(context);
        CvvVerificationView previousView = currentView.get();

        // Detaching the old view's listener stops it from calling into this presenter once a new
        // view replaces it.
        if (previousView != null) {
            previousView.setListener(null);
        }
        currentView = new WeakReference<>(view);
        view.setListener(this);
        view.setSteps(navigator.getStepTitles());
        view.updateViews();

        return view;
    }

    public boolean validateCvv() {
        CvvVerificationView view = currentView.get();
        // Validation needs the live view, so calling it with no view is treated as a caller error.
        if (view == null) throw new IllegalStateException();

        // The rules and the error message come from config keys, and the result also drives the
        // continue button below.
        boolean isValid = FieldValidator.validateLayoutFromConfig(
                plugIn.getConfig(),
                view.getCvvInputLayout(),
                "password_reset_verification_cvv_input_text_validation_rules",
                "password_reset_verification_cvv_input_text_validation_error_message",
                ""
        );

        view.setContinueButtonEnabled(isValid);

        return isValid;
    }

    public void onCancel() {
        Analytics2.track("Reset Password", navigator.getAccountType(), "Verification", "CVV", "Cancel");
        navigator.onResetSuccess();
    }

    public boolean onEnterKey(View v, int keyCode, KeyEvent event) {
        // Only the key-down of Enter is consumed; the key-up and all other keys return false, so
        // the view's default handling runs.
        if ((keyCode == KeyEvent.KEYCODE_ENTER) &&
            (event.getAction() == KeyEvent.ACTION_DOWN)) {

            // Invalid input is still consumed without a submit, so Enter then only revalidates.
            if (validateCvv()) submitCvv();
            return true;
        } else {
            return false;
        }
    }

    public void submitCvv() {
        Analytics2.track("Reset Password", navigator.getAccountType(), "Verification", "CVV", "Continue");

        CvvVerificationView view = currentView.get();
        if (view == null) return;

        ViewUtils.hideKeyboardFromActivity(view);

        final PlugInScreen activity = PlugInScreen.getCurrent();
        activity.beginProgress();

        try {
            // The CVV goes through getSecureValue before it enters the request, and the fetch
            // happens inside the Runnable given to WelsavelSdk.execute. Any exception while
            // building the request hides the overlay and shows an error.
            final SypiRequest request = buildVerifyRequest(navigator.getAccountNumber(), plugIn.getSecureValue(view.getCvv()));
            WelsavelSdk.execute(new Runnable() {
                @Override
                public void run() {
                    handleVerifyResponse(request);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            activity.hideOverlay();
            navigator.showError();
        }
    }

    private void handleVerifyResponse(SypiRequest request) {
        JsonObject response = null;

        try {
            response = request.fetchResponse();
        } catch (SdkNetworkException e) {
            e.printStackTrace();
        }

        // A caught network exception leaves response null and also ends here.
        if (response == null) {
            navigator.showError();
            return;
        }

        // A missing success key counts as false.
        if (!JsonTool.getBoolean(response, "success", false)) {
            handleVerifyError(response);
            return;
        }

        routeNextStep(response);
    }

    private void routeNextStep(JsonObject json) {

        final PlugInScreen activity = PlugInScreen.getCurrent();
        activity.hideOverlay();

        // Lower-casing makes the match case-insensitive. Any next_step other than the two cases
        // below leaves the current screen in place after the overlay is hidden.
        String nextStep = JsonTool.getStringOrEmpty(json, "next_step").toLowerCase();

        switch(nextStep) {
            case "account_transferred_successfully":
				passLast4ToNext(json);
                break;
            case "password_reset_update":
                navigator.showNewPassword();
                break;
        }
    }

    private void handleVerifyError(JsonObject json) {

        final PlugInScreen activity = PlugInScreen.getCurrent();
        activity.hideOverlay();

        String status = JsonTool.getStringOrEmpty(json, "error_status");

        // Only password_reset_locked is routed differently; every other status, including an empty
        // one, shows the server's errors.
        switch(status) {
            case "password_reset_locked":
                navigator.showInaccessible();
                break;
            case "max_verification_attempts_reached":
                navigator.showErrors(json);
                break;
            default:
                navigator.showErrors(json);
                break;
        }
    }

    private void passLast4ToNext(JsonObject json) {
        final String prevLast4 = JsonTool.getStringOrEmpty(json, "prev_last_4_acct_no");
        final String last4 = JsonTool.getStringOrEmpty(json, "last_4_acct_no");

        navigator.showTransferred(prevLast4, last4);
    }

    private SypiRequest buildVerifyRequest(String accountNum, String enc) {
        SypiRequest result = new SypiRequest("cvv_verification");
        // The account number is sent under user_id.
        result.addElement("user_id", accountNum);
        result.addElement("validation_code", enc);
        return result;
    }

    @Override
    public boolean hasToolbar() {
        return false;
    }
}
