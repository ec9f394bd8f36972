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
import com.obrito.plugin.digitalcard.models.OtpPhoneAndDeliveryMethods;
import com.obrito.plugin.otp.OTPVerifyView;

import java.lang.ref.WeakReference;

/**
 * Drives the OTP code entry step of the user ID lookup flow. buildView creates a
 * UserIdOtpVerifyView, keeps it only through a weak reference, and registers this object as its
 * control. Each text change re-validates the code against config rules, which enables or disables
 * the verify button. Submitting sends the code in a lookup_userid_otp_submit request run through
 * WelsavelSdk.execute. On success, the user id goes back to UserIdLookupController. On failure,
 * the verify button is refreshed on the UI thread and the error is routed to the flow. The stored
 * delivery methods and options let resend, or too many attempts, return to the method choice step.
 */
public class OtpVerifyPresenter3 implements ScreenFactory, OTPVerifyView.Control {


    /**
     * These are kept only to hand back to flow.showOtpMethodStep on resend or after too many
     * attempts.
     */
    private OtpPhoneAndDeliveryMethods.MethodOrOption[] deliveryMethods;
    private OtpPhoneAndDeliveryMethods.MethodOrOption[] deliveryOptions;
    /**
     * This hides the resend link. When too many attempts are reached, it also makes the flow close
     * instead of returning to the method step.
     */
    private boolean resendHidden;


    private UserIdLookupController flow;
    private ScriptManager services;


    /**
     * The reference starts empty, so currentView returns null until buildView runs.
     */
    private WeakReference<UserIdOtpVerifyView> viewRef = new WeakReference<>(null);


    public OtpVerifyPresenter3(UserIdLookupController gpSypiLookupUserIdController) {
        resendHidden = false;
        flow = gpSypiLookupUserIdController;
        services = ScriptManager.getInstance();
        reset();
    }


    /**
     * Detaching the control stops an old view from calling back into this presenter. viewRef
     * itself is not cleared.
     */
    public void reset() {
        synchronized (this) {
            UserIdOtpVerifyView v = viewRef.get();
            if (null != v) {
                v.setControl(null);
            }
        }
        resendHidden = false;
        deliveryMethods = null;
        deliveryOptions = null;
    }


    public void setDeliveryOptions(OtpPhoneAndDeliveryMethods.MethodOrOption[] methods, OtpPhoneAndDeliveryMethods.MethodOrOption[] options) {
        deliveryMethods = methods;
        deliveryOptions = options;
    }


    public void setResendHidden(boolean resendHidden) {
        this.resendHidden = resendHidden;
    }

    /**
     * The previous view is detached first, so only the newest view drives this presenter. The
     * input length comes from config and defaults to 4.
     */
    public synchronized UserIdOtpVerifyView buildView(Context context) {
        UserIdOtpVerifyView oldView = viewRef.get();
        if (null != oldView) {
            oldView.setControl(null);
        }

        UserIdOtpVerifyView v = new UserIdOtpVerifyView(context);
        viewRef = new WeakReference<>(v);

        v.setControl(this);
        v.setProgressSteps(flow.getSteps());
        v.applyConfiguration();
        v.setOtpInputMaxLength(PlugInConfig.getInstance().getInt("lookup_userid_verification_otp_input_max_chars", 4));
        v.setIsResendLinkVisible(!this.resendHidden);

        return v;
    }


    @Override
    public void onTextChangedVerify(CharSequence s, int start, int before, int count) {
        updateVerifyButton();
    }

    private void updateVerifyButton() {
        UserIdOtpVerifyView v = currentView();
        validateInput(v);
    }

    /**
     * The button's enabled state always matches the result of the config validation rules, and the
     * result is returned for the Enter key path.
     */
    private boolean validateInput(UserIdOtpVerifyView v) {
        boolean valid = FieldValidator.validateLayoutFromConfig(services.getConfig(), v.getOtpInputLayout(), "lookup_userid_verify_otp_input_text_validation_rules", "lookup_userid_verify_otp_input_text_validation_error_message", "");
        v.setEnabledVerifyButton(valid);
        return valid;
    }

    private synchronized UserIdOtpVerifyView currentView() {
        return viewRef.get();
    }

