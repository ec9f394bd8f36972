/*
 * Puts an OTPVerifyView under the step indicator so the user can enter a one-time code. The
 * constructor only inflates the layout and disables the verify button. applyConfiguration must run
 * to apply the step style, the config texts and the input length cap, and it disables verify
 * again. The other methods pass through to the OTPVerifyView, which setControl connects to the
 * presenter.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.material.textfield.TextInputLayout;
import com.obrito.plugin.otp.OTPVerifyView;
import com.obrito.plugin.widget.StepProgressView;

import java.util.List;

public class UserIdOtpVerifyView extends LinearLayout {

    private View progressGroup;
    private StepProgressView stepProgress;
    private OTPVerifyView otpVerifyView;

    public UserIdOtpVerifyView(Context context) {
        super(context);

        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.sypi_lookup_userid_otp_verify, this, true);

        progressGroup = findViewById(R.id.stepProgressGroup);
        stepProgress = findViewById(R.id.stepProgressView);
        otpVerifyView = findViewById(R.id.otpVerifyView);

        // Verify is off from the start, before any configuration or input.
        setEnabledVerifyButton(false);
    }

    public void applyConfiguration() {
        StepProgressView.applyLookupUseridStyle(stepProgress, progressGroup);

        PlugInConfig config = PlugInConfig.getInstance();
        otpVerifyView.configureView(config);

        // 4 is the fallback when config has no value. A later setOtpInputMaxLength call replaces
        // this limit.
        int otpInputMaxCharacters = config.getInt("lookup_userid_verify_otp_input_max_chars", 4);
        otpVerifyView.setOtpInputMaxLength(otpInputMaxCharacters);

        // Verify stays off after configuring until the control enables it.
        otpVerifyView.setEnabledVerifyButton(false);
    }

    public void setProgressSteps(List<String> progressSteps) {
        stepProgress.setStepNames(progressSteps);
        stepProgress.setCurrentStep(1);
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

    public boolean isVerifyButtonEnabled() {
        return otpVerifyView.isEnabledVerifyButton();
    }

    public void setEnabledVerifyButton(boolean enabled) {
        otpVerifyView.setEnabledVerifyButton(enabled);
    }

    public void setOtpInputMaxLength(int maxLength) {
        otpVerifyView.setOtpInputMaxLength(maxLength);
    }

    public TextInputLayout getOtpInputLayout() {
        return otpVerifyView.getOtpInputLayout();
    }
}
