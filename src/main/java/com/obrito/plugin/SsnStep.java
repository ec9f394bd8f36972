/*
 * Runs the SSN verification screen. It validates the entered value against config rules on each
 * input change, encrypts it as validation_code, and sends it on a background task. A successful
 * response continues to profile creation or to the OTP request step, depending on next_step.
 * Failures show error_status or a fixed fallback in a dialog. As in the card step, only a weak
 * reference to the view is kept, so onInputChanged and onContinue throw IllegalStateException when
 * no live view exists.
 */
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

public class SsnStep implements ScreenFactory, CvvSsnVerifyView.CvvSsnVerifyListener {
    private final ScriptManager host;
    private final RegistrationManager manager;
    /**
     * Weak, so a discarded screen can be collected. It is empty until createSsnScreen runs.
     */
    private WeakReference<CvvSsnVerifyView> viewRef = new WeakReference<>(null);

    @Override
    public View createView(Context context) {
        return createSsnScreen(context);
    }

    public SsnStep(@NonNull ScriptManager host) {
        this.host = host;
        this.manager = host.getRegistrationManager();
    }

    public CvvSsnVerifyView createSsnScreen(Context context) {

        // Builds the new view first, then clears the old view's listener and replaces the
        // reference, so only the newest view calls back.
        CvvSsnVerifyView screenView = new CvvSsnVerifyView(context);

        CvvSsnVerifyView oldView = viewRef.get();
        if (oldView != null) {
            oldView.setListener(null);
        }
        viewRef = new WeakReference<>(screenView);
        screenView.setListener(this);
        screenView.setSteps(manager.getStepLabels());
        screenView.showSsn(host);
        return screenView;
    }

    @Override
    public boolean hasToolbar() {
        return false;
    }

    /**
     * Returns the validation result so onEnterPressed can reuse it. It also toggles the Continue
     * button to match.
     */
    @Override
    public boolean onInputChanged() {
        CvvSsnVerifyView view = viewRef.get();
        if (view == null) {
            throw new IllegalStateException();
        }

        final PlugInConfig config = host.getConfig();
        final boolean result = FieldValidator.validateLayoutFromConfig(config,
                view.getDataInputlayout(),
                "user_registration_verify_ssn_input_text_validation_rules",
                "user_registration_verify_ssn_input_text_validation_error_message",
                "");

        view.setContinueButtonEnabled(result);
        return result;
    }


    /**
     * Always returns true, so Enter is consumed even when the input fails and nothing is sent.
     */
    @Override
    public boolean onEnterPressed() {
        if (onInputChanged()) {
            onContinue();
        }
        return true;
    }


    @Override
    public void onCancel() {
        Analytics2.track("User Registration", manager.getAccountLabel(), "Verification", "SSN", "Cancel");
        manager.cancel();
    }


    @Override
    public void onContinue() {
        CvvSsnVerifyView view = viewRef.get();
        if (view == null) {
            throw new IllegalStateException();
        }

        // Build failures, including the encryption exceptions, are logged and leave null, which
        // becomes the generic error before progress starts.
        SypiRequest request = null;
        try {
            request = buildSsnRequest(view);
        } catch (Exception e) {
            Logger2.logException(e);
            // will handle below
        }

        if (request == null) {
            manager.showGenericError();
            return;
        }

        Analytics2.track("User Registration", manager.getAccountLabel(), "Verification", "SSN", "Continue");
        ViewUtils.hideKeyboardFromActivity(view);

        host.getView().beginProgress();
        sendRequest(request);
    }

    /**
     * Carries only the encrypted value. Auth and fingerprint settings are left as the request's
     * defaults.
     */
    private SypiRequest buildSsnRequest(@NonNull CvvSsnVerifyView view)
            throws BadPaddingException, IllegalBlockSizeException {
        final EncryptedIdManager encryptedIdManager = host.getEncryptedIdManager();
        final String ssn = encryptedIdManager.encrypt(view.getDataInput());
        final SypiRequest request = new SypiRequest("user_registration_verification");
        request.addElement("validation_code", ssn);
        return request;
    }


    /**
     * The fetch runs inside the SDK executor's Runnable. A network exception is logged and treated
     * as a null response, and a missing success field counts as failure.
     */
    private void sendRequest(final SypiRequest request) {
        WelsavelSdk.execute(new Runnable() {
            @Override
            public void run() {
                JsonObject responseObject = null;
                try {
                    responseObject = request.fetchResponse();
                } catch (SdkNetworkException e) {
                    Logger2.logException(e);
                    // result will be handled below
                }

                if (responseObject == null) {
                    manager.showGenericError();
                    return;
                }

                boolean wasSuccessful = JsonTool.getBoolean(responseObject, "success", false);
                if (!wasSuccessful) {
                    showErrorResponse(responseObject);
                    return;
                }

                handleNextStep(responseObject);
            }
        });
    }

    /**
     * Maps "user_registration_create" to 1 and "otp_request" to 2. Anything else, including an
     * absent next_step, stays -1. For example, "OTP_Request" lowercases, matches 2 and opens the
     * OTP step.
     */
    private void handleNextStep(JsonObject response) {
        final String nextStep = JsonTool.getStringOrEmpty(response, "next_step").toLowerCase();
        int step2 = -1;
        switch (nextStep) {
            case "user_registration_create":
                step2 = 1;
                break;
            case "otp_request":
                step2 = 2;
                break;
        }

        switch (step2) {
            case 1:
                Analytics2.track("User Registration", "Create Profile");
                host.getView().openTab(FlowType.REGISTRATION, new RegisterProfileStep(host));
                break;
            case 2:
                // Gson yields null for an absent key, so a response missing either array shows the
                // generic error.
                Gson gson = new Gson();
                OtpPhoneAndDeliveryMethods.MethodOrOption[] deliveryMethods = gson.fromJson(response.get("delivery_methods"), OtpPhoneAndDeliveryMethods.MethodOrOption[].class);
                OtpPhoneAndDeliveryMethods.MethodOrOption[] phoneOptions = gson.fromJson(response.get("phone_options"), OtpPhoneAndDeliveryMethods.MethodOrOption[].class);

                if (deliveryMethods == null || phoneOptions == null) {
                    manager.showGenericError();
                    return;
                }

                manager.startOtpStep(phoneOptions, deliveryMethods);
                break;
            // Ends progress itself and returns, skipping the shared endProgress below.
            default:
                host.getView().endProgress();
                String errorStatus = JsonTool.getString(response, "error_status", "An unexpected error occurred");
                ErrorDialogs.showDialog(errorStatus);
                return;
        }

        host.getView().endProgress();
    }


    /**
     * Reached when success is false or absent. The dialog shows error_status, or the fixed
     * fallback text.
     */
    private void showErrorResponse(JsonObject response) {
        host.getView().endProgress();

        String errorStatus = JsonTool.getString(response, "error_status", "An unexpected error occurred");
        ErrorDialogs.showDialog(errorStatus);
    }
}
