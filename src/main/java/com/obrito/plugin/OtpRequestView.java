/*
 * Puts an OTPView under the flow's step indicator so the user can pick a phone number and a
 * delivery method for a one-time code. The constructor inflates the layout but applies no styling.
 * configureView has to be called to apply the step style and hand the texts to the OTPView.
 * addItems fills the choices, and setControl gives the OTPView its LookupOtpPresenter. The getters
 * read the current selection straight from the OTPView.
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

public class OtpRequestView extends LinearLayout {

    private View progressGroup;
    private StepProgressView stepProgress;
    private OTPView otpView;

    public OtpRequestView(Context context) {
        super(context);

        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.sypi_lookup_userid_otp_request, this, true);

        progressGroup = findViewById(R.id.stepProgressGroup);
        stepProgress = findViewById(R.id.stepProgressView);
        otpView = findViewById(R.id.otpView);
    }

    public void setProgressSteps(List<String> progressSteps) {
        stepProgress.setStepNames(progressSteps);
        // Marks step 1, like the verification screens; the eligibility screen marks step 0.
        stepProgress.setCurrentStep(1);
    }

    public void setControl(LookupOtpPresenter control) {
        otpView.setControl(control);
    }

    public void addItems(OtpPhoneAndDeliveryMethods.MethodOrOption[] phoneNumbers,
                  OtpPhoneAndDeliveryMethods.MethodOrOption[] deliveryMethods) {
        otpView.addItems(phoneNumbers, deliveryMethods);
    }

    public void configureView(String label, String selectDeliveryInitial, String selectDeliveryInProcess) {
        StepProgressView.applyLookupUseridStyle(stepProgress, progressGroup);
        otpView.configureView(label, selectDeliveryInitial, selectDeliveryInProcess);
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
