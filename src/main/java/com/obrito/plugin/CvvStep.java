package com.obrito.plugin;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.network.SdkNetworkException;
import com.welsavel.sdk.utility.JsonTool;
import com.obrito.plugin.digitalcard.models.OtpPhoneAndDeliveryMethods;

import java.lang.ref.WeakReference;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

/**
 * An implementation that shows the CVV verification page for sypi user registration.
 */
public class CvvStep implements ScreenFactory, CvvSsnVerifyView.CvvSsnVerifyListener {

    private ScriptManager flow;
    private final RegistrationManager registrationCallbacks;

    /**
     * Starts empty so get() is safe before the first view. Weak so the view is not held after it
     * is discarded.
     */
    private WeakReference<CvvSsnVerifyView> cvvViewRef = new WeakReference<>(null);

    @Override
    public View createView(Context context) {
        return createCvvView(context);
    }

    /**
     * Create an instance of controller that is meant to use for a single cvv view.
     */
    public CvvStep(@NonNull ScriptManager flow) {
        this.flow = flow;
        this.registrationCallbacks = flow.getRegistrationManager();
    }

    /**
     * Create a config based instance of the cvv view, detaching any previous one.
     */
    public CvvSsnVerifyView createCvvView(Context context) {
        final CvvSsnVerifyView cvvSsnVerifyView = new CvvSsnVerifyView(context);
        // Detach the previous view so only the newest one reports here.
        CvvSsnVerifyView previousView = cvvViewRef.get();
        if (previousView != null) {
            previousView.setListener(null);
        }
        cvvViewRef = new WeakReference<>(cvvSsnVerifyView);
        cvvSsnVerifyView.setListener(this);
        cvvSsnVerifyView.setSteps(this.registrationCallbacks.getStepLabels());
        cvvSsnVerifyView.showCvv(this.flow);
        return cvvSsnVerifyView;
    }

    /**
     * Called every cvv input change. Validates the input and sets the continue button based on
     * the current input.
     */
    @Override
    public boolean onInputChanged() {
        CvvSsnVerifyView cvvSsnVerifyView = this.cvvViewRef.get();
        // Requires a live view. Calling this without one is an error.
        if (cvvSsnVerifyView == null) {
            throw new IllegalStateException();
        }
        // The rules and error text come from config. An empty help text key is passed.
        final boolean valuesValid = FieldValidator.validateLayoutFromConfig(
                this.flow.getConfig(), cvvSsnVerifyView.getDataInputlayout(),
                "user_registration_verify_cvv_input_text_validation_rules",
                "user_registration_verify_cvv_input_text_validation_error_message",
                "");
        cvvSsnVerifyView.setContinueButtonEnabled(valuesValid);
        // The result is returned so onEnterPressed() can reuse this check.
        return valuesValid;
    }

    /**
     * Validate input and submit data values validation when the enter key is pressed.
     */
    @Override
    public boolean onEnterPressed() {
        // Enter re-validates before continuing. It always returns true, so the key is consumed
        // even when the input is invalid.
        if (onInputChanged()) {
            onContinue();
        }
        return true;
    }

    /**
     * Handle click events from the cancel button.
     */
    @Override
    public void onCancel() {
        Analytics2.track("User Registration", this.registrationCallbacks.getAccountLabel(),
                "Verification", "CVV", "Cancel");
        this.registrationCallbacks.cancel();
    }

    /**
     * Handle cvv validation and continue button click.
     */
    @Override
    public void onContinue() {
        // Stays null if building throws, which leads to the generic error below.
        SypiRequest request = null;

        // retrieve view from weak reference
        CvvSsnVerifyView cvvSsnVerifyView = this.cvvViewRef.get();
        if (cvvSsnVerifyView == null) {
            throw new IllegalStateException();
        }
        // build request
        try {
            request = buildVerificationRequest(cvvSsnVerifyView);
        } catch (Exception e) {
            Logger2.logException(e);
        }

        // show error if we could not build request
        if (request == null) {
            this.registrationCallbacks.showGenericError();
            return;
        }

        Analytics2.track("User Registration", this.registrationCallbacks.getAccountLabel(),
                "Verification", "CVV", "Continue");

        ViewUtils.hideKeyboardFromActivity(cvvSsnVerifyView);
        // Loading starts only once the request has been built.
        this.flow.getView().beginProgress();
        sendRequest(request);
    }