    @Override
    public void onClickCancelButton() {
        Analytics2.track("Lookup User ID", flow.getAccountType(), "Verification", "OTP", "OTP Code", "Cancel");
        flow.closeFlow();
    }

    @Override
    public void onClickResendButton() {
        flow.showOtpMethodStep(deliveryMethods, deliveryOptions);
    }

    @Override
    public boolean onKeyVerify(View view, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            // if we can't submit yet, it still returns true so the Enter/Done key gets swallowed.
            // That seems fine, since validation will happen live and make the button activate as necessary.
            boolean isInputReady = validateInput(currentView());
            if (isInputReady) {
                submitOtp();
            }
            return true;
        }

        // Key-up events and all other keys fall through to default handling.
        return false;
    }


    @Override
    public void onClickVerifyButton() {
        submitOtp();
    }

    private void submitOtp() {
        UserIdOtpVerifyView v = currentView();
        // The enabled state of the verify button acts as the gate. Because it is disabled before
        // the request goes out, a second tap while a request is pending returns here.
        if (!v.isVerifyButtonEnabled()) {
            return;
        }

        Analytics2.track("Lookup User ID", flow.getAccountType(), "Verification", "OTP", "OTP Code", "Verify");
        v.setEnabledVerifyButton(false);
        ViewUtils.hideKeyboardFromActivity(v);

        PlugInScreen.getCurrent().beginProgress();
        try {
            String code = services.getSecureValue(v.getOtpInput());
            final SypiRequest request = new SypiRequest("lookup_userid_otp_submit");
            request.setAttachAuth(false);
            // The request is sent without attached auth and carries the code under the name
            // "code".
            request.addElement("code", code);

            PlugInScreen.getCurrent().beginProgress();
            WelsavelSdk.execute(new Runnable() {
                @Override
                public void run() {
                    handleSubmitResult(request);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * No response (network failure) shows a generic error, and "success" true finishes the flow.
     * Anything else takes the error path. Both failures re-enable verify.
     */
    private void handleSubmitResult(SypiRequest request) {
        JsonObject response = null;
        try {
            response = request.fetchResponse();
        } catch (SdkNetworkException ex) {
            ex.printStackTrace();
        }
        if (null == response) {
            PlugInScreen.getCurrent().hideOverlay();
            UiThreadUtil.post(timeoutRunnable);
            flow.showGenericError();

        } else if (JsonTool.getBoolean(response, "success", false)) {
            onVerified(response);
        } else {
            PlugInScreen.getCurrent().endProgress();
            UiThreadUtil.post(timeoutRunnable);
            onVerifyError(response);
        }
    }


    private void onVerified(JsonObject response) {
        PlugInScreen.getCurrent().hideOverlay();

        String userId = JsonTool.getStringOrEmpty(response, "user_id");
        flow.returnWithUserId(userId);
    }

    /**
     * Re-enables the verify button only if the current input still passes validation. It does
     * nothing when no view is alive.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            UserIdOtpVerifyView v = currentView();
            if (null == v) {
                return;
            }

            v.setEnabledVerifyButton(false);
            updateVerifyButton();
        }
    };

    /**
     * When the error_status is "otp_max_submit_attempts_reached", the error is shown and then the
     * flow either closes (resend hidden) or returns to the method step. Any other status,
     * including a missing one, which reads as empty, goes to handleEligibilityError. The overlay
     * is hidden in both cases.
     */
    private void onVerifyError(JsonObject response) {
        String status = JsonTool.getStringOrEmpty(response, "error_status");
        switch (status) {
            case "otp_max_submit_attempts_reached":
                flow.showError(response);
                if (resendHidden) {
                    flow.closeFlow();
                } else {
                    flow.showOtpMethodStep(deliveryMethods, deliveryOptions);
                }
                break;

            default:
                flow.handleEligibilityError(response);
                break;
        }
        PlugInScreen.getCurrent().hideOverlay();
    }


    @Override
    public void afterTextChanged(Editable s) {

    }


    @Override
    public boolean hasToolbar() {
        return false;
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    //  View creation
    //
    ////////////////////////////////////////////////////////////////////////////////////////////////////


    @Override
    public View createView(Context context) {
        // Each screen creation builds a fresh view and detaches the previous one.
        return buildView(context);
    }
}
