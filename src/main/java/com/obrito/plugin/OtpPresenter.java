/*
 * Shows the OTP screen listing the phone numbers and delivery methods it was given, and acts on
 * that screen's link, next and cancel callbacks. Next reads the selected phone and method ids,
 * requests a passcode from the card service under a progress indicator, and on success moves the
 * controller to OTP verification; failures show an error dialog.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.View;

import com.google.gson.JsonObject;
import com.welsavel.sdk.utility.JsonTool;
import com.obrito.plugin.digitalcard.models.OtpPhoneAndDeliveryMethods;
import com.obrito.plugin.otp.OTPView;

import java.lang.ref.WeakReference;

public class OtpPresenter implements ScreenFactory<View>, OTPView.Control {
    private final DigitalCardController navigator;
    private final ScriptManager provider;
    private final DigitalCardService repository;
    private WeakReference<OTPView> viewRef;

    /**
     * Must be non-null before buildView, which reads both lists from it.
     */
    private OtpPhoneAndDeliveryMethods methods;

    public OtpPresenter(DigitalCardController navigator, ScriptManager provider, OtpPhoneAndDeliveryMethods methods) {
        this.provider = provider;
        this.methods = methods;
        this.navigator = navigator;
        repository = provider.getDigitalCardService();
    }

    public OTPView buildView(Context context) {
        OTPView view = new OTPView(context);
        view.setControl(this);
        view.addItems(methods.getPhoneNumbers(), methods.getDeliveryMethods());
        // Passes null first and two config key names for the fraud phone number and link text.
        view.configureView(null, "digital_card_otp_fraud_phone_number", "digital_card_otp_fraud_link_text");
        viewRef = new WeakReference<>(view);
        return view;
    }

    @Override
    public void onClickPhoneNumberLink() {
        ViewUtils.dial(getView().getPhoneNumber());
    }

    @Override
    public void onClickNextButton() {
        Analytics2.track("Digital Card", "OTP", "Next");
        submitPasscode();
    }

    private void submitPasscode() {
        // Ids come from the view's current selections, so the view must still be held when Next is
        // clicked.
        String phoneNumberId = getView().getPhoneNumberId();
        String deliveryMethodId = getView().getDeliveryMethodId();

        // Both callbacks end progress first, so the indicator stops whatever the outcome.
        provider.getView().beginProgress();
        repository.requestOtp(deliveryMethodId, phoneNumberId, new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject jo) {
                provider.getView().endProgress();
                handleVerifyResponse(jo);
            }

            @Override
            public void onFailure(Exception e) {
                provider.getView().endProgress();
                Logger2.logException(e);
                showError("Verify pass code failure");
            }
        });
    }

    private void handleVerifyResponse(JsonObject jo) {
        if (JsonTool.getBoolean(jo, "success", false)) {
            // Even on success, an error_status of otp_max_request_attempts_reached, in any letter
            // case, asks the verify screen to show the fraud link.
            boolean showFraudLink = "otp_max_request_attempts_reached".equalsIgnoreCase(JsonTool.getStringOrEmpty(jo, "error_status"));
            navigator.showOtpVerify(methods, showFraudLink);
        } else {
            showError(JsonTool.getString(jo, "errors", "Verify pass code failure"));
        }
    }

    private void showError(String message) {
        ErrorDialogs.showDialog(message);
    }

    private OTPView getView() {
        return viewRef.get();
    }

    @Override
    public void onClickCancelButton() {
        navigator.leaveSubScreen();
        Analytics2.track("Digital Card", "OTP", "Cancel");
    }

    @Override
    public boolean hasToolbar() {
        return false;
    }

    @Override
    public View createView(Context context) {
        return buildView(context);
    }
}
