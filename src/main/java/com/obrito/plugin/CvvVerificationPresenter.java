/*
 * Drives the CVV step of user ID lookup. It builds the view, validates the CVV against configured
 * rules, sends it as a lookup_userid_verification request off the calling thread, and hands the
 * result to the UserIdLookupController. The view is held only through a weak reference, so each
 * method that uses it first checks whether it still exists. On success the controller receives the
 * returned user ID; failures go to its generic or eligibility error handling.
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

public class CvvVerificationPresenter implements ScreenFactory {

    private final UserIdLookupController navigator;
    private ScriptManager plugIn;
    /**
     * Starts as an empty reference, so viewRef.get() returns null before the first buildView
     * instead of throwing.
     */
    private WeakReference<CvvVerificationView2> viewRef = new WeakReference<>(null);

    @Override
    public View createView(Context context) {
        return buildView(context);
    }

    @Override
    public boolean hasToolbar() {
        return false;
    }

    public CvvVerificationPresenter(UserIdLookupController navigator) {
        this.navigator = navigator;
        this.plugIn = ScriptManager.getInstance();
    }

    public CvvVerificationView2 buildView(Context context) {
        CvvVerificationView2 cvvVerificationView = new CvvVerificationView2(context);

        // Detaching the previous view's listener keeps a replaced screen from calling back into
        // this presenter.
        CvvVerificationView2 oldRef = viewRef.get();
        if (oldRef != null) {
            oldRef.setListener(null);
        }

        viewRef = new WeakReference<>(cvvVerificationView);

        cvvVerificationView.setListener(this);
        cvvVerificationView.setProgressSteps(navigator.getSteps());
        cvvVerificationView.applyConfiguration();
        return cvvVerificationView;
    }

    public boolean validateCvv() {
        CvvVerificationView2 cvvVerificationView = viewRef.get();
        if (cvvVerificationView == null) {
            // With no live view, validation throws, whereas onContinue just returns. Callers such
            // as onKey must therefore only run while the screen exists.
            throw new IllegalStateException();
        }

        boolean valid = FieldValidator.validateLayoutFromConfig(
                plugIn.getConfig(),
                cvvVerificationView.getCvvInputLayout(),
                "lookup_userid_verify_cvv_input_text_validation_rules",
                "lookup_userid_verify_cvv_input_text_validation_error_message", "");

        // The continue button follows the validation result, staying disabled while the CVV breaks
        // the configured rules.
        cvvVerificationView.setContinueButtonEnabled(valid);

        return valid;
    }

    public void onCancel() {
        Analytics2.track("Lookup User ID", navigator.getAccountType(), "Verification", "CVV", "Cancel");
        navigator.closeFlow();
    }

    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {

        if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() ==
                KeyEvent.ACTION_DOWN) {

            if (validateCvv()) {
                onContinue();
            }

            // Enter is consumed whether or not the CVV is valid, so an invalid entry never reaches
            // onContinue.
            return true;
        }
        return false;
    }

    public void onContinue() {
        Analytics2.track("Lookup User ID", navigator.getAccountType(), "Verification", "CVV", "Continue");

        CvvVerificationView2 fragment = viewRef.get();
        if (fragment == null) {
            return;
        }
        ViewUtils.hideKeyboardFromActivity(fragment);
        PlugInScreen.getCurrent().beginProgress();

        try {
            // The CVV is read and the request built on the calling thread; only the network call
            // goes through WelsavelSdk.execute. If building throws, no request is sent and the
            // generic error is shown.
            final SypiRequest request = buildRequest(plugIn.getSecureValue(fragment.getCvv()));

            WelsavelSdk.execute(new Runnable() {
                @Override
                public void run() {
                    handleResponse(request);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            PlugInScreen.getCurrent().hideOverlay();
            navigator.showGenericError();
        }
    }

    /**
     * Runs on the background thread. A network exception leaves response null and is handled the
     * same way as a missing response.
     */
    private void handleResponse(SypiRequest request) {

        JsonObject response = null;
        try {
            response = request.fetchResponse();

        } catch (SdkNetworkException e) {
            e.printStackTrace();
        }

        if (response == null) {
            navigator.showGenericError();
            return;
        }

        // if there was an error, then use the error message from the script.
        if (!JsonTool.getBoolean(response, "success", false)) {
            navigator.handleEligibilityError(response);
            return;
        }

        handleSuccess(response);
    }

    private void handleSuccess(JsonObject response) {

        // defensive, clear all possible error indications.
        PlugInScreen.getCurrent().hideOverlay();

        // A missing user_id yields an empty string, which is still passed to the controller.
        String userId = JsonTool.getStringOrEmpty(response, "user_id");
        navigator.returnWithUserId(userId);
    }

    private SypiRequest buildRequest(String cvvCode) {
        SypiRequest request = new SypiRequest("lookup_userid_verification");

        request.addElement("validation_code", cvvCode);

        return request;
    }
}
