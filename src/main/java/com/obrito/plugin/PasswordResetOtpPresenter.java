/*
 * Presents the OTP-entry step of a password reset: it builds the verify view, enables Verify only
 * while the entered code passes config-driven validation rules, and sends the code to the server
 * on an SDK worker thread. The reply either moves the flow to the new-password step or is handed
 * to the flow as an error, which may show a lockout screen, show the errors, or return to choosing
 * an OTP delivery method. The delivery methods and options set by the flow are kept so that resend
 * and too-many-attempts can go back to that earlier step. viewRef is swapped and read under the
 * object's lock.
 */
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
 * Controller for OTP verification on password reset screen.
 */
public class PasswordResetOtpPresenter implements ScreenFactory, OTPVerifyView.Control {

    private ResetPasswordFlow flow;
    private ScriptManager host;
    private WeakReference<PasswordResetOtpVerifyView> viewRef = new WeakReference<>(null);
    private OtpPhoneAndDeliveryMethods.MethodOrOption[] deliveryMethods;
    private OtpPhoneAndDeliveryMethods.MethodOrOption[] deliveryOptions;
    /**
     * Besides hiding the resend link, this flag decides where a too-many-attempts error leads.
     */
    private boolean resendLinkHidden = false;

    @Override
    public View createView(Context context) {
        return buildView(context);
    }

    public PasswordResetOtpPresenter(ResetPasswordFlow flow) {
        this.flow = flow;
        host = ScriptManager.getInstance();
        reset();
    }

    /**
     * Detaches the current view's control so that view stops calling back, then clears the
     * delivery data and shows the resend link again.
     */
    public void reset() {
        synchronized (this) {
            PasswordResetOtpVerifyView view = viewRef.get();
            if (view != null) {
                view.setControl(null);
            }
        }
        resendLinkHidden = false;
        deliveryMethods = null;
        deliveryOptions = null;
    }

    public void setDeliveryMethods(
            OtpPhoneAndDeliveryMethods.MethodOrOption[] deliveryMethods,
            OtpPhoneAndDeliveryMethods.MethodOrOption[] deliveryOptions
    ) {
        this.deliveryMethods = deliveryMethods;
        this.deliveryOptions = deliveryOptions;
    }

    public void setResendLinkHidden(boolean resendLinkHidden) {
        this.resendLinkHidden = resendLinkHidden;
    }


    public synchronized PasswordResetOtpVerifyView buildView(Context context) {
        PasswordResetOtpVerifyView view = viewRef.get();
        // The previous view is detached before a new one replaces it.
        if (view != null) {
            view.setControl(null);
        }

        view = new PasswordResetOtpVerifyView(context);
        viewRef = new WeakReference<>(view);

        view.setControl(this);
        view.setIsResendLinkVisible(!resendLinkHidden);
        view.configureView(host.getConfig());
        view.setStepNames(flow.getStepTitles());

        // The maximum OTP length comes from config and falls back to 4.
        view.setOtpInputMaxLength(PlugInConfig.getInstance().getInt(
                "password_reset_verification_otp_input_max_chars",
                4));
        // Verify starts disabled and is enabled only when a text change passes validation.
        view.setEnabledVerifyButton(false);

        return view;
    }

