package com.obrito.plugin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.obrito.plugin.digitalcard.models.OtpPhoneAndDeliveryMethods;
import com.obrito.plugin.otp.OTPView;
import com.obrito.plugin.widget.StepProgressView;

import java.util.List;

/**
 * Registration step for choosing the phone number and delivery method of a one-time code. All work
 * is passed on to the inner OTPView.
 */
public class RegistrationOtpRequestView extends LinearLayout {

    private View progressGroup;
    private StepProgressView stepProgressView;
    private OTPView otpView;

    public RegistrationOtpRequestView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.sypi_registration_opt_request, this, true);
        progressGroup = findViewById(R.id.stepProgressGroup);
        stepProgressView = findViewById(R.id.stepProgressView);
        otpView = findViewById(R.id.otpView);
    }

    /**
     * Marks this view as the second step, index 1.
     */
    public void setSteps(List<String> steps) {
        stepProgressView.setStepNames(steps);
        stepProgressView.setCurrentStep(1);
    }

    public void setControl(OtpPhoneStep2 control) {
        otpView.setControl(control);
    }

    public void addItems(OtpPhoneAndDeliveryMethods.MethodOrOption[] methodOrOptions0,
                         OtpPhoneAndDeliveryMethods.MethodOrOption[] methodOrOptions1) {
        otpView.addItems(methodOrOptions0, methodOrOptions1);
    }

    /**
     * Applies the password-reset progress style, the same one the verify view uses.
     */
    public void configureView(String header, String label, String phoneNumber) {
        StepProgressView.applyPasswordResetStyle(stepProgressView, progressGroup);
        otpView.configureView(header, label, phoneNumber);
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
