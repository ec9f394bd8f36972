/*
 * Runs the OTP request screen. It shows the delivery methods and phone choices handed in through
 * setOptions, and on Next sends the selected delivery mode and phone number as an authenticated
 * request on a background task. Only a successful response whose next_step is otp_verification
 * moves on, passing the same arrays to the manager's code-entry step. Failed, null or unmatched
 * responses end in an error dialog. setOptions has to run before the view is built, because
 * createOtpPhoneScreen passes the arrays to the view at that moment.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.utility.JsonTool;
import com.obrito.plugin.digitalcard.models.OtpPhoneAndDeliveryMethods;
import com.obrito.plugin.otp.OTPView;

import java.lang.ref.WeakReference;

public class OtpPhoneStep2 implements ScreenFactory, OTPView.Control {
    private final ScriptManager host;
    private final RegistrationManager manager;
    /**
     * Weak reference to the current screen. It is empty until createOtpPhoneScreen runs.
     */
    private WeakReference<RegistrationOtpRequestView> viewRef = new WeakReference<>(null);
    /**
     * Kept after the screen is built so both arrays can be forwarded unchanged to the code-entry
     * step, which needs them to offer resend.
     */
    private OtpPhoneAndDeliveryMethods.MethodOrOption[] deliveryMethods;
    private OtpPhoneAndDeliveryMethods.MethodOrOption[] phoneOptions;

    @Override
    public View createView(Context context) {
        return createOtpPhoneScreen(context);
    }

    public OtpPhoneStep2(@NonNull ScriptManager host) {
        this.host = host;
        this.manager = host.getRegistrationManager();
    }

    /**
     * Detaches the old view's control before tracking the new one, so only the newest screen
     * drives this step.
     */
    public RegistrationOtpRequestView createOtpPhoneScreen(Context context) {
        final RegistrationOtpRequestView oldView = viewRef.get();
        if (oldView != null) {
            oldView.setControl(null);
        }

        RegistrationOtpRequestView screenView = new RegistrationOtpRequestView(context);
        viewRef = new WeakReference<>(screenView);
        screenView.setControl(this);
        screenView.setSteps(manager.getStepLabels());
        // Passes whatever setOptions stored. If it was never called, both arrays are null here.
        screenView.addItems(deliveryMethods, phoneOptions);
        screenView.configureView(null,
                "user_registration_verification_otp_fraud_phone_number",
                "user_registration_verification_otp_fraud_phone_number_text");
        return screenView;
    }

    @Override
    public void onClickPhoneNumberLink() {
        // Dials the number currently exposed by the live view.
        String phone = viewRef.get().getPhoneNumber();
        ViewUtils.dial(phone);
    }

    @Override
    public void onClickCancelButton() {
        Analytics2.track("User Registration", manager.getAccountLabel(), "OTP", "Step1", "Cancel");
        manager.cancel();
    }

    @Override
    public void onClickNextButton() {
        requestOtp();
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

    private void requestOtp() {
        final RegistrationOtpRequestView view = viewRef.get();
        if (view == null) {
            throw new IllegalStateException();
        }

        // The selected delivery method and phone number ids go into the request as read from the
        // view, without passing through EncryptedIdManager.
        String deliveryMode = view.getDeliveryMethodId();
        String phoneNumber = view.getPhoneNumberId();

        final SypiRequest request = new SypiRequest("user_registration_otp_request");
        request.addElement("delivery_mode", deliveryMode);
        request.addElement("phone_number", phoneNumber);
        // Auth is attached here, whereas the eligibility and OTP submit requests set it to false.
        request.setAttachAuth(true);
        Analytics2.track("User Registration", manager.getAccountLabel(), "OTP", "Step1", "Next");

        // Progress starts before the background fetch and is ended inside handleRequestResult once
        // a response exists.
        host.getView().beginProgress();
        WelsavelSdk.execute(new Runnable() {
            @Override
            public void run() {
                handleRequestResult(request);
            }
        });
    }

    /**
     * Catches any Throwable from the fetch. endProgress runs only once a response exists,
     * before success is checked.
     */
    private void handleRequestResult(SypiRequest request) {
        JsonObject responseObject = null;
        try {
            responseObject = request.fetchResponse();
        } catch (Throwable throwable) {
            Logger2.logException(throwable);
            // will handle below
        }

        if (responseObject == null) {
            manager.showGenericError();
            return;
        }

        host.getView().endProgress();

        boolean wasSuccessful = JsonTool.getBoolean(responseObject, "success", false);
        if (!wasSuccessful) {
            showErrorResponse(responseObject);
            return;
        }

        handleNextStep(responseObject);
    }

    private void handleNextStep(JsonObject response) {
        // Only "otp_verification" advances. An error_status of "otp_max_request_attempts_reached"
        // is forwarded as resendLinkHidden even though the request succeeded.
        final String nextStep = JsonTool.getStringOrEmpty(response, "next_step").toLowerCase();
        switch (nextStep) {
            case "otp_verification":
                String errorStatus = JsonTool.getStringOrEmpty(response, "error_status");
                boolean resendLinkHidden = errorStatus.equalsIgnoreCase("otp_max_request_attempts_reached");
                manager.startOtpCodeStep(deliveryMethods, phoneOptions, resendLinkHidden);
                break;

            default:
                host.getView().endProgress();
                errorStatus = JsonTool.getString(response, "error_status", "An unexpected error occurred");
                ErrorDialogs.showDialog(errorStatus);
                return;
        }

        host.getView().endProgress();
    }

    /**
     * Reached when success is false or absent. The dialog shows error_status, or the fixed
     * fallback text.
     */
    private void showErrorResponse(JsonObject response) {
        host.getView().endProgress();

        String errorStatus = JsonTool.getString(response, "error_status", "An unexpected error occurred");
        ErrorDialogs.showDialog(errorStatus);
    }
}
