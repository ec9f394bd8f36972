package com.obrito.plugin;

import android.content.Context;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;

import com.google.gson.JsonObject;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.network.SdkNetworkException;
import com.welsavel.sdk.utility.JsonTool;
import com.welsavel.sdk.utility.UiThreadUtil;
import com.obrito.plugin.otp.OTPVerifyView;

import java.lang.ref.WeakReference;

/**
 * A controller for the OTP Verify view. Sits behind the Otp view and listens for state
 * changes to build network requests.
 */
public final class OtpCodeStep implements ScreenFactory,
                                   OTPVerifyView.Control {

    private final ScriptManager flow;
    private final ApplyManager callbacks;

    /**
     * Starts empty so get() is safe before the first view. Weak so the view is not held after it
     * is discarded.
     */
    private WeakReference<OTPVerifyView> verifyViewRef = new WeakReference<>(null);

    private String deliveryMethodId, phoneNumberId;
    private boolean resendHidden = false;

    @Override
    public View createView(Context context) {
        return createVerifyView(context);
    }

    /**
     * Create a new instance. A single instance should be used to handle the view creation and
     * network requests for a single otp workflow.
     */
    public OtpCodeStep(ScriptManager flow, String deliveryMethodId, String phoneNumberId) {
        this.flow = flow;
        this.callbacks = flow.getApplyManager();
        reset();
        this.deliveryMethodId = deliveryMethodId;
        this.phoneNumberId = phoneNumberId;
    }

    /**
     * Detach the current view and clear the state.
     */
    public void reset() {
        // Holds the same monitor as createVerifyView() while the old view is detached.
        synchronized (this) {
            OTPVerifyView view = verifyViewRef.get();
            if (view != null) {
                view.setControl(null);
            }
        }
        // Resend starts visible again and both ids are cleared.
        this.resendHidden = false;
        phoneNumberId = null;
        deliveryMethodId = null;
    }

    /**
     * Create a new verification view, detaching any previous one.
     */
    public synchronized OTPVerifyView createVerifyView(Context context) {
        // Detach the previous view so it can no longer drive this controller.
        OTPVerifyView old = verifyViewRef.get();
        if (old != null) {
            old.setControl(null);
        }

        final OTPVerifyView verifyView = new OTPVerifyView(context);
        verifyViewRef = new WeakReference<>(verifyView);
        verifyView.setControl(this);
        verifyView.setIsResendLinkVisible(!resendHidden);
        verifyView.configureView(this.flow.getConfig());

        // init button based on input
        updateVerifyButton(verifyView);

        Analytics2.track("Apply", "OTP", "OTP Code");

        return verifyView;
    }

    @Override
    public void onTextChangedVerify(CharSequence charSequence, int i, int i1, int i2) {
        // Every text change re-evaluates the button.
        refreshVerifyButton();
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // not used
    }

    /**
     * Updates the verify button when view's state changes.
     */
    private void refreshVerifyButton() {
        // Assumes the view is still reachable. A collected view gives null here.
        final OTPVerifyView view = getVerifyView();
        updateVerifyButton(view);
    }

    /**
     * Check the verify field and update the enabled state of the verify button.
     */
    private void updateVerifyButton(OTPVerifyView verifyView) {
        // The only rule is non-empty input. For example, "1" enables the button and "" disables
        // it.
        boolean buttonState = (verifyView.getOtpInput().length() > 0);
        verifyView.setEnabledVerifyButton(buttonState);
    }

    /**
     * Get the active instance of the view.
     */
    private synchronized OTPVerifyView getVerifyView() {
        return verifyViewRef.get();
    }

    /**
     * Handle a user request to cancel out of the apply flow.
     */
    @Override
    public void onClickCancelButton() {
        // track button click
        Analytics2.track("Apply", "OTP", "OTP Code", "Cancel");

        // restart the apply flow
        callbacks.restartApply();
    }

    /**
     * Handle a resend button click.
     */
    @Override
    public void onClickResendButton() {
        sendResendRequest();
    }

    /**
     * Send a request to resend the otp code.
     */
    private void sendResendRequest() {
        // Build request
        final SypiRequest request = OtpController.buildOtpRequest(deliveryMethodId, phoneNumberId);
        // The request is built from the ids chosen on the phone step; reset() sets them to null.
        final OTPVerifyView view = getVerifyView();

        // Show loading indicator
        this.flow.getView().beginProgress();
        // The link is hidden and the input cleared before sending. Nothing here shows the link
        // again after a successful resend.
        view.setIsResendLinkVisible(false);
        view.setInputText("");

        // send the request and process the response
        WelsavelSdk.execute(new Runnable() {
            @Override
            public void run() {
                handleResendResponse(request);
            }
        });
    }

    /**
     * Process a response from a request to resend the otp.
     */
    private void handleResendResponse(SypiRequest request) {
        JsonObject response = null;
        try {
            response = request.fetchResponse();
        } catch (SdkNetworkException e) {
            e.printStackTrace();
        }

        if (response == null) {
            callbacks.showGenericError();
            return;
        }

        // check success
        if (JsonTool.getBoolean(response, "success", false)) {
            this.flow.getView().endProgress(); // stop loading
        } else {
            // A failed resend restarts the apply flow before the server error is shown.
            this.callbacks.restartApply();
            this.flow.getView().endProgress(); // stop loading
            callbacks.showServerError(response);
        }
    }

    /**
     * Catch key events and determine if one warrants an action.
     */
    @Override
    public boolean onKeyVerify(View view, int i, KeyEvent keyEvent) {
        // check for enter key press
        if (i == KeyEvent.KEYCODE_ENTER) {
            // Enter submits and consumes the key. Other keys return false and pass through.
            submitOtp();
            return true;
        }
        return false;
    }

    @Override
    public void onClickVerifyButton() {
        submitOtp();
    }

    private void submitOtp() {
        OTPVerifyView verifyView = getVerifyView();

        // The button state doubles as a guard. It stays disabled while a submit is in flight, so a
        // second Enter or click is ignored.
        if (!verifyView.isEnabledVerifyButton()) {
            return;
        }

        Analytics2.track("Apply", "OTP", "OTP Code", "Verify");

        // Disabled before sending, to block repeat submits.
        verifyView.setEnabledVerifyButton(false);

        ViewUtils.hideKeyboardFromActivity(verifyView); // hide the keyboard

        // send otp data
        final SypiRequest request = new SypiRequest("apply_otp_submit");
        request.setAttachAuth(false);
        request.addElement("otp", verifyView.getOtpInput());
        this.flow.getView().beginProgress(); // start loading
        WelsavelSdk.execute(new Runnable() {
            @Override
            public void run() {
                handleVerifyResponse(request);
            }
        });
    }

    /**
     * Process a response from the verify otp request.
     */
    private void handleVerifyResponse(SypiRequest request) {
        // fetch response
        JsonObject response = null;
        try {
            response = request.fetchResponse();
        } catch (SdkNetworkException e) {
            e.printStackTrace();
        }

        // check for null response
        if (response == null) {
            UiThreadUtil.post(enableVerifyRunnable);
            this.callbacks.showGenericError();
            return;
        }

        if (JsonTool.getBoolean(response, "success", false)) {
            callbacks.processApproval(response, true);
        } else {
            // defer to the flow manager to check and handle errors

            if (this.callbacks.handleApplyStatus(response)) {
                return;
            }

            // mark loading end before rendering server error dialog
            this.flow.getView().endProgress();

            // reenable the verify button when an error is shown
            UiThreadUtil.post(enableVerifyRunnable);
            callbacks.showServerError(response);
        }
    }

    /**
     * Re-checks the input right after enabling, so the button stays disabled if the field is
     * empty.
     */
    private Runnable enableVerifyRunnable = new Runnable() {
        @Override
        public void run() {
            OTPVerifyView verifyView = getVerifyView();
            if (verifyView == null) {
                return;
            }
            verifyView.setEnabledVerifyButton(true);
            refreshVerifyButton();
        }
    };

    @Override
    public boolean hasToolbar() {
        return false;
    }
}
