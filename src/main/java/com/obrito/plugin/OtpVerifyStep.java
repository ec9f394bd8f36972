/*
 * Runs the OTP code-entry screen. Each text change re-validates the code and enables Verify only
 * when it passes. Verify then encrypts the code and submits it on a background task. A successful
 * response whose next_step is user_registration_create opens the profile step, and any other
 * next_step shows the generic error. The manager sets the option arrays and resendLinkHidden
 * before the view is built. resendLinkHidden hides the resend link and makes too many failed
 * submissions cancel the flow rather than return to the request step.
 */
package com.obrito.plugin;

import android.content.Context;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.network.SdkNetworkException;
import com.welsavel.sdk.utility.JsonTool;
import com.obrito.plugin.digitalcard.models.OtpPhoneAndDeliveryMethods;
import com.obrito.plugin.otp.OTPVerifyView;

import java.lang.ref.WeakReference;

public class OtpVerifyStep implements ScreenFactory, OTPVerifyView.Control {
    private final ScriptManager host;
    private final RegistrationManager manager;
    private WeakReference<RegistrationOtpVerifyView> viewRef = new WeakReference<>(null);
    private OtpPhoneAndDeliveryMethods.MethodOrOption[] deliveryMethods;
    /**
     * Defaults to false, so the resend link is visible unless setResendLinkHidden(true) runs
     * before the screen is created.
     */
    private boolean resendLinkHidden = false;
    private OtpPhoneAndDeliveryMethods.MethodOrOption[] phoneOptions;

    @Override
    public View createView(Context context) {
        return createOtpVerifyScreen(context);
    }

    public OtpVerifyStep(@NonNull ScriptManager host) {
        this.host = host;
        this.manager = host.getRegistrationManager();
    }

    public RegistrationOtpVerifyView createOtpVerifyScreen(Context context) {
        RegistrationOtpVerifyView oldView = viewRef.get();
        if (oldView != null) {
            oldView.setControl(null);
        }

        RegistrationOtpVerifyView screenView = new RegistrationOtpVerifyView(context);
        viewRef = new WeakReference<>(screenView);
        screenView.setControl(this);

        // Read once at creation. A later setResendLinkHidden call leaves an existing view
        // unchanged but still alters showSubmitError's outcome.
        screenView.setIsResendLinkVisible(!resendLinkHidden);
        screenView.configureView(host.getConfig());
        screenView.setSteps(manager.getStepLabels());

        // The maximum OTP length comes from config, and is 4 when the key is absent.
        screenView.setOtpInputMaxLength(host.getConfig().getInt("user_registration_verify_otp_input_text_max_chars", 4));

        // Verify starts disabled, and only validateInput can turn it on; submitOtp depends on that
        // state.
        screenView.setEnabledVerifyButton(false);
        return screenView;
    }

    @Override
    public boolean hasToolbar() {
        return false;
    }

    public void setOptions(OtpPhoneAndDeliveryMethods.MethodOrOption[] deliveryMethods,
                           OtpPhoneAndDeliveryMethods.MethodOrOption[] phoneOptions) {
        this.deliveryMethods = deliveryMethods;
        this.phoneOptions = phoneOptions;
    }

    public void setResendLinkHidden(boolean state) {
        resendLinkHidden = state;
    }