    /**
     * Build registration verification request with the encrypted data input contained in the view.
     */
    private SypiRequest buildVerificationRequest(@NonNull CvvSsnVerifyView cvv)
            throws BadPaddingException, IllegalBlockSizeException {
        // Only the encrypted input is sent.
        final String encrypted = this.flow.getEncryptedIdManager().encrypt(cvv.getDataInput());
        final SypiRequest request = new SypiRequest("user_registration_verification");
        request.addElement("validation_code", encrypted);
        return request;
    }

    /**
     * Send the registration verification request and route the response based on result type.
     */
    private void sendRequest(final SypiRequest request) {
        // The fetch and routing run on the SDK executor, not the calling thread.
        WelsavelSdk.execute(new Runnable() {
            @Override
            public void run() {
                JsonObject response = null;
                try {
                    response = request.fetchResponse();
                } catch (SdkNetworkException e) {
                    Logger2.logException(e);
                }

                if (response == null) {
                    CvvStep.this.registrationCallbacks.showGenericError();
                    return;
                }

                // A missing "success" counts as failure.
                if (!JsonTool.getBoolean(response, "success", false)) {
                    handleError(response);
                } else {
                    handleNextStep(response);
                }
            }
        });
    }

    /**
     * Displays the next workflow step based on the "next_step" field in the response
     */
    private void handleNextStep(JsonObject response) {
        // Lower-cased so matching ignores case. A missing field becomes "" and falls to the
        // default branch.
        final String nextStep = JsonTool.getStringOrEmpty(response, "next_step").toLowerCase();

        switch (nextStep) {
            case "otp_request":
                //decode the response JSON for the delivery methods and phone options
                Gson gson = new Gson();
                final OtpPhoneAndDeliveryMethods.MethodOrOption[] deliveryMethods = gson.fromJson(
                        response.get("delivery_methods"), OtpPhoneAndDeliveryMethods.MethodOrOption[].class);
                OtpPhoneAndDeliveryMethods.MethodOrOption[] phoneOptions = gson.fromJson(
                        response.get("phone_options"), OtpPhoneAndDeliveryMethods.MethodOrOption[].class);

                // Gson yields null when a field is absent or JSON null. Either one missing aborts;
                // empty arrays pass.
                if (deliveryMethods == null || phoneOptions == null) {
                    this.registrationCallbacks.showGenericError();
                    return;
                }

                // open the phone selection page
                this.registrationCallbacks.startOtpStep(phoneOptions, deliveryMethods);
                break;

            case "user_registration_create":
                Analytics2.track("User Registration", "Create Profile");
                this.flow.getView().openTab(
                        FlowType.REGISTRATION,
                        new RegisterProfileStep(this.flow));
                break;

            // An unknown next step is shown as an error even though the response succeeded. It
            // returns early because loading is already stopped.
            default:
                this.flow.getView().endProgress(); // stop loading
                ErrorDialogs.showDialog(
                        JsonTool.getString(response, "error_status",
                                "An unexpected error occurred"));
                return;
        }

        // Stops loading for both known branches after the next screen is set up.
        this.flow.getView().endProgress(); // stop loading
    }

    /**
     * Handles user registration error response.
     */
    private void handleError(JsonObject response) {
        this.flow.getView().endProgress();
        // show the error
        ErrorDialogs.showDialog(
                JsonTool.getString(response, "error_status",
                        "An unexpected error occurred"));
    }

    @Override
    public boolean hasToolbar() {
        return false;
    }
}