    @Override
    public void onTextChangedVerify(CharSequence s, int start, int before, int count) {
        validateInput();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    private void validateInput() {
        PasswordResetOtpVerifyView view = currentView();
        applyVerifyState(view);
    }

    /**
     * The result is returned as well as applied to the button, so the Enter key handler can decide
     * whether to verify.
     */
    private boolean applyVerifyState(PasswordResetOtpVerifyView view) {
        @SuppressWarnings("UnnecessaryLocalVariable")
        boolean result = FieldValidator.validateLayoutFromConfig(
                host.getConfig(),
                view.getOtpInputLayout(),
                "password_reset_verification_otp_input_validation_rules",
                "password_reset_verification_otp_input_validation_error_message",
                ""
                );
        view.setEnabledVerifyButton(result);
        return result;
    }

    private synchronized PasswordResetOtpVerifyView currentView() {
        return viewRef.get();
    }

    @Override
    public void onClickCancelButton() {
        Analytics2.track("Reset Password", flow.getAccountType(), "Verification", "OTP", "OTP Code", "Cancel");
        flow.onResetSuccess();
    }

    @Override
    public void onClickResendButton() {
        flow.showOtpStep(deliveryMethods, deliveryOptions);
    }

    @Override
    public boolean onKeyVerify(View v, int keyCode, KeyEvent event) {
        boolean result = false;
        // Only the key-down of Enter counts, so one press does not verify twice on key-up; Enter
        // is reported as handled even when the input fails validation.
        if((keyCode==KeyEvent.KEYCODE_ENTER) && (event.getAction()==KeyEvent.ACTION_DOWN)) {
            result = true;
            PasswordResetOtpVerifyView view = currentView();
            if (applyVerifyState(view)) {
                verifyOtp();
            }
        }

        return result;
    }

    @Override
    public void onClickVerifyButton() {
        verifyOtp();
    }

    private void verifyOtp() {
        final PasswordResetOtpVerifyView view = currentView();
        // The button state is the gate: it is off when the input is invalid and while a request is
        // in flight, since it is disabled below before sending.
        if (!view.isVerifyButtonEnabled()) {
            return;
        }

        Analytics2.track("Reset Password", flow.getAccountType(), "Verification", "OTP", "OTP Code", "Verify");

        // Disabling here blocks repeat submissions until disableVerifyRunnable revalidates after a
        // failed reply.
        view.setEnabledVerifyButton(false);
        ViewUtils.hideKeyboardFromActivity(view);

        PlugInScreen.getCurrent().beginProgress();

        try {
            String userId = flow.getAccountNumber();
            String otp = host.getSecureValue(view.getOtpInput());
            final SypiRequest otpVerifyReq = new SypiRequest("otp_verification");
            otpVerifyReq.setAttachAuth(false);
            otpVerifyReq.addElement("user_id", userId);
            otpVerifyReq.addElement("code", otp);
            PlugInScreen.getCurrent().beginProgress();
            WelsavelSdk.execute(new Runnable() {
                @Override
                public void run() {
                    handleVerifyResponse(otpVerifyReq);
                }
            });
        } catch (Exception ex) {
            //noinspection CallToPrintStackTrace
            ex.printStackTrace();
        }
    }

    private void handleVerifyResponse(SypiRequest otpVerifyReq) {
        JsonObject response = null;
        try {
            response = otpVerifyReq.fetchResponse();
        } catch (SdkNetworkException e) {
            //noinspection CallToPrintStackTrace
            e.printStackTrace();
        }

        // A null response covers both a network exception and a missing body; the overlay is
        // hidden, the input revalidated and a generic error shown.
        if (response == null) {
            PlugInScreen.getCurrent().hideOverlay();
            UiThreadUtil.post(disableVerifyRunnable);
            flow.showError();
        } else if (JsonTool.getBoolean(response,"success", false)) {
            handleSuccess(response);
        } else {
            PlugInScreen.getCurrent().endProgress();
            UiThreadUtil.post(disableVerifyRunnable);
            handleError(response);
        }
    }

    private void handleSuccess(JsonObject response) {
        PlugInScreen.getCurrent().hideOverlay();
        String nextStep = JsonTool.getStringOrEmpty(response, "next_step");
        // Only "password_reset_update" advances; any other next_step just hides the overlay and
        // leaves this screen showing.
        if (nextStep.equals("password_reset_update")) {
            flow.showNewPassword();
        }
    }

    private void handleError(JsonObject response) {
        PlugInScreen.getCurrent().hideOverlay();
        final String errorStatus = JsonTool.getStringOrEmpty(response, "error_status");
        switch (errorStatus) {
            case "password_reset_locked": {
                flow.showInaccessible();
                break;
            }

            case "otp_max_submit_attempts_reached": {
                flow.showErrors(response);
                // After too many attempts, the flow ends when resend is hidden; otherwise it
                // returns to the delivery-method step.
                if (resendLinkHidden) {
                    flow.onResetSuccess();
                } else {
                    flow.showOtpStep(deliveryMethods, deliveryOptions);
                }
                break;
            }

            default: {
                flow.showErrors(response);
                break;
            }

        }
    }

    /**
     * Runnable that disables the verify button and then revalidates the current input.
     */
    private Runnable disableVerifyRunnable = new Runnable() {
        @Override
        public void run() {
            // The view may already be gone by the time this posted runnable runs.
            PasswordResetOtpVerifyView view = currentView();
            if (view == null) {
                return;
            }
            // The button is turned off first, and validateInput turns it back on if the current
            // input still passes, so it reflects the input after a failed attempt.
            view.setEnabledVerifyButton(false);
            validateInput();
        }
    };

    @Override
    public boolean hasToolbar() {
        return false;
    }

}