    @Override
    public void onTextChangedVerify(CharSequence s, int start, int before, int count) {
        validateCurrentInput();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    private void validateCurrentInput() {
        RegistrationOtpVerifyView view = viewRef.get();
        validateInput(view);
    }

    /**
     * Unlike the card step, no help text key is given. The result both drives the Verify button
     * and is returned for the Enter key path.
     */
    private boolean validateInput(RegistrationOtpVerifyView view) {
        final PlugInConfig config = host.getConfig();
        boolean result = FieldValidator.validateLayoutFromConfig(config,
                view.getOtpInputLayout(),
                "user_registration_verify_otp_input_text_validation_rules",
                "user_registration_verify_otp_input_text_validation_error_message",
                "");

        view.setEnabledVerifyButton(result);
        return result;
    }

    @Override
    public void onClickCancelButton() {
        Analytics2.track("User Registration", manager.getAccountLabel(), "Verification", "OTP", "OTP Code", "Cancel");
        manager.cancel();
    }

    @Override
    public void onClickResendButton() {
        // Opens a new request step with the arrays stored from setOptions.
        manager.startOtpStep(deliveryMethods, phoneOptions);
    }

    @Override
    public boolean onKeyVerify(View view, int keyCode, KeyEvent event) {
        // An Enter key-down validates before submitting. A failing code leaves the event
        // unconsumed.
        if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            RegistrationOtpVerifyView screenView = viewRef.get();
            if (validateInput(screenView)) {
                submitOtp();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClickVerifyButton() {
        submitOtp();
    }

    /**
     * Both the button and Enter reach here. The silent returns on a missing view or a disabled
     * Verify button act as the shared guard against submitting invalid input.
     */
    private void submitOtp() {
        final RegistrationOtpVerifyView view = viewRef.get();
        if (view == null) {
            return;
        }

        if (!view.isVerifyButtonEnabled()) {
            return;
        }

        final SypiRequest request;
        // Catches any Throwable from encryption or request building, showing the generic error
        // before progress has begun.
        try {
            EncryptedIdManager encryptedIdManager = host.getEncryptedIdManager();
            String otpInput = encryptedIdManager.encrypt(view.getOtpInput());
            request = new SypiRequest("user_registration_otp_submit");
            request.setAttachAuth(false);
            request.addElement("code", otpInput);
        } catch (Throwable e) {
            Logger2.logException(e);
            manager.showGenericError();
            return;
        }

        Analytics2.track("User Registration", manager.getAccountLabel(), "Verification", "OTP", "OTP Code", "Verify");

        // Disabling Verify keeps a second tap from sending another request while this one runs. It
        // is turned back on only when a text change re-runs validation.
        view.setEnabledVerifyButton(false);
        ViewUtils.hideKeyboardFromActivity(view);
        host.getView().beginProgress();

        WelsavelSdk.execute(new Runnable() {
            @Override
            public void run() {
                handleSubmitResponse(request);
            }
        });
    }

    private void handleSubmitResponse(SypiRequest request) {
        JsonObject responseObject = null;
        try {
            responseObject = request.fetchResponse();
        } catch (SdkNetworkException e) {
            Logger2.logException(e);
            // result will be handled below
        }

        // Unlike the other steps, this one ends progress before showing the generic error on a
        // null response.
        if (responseObject == null) {
            host.getView().endProgress();
            manager.showGenericError();
            return;
        }

        boolean wasSuccessful = JsonTool.getBoolean(responseObject, "success", false);
        if (!wasSuccessful) {
            showSubmitError(responseObject);
            return;
        }

        handleNextStep(responseObject);
    }

    /**
     * Progress ends first, so every branch below leaves it closed. The next_step match ignores
     * case.
     */
    private void handleNextStep(JsonObject response) {
        host.getView().endProgress();

        final String nextStep = JsonTool.getStringOrEmpty(response, "next_step");
        if ("user_registration_create".equalsIgnoreCase(nextStep)) {
            Analytics2.track("User Registration", "Create Profile");
            host.getView().openTab(FlowType.REGISTRATION, new RegisterProfileStep(host));
            return;
        }

        // no handler for next step
        manager.showGenericError();
    }

    /**
     * The message comes from "errors", with the localized generic text as fallback. On
     * "otp_max_submit_attempts_reached", the flow cancels and logs out when resendLinkHidden is
     * set, and otherwise returns to the OTP request screen. The dialog is shown in every case.
     */
    private void showSubmitError(JsonObject response) {
        final String errorStatus = JsonTool.getStringOrEmpty(response, "error_status");
        boolean failedMaxTimes = "otp_max_submit_attempts_reached".equalsIgnoreCase(errorStatus);

        // The message comes from the errors field when present, and otherwise from the localized
        // generic error string.
        String message = JsonTool.getString(response, "errors", host.getAppContext().getString(R.string.sypi_error));

        if (failedMaxTimes) {
            if (resendLinkHidden) {
                manager.cancel();
            } else {
                manager.startOtpStep(deliveryMethods, phoneOptions);
            }
        }

        host.getView().endProgress();
        ErrorDialogs.showDialog(message);
    }
}
