/*
 * Hosts an OTPView under the password reset step indicator, for choosing the phone number and
 * delivery method a one-time code is sent to. Apart from setStepNames, each method delegates to
 * the inner OTPView. The presenter is attached with addOtpControl, the choices with addItems, and
 * the header texts with configureView, which also styles the step indicator.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.obrito.plugin.digitalcard.models.OtpPhoneAndDeliveryMethods;
import com.obrito.plugin.otp.OTPView;
import com.obrito.plugin.widget.StepProgressView;

import java.util.List;

public class PasswordResetOtpRequestView extends LinearLayout {

    private StepProgressView stepProgressView;
    private View stepProgressGroup;
    private OTPView otpView;

    public PasswordResetOtpRequestView(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);

        // Attaching to this layout makes the inflated children direct children of this view, so
        // the lookups below find them.
        LayoutInflater.from(context).inflate(R.layout.sypi_password_reset_opt_request, this, true);

        stepProgressGroup = findViewById(R.id.stepProgressGroup);
        stepProgressView = (StepProgressView)findViewById(R.id.stepProgressView);
        otpView = (OTPView)findViewById(R.id.otpView);
    }

    public void setStepNames(List<String> stepNames) {
        stepProgressView.setStepNames(stepNames);
        // Marked as step 1, the same index as the verify and lockout screens.
        stepProgressView.setCurrentStep(1);
    }

    public void addOtpControl(ResetOtpPresenter control) {
        otpView.setControl(control);
    }

    public void addItems(OtpPhoneAndDeliveryMethods.MethodOrOption[] phoneNumbers,
                         OtpPhoneAndDeliveryMethods.MethodOrOption[] deliveryMethods) {
        otpView.addItems(phoneNumbers, deliveryMethods);
    }

    public void configureView(String headerText, String phoneHeaderText, String deliveryMethodHeaderText) {
        // Unlike the other reset views, the step indicator is styled here rather than in the
        // constructor, so it stays unstyled until configureView runs.
        StepProgressView.applyPasswordResetStyle(stepProgressView, stepProgressGroup);

        otpView.configureView(headerText, phoneHeaderText, deliveryMethodHeaderText);
    }

    public String getPhoneNumber() {
        return otpView.getPhoneNumber();
    }

    public String getDeliveryMethodId() {
        return otpView.getDeliveryMethodId();
    }

    public String getPhoneNumberId() {
        return otpView.getPhoneNumberId();
    }
}
