package com.obrito.plugin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.obrito.plugin.otp.OTPVerifyView;
import com.obrito.plugin.widget.StepProgressView;
import com.obrito.plugin.widget.WorkaroundTextInputLayout;

import java.util.List;

/**
 * Registration step for entering the one-time code. Every method forwards to the inner
 * OTPVerifyView.
 */
public class RegistrationOtpVerifyView extends LinearLayout {

    private View progressGroup;
    private StepProgressView stepProgressView;
    private OTPVerifyView otpVerifyView;

    public RegistrationOtpVerifyView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.sypi_registration_otp_verify, this, true);
        progressGroup = findViewById(R.id.stepProgressGroup);
        stepProgressView = findViewById(R.id.stepProgressView);
        otpVerifyView = findViewById(R.id.otpVerifyView);
        // The verify button starts disabled and stays so until a caller enables it through
        // setEnabledVerifyButton.
        setEnabledVerifyButton(false);
    }

    public void configureView(PlugInConfig config) {
        StepProgressView.applyPasswordResetStyle(stepProgressView, progressGroup);
        otpVerifyView.configureView(config);
    }


    /**
     * Shares step index 1 with the request view, so the progress bar does not advance between
     * requesting and verifying the code.
     */
    public void setSteps(List<String> steps) {
        stepProgressView.setStepNames(steps);
        stepProgressView.setCurrentStep(1);
    }

    public void setControl(OTPVerifyView.Control control) {
        otpVerifyView.setControl(control);
    }

    public void setInputText(String text) {
        otpVerifyView.setInputText(text);
    }

    public void setIsResendLinkVisible(boolean isVisible) {
        otpVerifyView.setIsResendLinkVisible(isVisible);
    }

    public String getOtpInput() {
        return otpVerifyView.getOtpInput();
    }

    public WorkaroundTextInputLayout getOtpInputLayout() {
        return otpVerifyView.getOtpInputLayout();
    }

    public boolean isVerifyButtonEnabled() {
        return otpVerifyView.isEnabledVerifyButton();
    }

    public void setEnabledVerifyButton(boolean isEnabled) {
        otpVerifyView.setEnabledVerifyButton(isEnabled);
    }

    public void setOtpInputMaxLength(int maxLength) {
        otpVerifyView.setOtpInputMaxLength(maxLength);
    }
}
