/*
 * Drives the OTP-request step of password reset. It builds a PasswordResetOtpRequestView from the
 * delivery and phone options. On Next it sends a password_reset_otp_request with the chosen IDs
 * and the account number stored in the flow. If the reply succeeds with next_step
 * otp_verification, the flow moves to code entry with the same options; failed replies go to
 * flow.showErrors. setOptions must be called before buildView, which passes the stored arrays to
 * addItems. Unlike the lookup presenter, this one hides the overlay from its posted UI task
 * through the injected ScriptManager.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.View;

import com.google.gson.JsonObject;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.network.SdkNetworkException;
import com.welsavel.sdk.utility.JsonTool;
import com.welsavel.sdk.utility.UiThreadUtil;
import com.obrito.plugin.digitalcard.models.OtpPhoneAndDeliveryMethods;
import com.obrito.plugin.otp.OTPView;

import java.lang.ref.WeakReference;

public class ResetOtpPresenter implements ScreenFactory, OTPView.Control {

    private WeakReference<PasswordResetOtpRequestView> viewRef = new WeakReference<>(null);
    private final ScriptManager plugIn;
    private final ResetPasswordFlow flow;
    private OtpPhoneAndDeliveryMethods.MethodOrOption[] phoneOptions;
    private OtpPhoneAndDeliveryMethods.MethodOrOption[] deliveryOptions;

    public ResetOtpPresenter(ScriptManager plugIn, ResetPasswordFlow flow) {
        this.plugIn = plugIn;
        this.flow = flow;
    }

    @Override
    public View createView(Context context) {
        return buildView(context);
    }

    public void setOptions(OtpPhoneAndDeliveryMethods.MethodOrOption[] deliveryOptions, OtpPhoneAndDeliveryMethods.MethodOrOption[] phoneOptions) {
        this.deliveryOptions = deliveryOptions;
        this.phoneOptions = phoneOptions;
    }

    public PasswordResetOtpRequestView buildView(Context context) {
        final PasswordResetOtpRequestView previousView = viewRef.get();
        // Clears the old view's control so it no longer calls into this presenter.
        if (previousView != null) previousView.addOtpControl(null);

        final PasswordResetOtpRequestView view = new PasswordResetOtpRequestView(context);
        viewRef = new WeakReference<>(view);
        view.addOtpControl(this);
        view.setStepNames(flow.getStepTitles());
        view.addItems(deliveryOptions, phoneOptions);

        // Posted, so configureView and hideOverlay run on a later UI-thread pass, after buildView
        // has returned.
        UiThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                view.configureView(null, "password_reset_verification_otp_fraud_phone_number",
                                            "password_reset_verification_otp_fraud_phone_number_text");
                plugIn.getView().hideOverlay();
            }
        });

        return(view);
    }

    @Override
    public void onClickPhoneNumberLink() {
        ViewUtils.dial(currentView().getPhoneNumber());
    }

    @Override
    public void onClickCancelButton() {
        Analytics2.track("Reset Password", flow.getAccountType(), "OTP", "Step1", "Cancel");
        // Cancel ends the flow through onResetSuccess.
        flow.onResetSuccess();
    }

    @Override
    public void onClickNextButton() {
        Analytics2.track("Reset Password", flow.getAccountType(), "OTP", "Step1", "Next");
        submitOtpRequest();
    }

    private void submitOtpRequest() {
        PasswordResetOtpRequestView view = currentView();

        String selectedMethodId = view.getDeliveryMethodId();
        String selectedPhoneNumberId = view.getPhoneNumberId();

        // flow.getAccountNumber() is the value ResetEligibilityPresenter stored during submit; it
        // is sent here as user_id.
        final SypiRequest request = buildOtpRequest(flow.getAccountNumber(), selectedMethodId, selectedPhoneNumberId);
        PlugInScreen.getCurrent().beginProgress();
        WelsavelSdk.execute(new Runnable() {
            public void run() {
                handleResponse(request);
            }
        });
    }

    public  static SypiRequest buildOtpRequest(String accountNumber, String selectedMethodId, String selectedPhoneNumberId) {
        SypiRequest request = new SypiRequest("password_reset_otp_request");

        request.addElement("delivery_mode", selectedMethodId);
        request.addElement("phone_number", selectedPhoneNumberId);
        request.addElement("user_id", accountNumber);

        // Auth is attached here, whereas the eligibility request attaches none and sends a
        // fingerprint instead.
        request.setAttachAuth(true);
        return(request);
    }

    private void handleResponse(SypiRequest request) {
        JsonObject response = null;
        try {
            response = request.fetchResponse();
        } catch (SdkNetworkException e) {
            e.printStackTrace();
        }

        if (response == null) {
            flow.showError();
            return;
        }
        // endProgress is reached only when a reply arrived. A missing reply goes straight to
        // showError.
        PlugInScreen.getCurrent().endProgress();
        String success = "success";

        if (!JsonTool.getBoolean(response, success, false)) {
            handleError(response);
        } else {
            handleNextStep(response);
        }
    }

    /**
     * isNewCode is true when error_status is otp_max_request_attempts_reached, ignoring case.
     * next_step must equal otp_verification exactly; for any other step, nothing happens beyond
     * hiding the overlay.
     */
    private void handleNextStep(JsonObject response) {
        PlugInScreen.getCurrent().hideOverlay();
        String otpVerification = "otp_verification";
        String step = JsonTool.getStringOrEmpty(response, "next_step");
        String currentError = "otp_max_request_attempts_reached";
        String error = JsonTool.getStringOrEmpty(response, "error_status");
        boolean isNewCode = error.equalsIgnoreCase(currentError);

        if (step.equals(otpVerification)) {
            flow.showOtpCode(deliveryOptions, phoneOptions, isNewCode);
        }
    }

    /**
     * Whatever error_status holds, the overlay is hidden and the whole response goes to
     * flow.showErrors.
     */
    private void handleError(JsonObject response) {
        PlugInScreen.getCurrent().hideOverlay();

        String otpRequestAttemptsError = "otp_max_request_attempts_reached";

        String error = JsonTool.getStringOrEmpty(response, "error_status");

        if (error.equalsIgnoreCase(otpRequestAttemptsError)) {
            flow.showErrors(response);
        } else {
            flow.showErrors(response);
        }

    }

    /**
     * Synchronized on this presenter; returns null before buildView has run or once the view has
     * been garbage-collected.
     */
    private synchronized PasswordResetOtpRequestView currentView() {
        return viewRef.get();
    }

    @Override
    public boolean hasToolbar() {
        return false;
    }

}
