/*
 * Hosts an OTPVerifyView under the password reset step indicator, where the user enters the
 * one-time code they received. Apart from setStepNames and the step styling in configureView, each
 * method delegates to the inner OTPVerifyView. The presenter attaches through setControl, then
 * reads the code with getOtpInput and toggles the verify button and resend link.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.obrito.plugin.otp.OTPVerifyView;
import com.obrito.plugin.widget.StepProgressView;
import com.obrito.plugin.widget.WorkaroundTextInputLayout;

import java.util.List;

public class PasswordResetOtpVerifyView extends LinearLayout {

    private StepProgressView stepProgressView;
    private View stepProgressGroup;
    private OTPVerifyView otpVerifyView;

    public PasswordResetOtpVerifyView(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);

        LayoutInflater.from(context).inflate(R.layout.sypi_password_reset_opt_verify, this, true);

        stepProgressGroup = findViewById(R.id.stepProgressGroup);
        stepProgressView = (StepProgressView)findViewById(R.id.stepProgressView);
        otpVerifyView = (OTPVerifyView)findViewById(R.id.otpVerifyView);

        // The verify button starts disabled and stays so until the presenter enables it.
        setEnabledVerifyButton(false);
    }

    public void configureView(PlugInConfig appConfig) {
        // The step indicator is styled only when configureView runs, before the inner view reads
        // its own config.
        StepProgressView.applyPasswordResetStyle(stepProgressView, stepProgressGroup);

        otpVerifyView.configureView(appConfig);
    }

    public void setStepNames(List<String> stepNames) {
        stepProgressView.setStepNames(stepNames);
        // Marked as step 1, the same index as the OTP request screen.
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

    /**
     * Reports the inner view's current button state instead of storing a copy here.
     */
    public boolean isVerifyButtonEnabled() { return otpVerifyView.isEnabledVerifyButton(); }

    public void setEnabledVerifyButton(boolean enabled) {
        otpVerifyView.setEnabledVerifyButton(enabled);
    }

    public void setOtpInputMaxLength(int maxChars) {
        otpVerifyView.setOtpInputMaxLength(maxChars);
    }

    public WorkaroundTextInputLayout getOtpInputLayout() {
        return otpVerifyView.getOtpInputLayout();
    }
}
