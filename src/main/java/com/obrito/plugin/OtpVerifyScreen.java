/*
 * Runs the OTP code entry step of the digital card flow and reports back to DigitalCardController.
 * createView builds an OTPVerifyView, configures it from host settings and registers this object
 * as its control, keeping only a weak reference to the view. Verify taps and the Enter key check
 * the input, then the code is encoded and submitted through DigitalCardService while the host
 * progress overlay blocks; a successful response becomes a DigitalCard for the controller,
 * anything else shows an error dialog. Cancel returns home and resend goes back to the OTP request
 * screen.
 */
package com.obrito.plugin;

import android.content.Context;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;

import com.google.gson.JsonObject;
import com.welsavel.sdk.utility.JsonTool;
import com.obrito.plugin.digitalcard.models.DigitalCard;
import com.obrito.plugin.digitalcard.models.OtpPhoneAndDeliveryMethods;
import com.obrito.plugin.otp.OTPVerifyView;

import java.lang.ref.WeakReference;

public class OtpVerifyScreen implements ScreenFactory, OTPVerifyView.Control {
    /**
     * Weak so this factory does not keep the view alive; it is set only in createOtpView, so the
     * view callbacks expect the view to have been created first.
     */
    private WeakReference<OTPVerifyView> otpViewRef;
    private final boolean resendLinkHidden;
    private final OtpPhoneAndDeliveryMethods deliveryMethods;
    private ScriptManager host;
    private final DigitalCardController parentController;
    private final DigitalCardService digitalCardService;

    @Override
    public View createView(Context context) {
        return createOtpView(context);
    }

    public OtpVerifyScreen(DigitalCardController parent, ScriptManager host, OtpPhoneAndDeliveryMethods methods, boolean resendLinkHidden) {
        this.host = host;
        parentController = parent;
        this.deliveryMethods = methods;
        this.resendLinkHidden = resendLinkHidden;
        digitalCardService = host.getDigitalCardService();
    }

    public OTPVerifyView createOtpView(Context context) {
        OTPVerifyView otpView = new OTPVerifyView(context);
        otpView.configureView(host.getConfig());
        // resendLinkHidden is inverted into the link's visibility flag.
        otpView.setIsResendLinkVisible(!resendLinkHidden);

        otpView.setControl(this);

        // 20 dp of padding on every side, converted to pixels with the display density, e.g. 60 px
        // at density 3.
        final int pad = (int)ViewUtils.dpToPx(context.getResources().getDisplayMetrics(), 20);
        otpView.setPadding(pad, pad, pad, pad);
        // Input length cap from config, 4 when the key is absent.
        otpView.setOtpInputMaxLength(host.getConfig().getInt("digital_card_verify_otp_input_text_max_chars", 4));

        otpViewRef = new WeakReference<>(otpView);

        return otpView;
    }

    @Override
    public void onClickVerifyButton() {
        verifyOtp(getOtpView().getOtpInput());
    }

    /**
     * A null input stops after the analytics event, with no keyboard hiding and no request.
     */
    private void verifyOtp(String otpInput) {
        Analytics2.track("Digital Card", "OTP", "OTP Code", "Verify");

        if (otpInput == null)
            return;

        ViewUtils.hideKeyboardFromActivity(getOtpView());
        submitOtp(otpInput);
    }

    private OTPVerifyView getOtpView() {
        return otpViewRef.get();
    }

    private void submitOtp(String otpInput) {
        // Actively block while we're waiting for that card
        host.getView().beginProgress();
        // The typed code is encoded by the host's encrypted id manager and only the encoded string
        // is passed to the service.
        String code = host.getEncryptedIdManager().encode(otpInput);
        // Both callback paths end the progress begun above, keeping begin and end balanced for the
        // overlay's pending count.
        digitalCardService.submitOtp(code, new ResponseCallback() {
            @Override public void onSuccess(JsonObject result) {
                host.getView().endProgress();
                // A response without success true, including one missing the key, counts as
                // failure and shows its errors text or the default message.
                if (JsonTool.getBoolean(result, "success", false)) {
                    DigitalCard card = digitalCardService.toDigitalCard(result);
                    parentController.onCardReceived(card);
                } else {
                    String errors = JsonTool.getString(result, "errors", "OTP verify failed");
                    showError(errors);
                }
            }

            @Override public void onFailure(Exception ex) {
                host.getView().endProgress();
                ex.printStackTrace();
                showError("OTP verify failed");
            }
        });

    }

    @Override
    public void onClickCancelButton() {
        ViewUtils.hideKeyboardFromActivity(getOtpView());
        parentController.leaveSubScreen();
        Analytics2.track("Digital Card", "OTP", "OTP Code", "Cancel");
    }

    @Override
    public void onClickResendButton() {
        ViewUtils.hideKeyboardFromActivity(getOtpView());
        parentController.showOtpRequest(deliveryMethods);
    }

    @Override
    public void onTextChangedVerify(CharSequence s, int start, int before, int count) {
        // Runs the config-driven validation rules on every text change and enables Verify only
        // while the input passes.
        boolean validate = FieldValidator.validateLayoutFromConfig(this.host.getConfig(),
                getOtpView().getOtpInputLayout(),
                "digital_card_verify_otp_input_text_validation_rules",
                "digital_card_verify_otp_input_text_validation_error_message", "");

        getOtpView().setEnabledVerifyButton(validate);
    }

    @Override
    public boolean onKeyVerify(View v, int keyCode, KeyEvent event) {
        // Enter is consumed on both key down and key up, but only key up with valid input submits,
        // so one press submits once.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            if (event.getAction() == KeyEvent.ACTION_UP && FieldValidator.validateLayoutFromConfig(this.host.getConfig(),
                    getOtpView().getOtpInputLayout(),
                    "digital_card_verify_otp_input_text_validation_rules",
                    "digital_card_verify_otp_input_text_validation_error_message", "")) {
                verifyOtp(getOtpView().getOtpInput());
            }
            return true;
        }

        return false;
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    private void showError(String errors) {
        ErrorDialogs.showDialog(errors);
    }

    @Override
    public boolean hasToolbar() {
        return false;
    }
}
