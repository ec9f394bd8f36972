/*
 * Drives the card-number screen of registration. It builds the eligibility view and validates the
 * card number plus either a date of birth or a zip code, depending on the shared international
 * flag. It then encrypts those fields into a request and fetches the response on a background task
 * through WelsavelSdk.execute. The response's next_step picks the next screen: SSN, CVV, profile
 * creation or the manager's OTP request step. Failures show an error dialog. The only state held
 * here is a weak reference to the current view, so validateForm, submit and toggleAccountType
 * throw IllegalStateException until createCardNumberScreen has produced a live view.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.KeyEvent;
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

public class CardNumberStep implements ScreenFactory {
    private final ScriptManager host;
    private final RegistrationManager manager;
    /**
     * Weak, so a discarded screen can be collected. It starts empty, which is why the
     * view-dependent methods fail until a screen is created.
     */
    private WeakReference<RegistrationEligibilityView> viewRef = new WeakReference<>(null);

    @Override
    public View createView(Context context) {
        return createCardNumberScreen(context);
    }

    public CardNumberStep(ScriptManager host) {
        this.host = host;
        this.manager = host.getRegistrationManager();
    }

    /**
     * Reached through createView whenever the host needs this screen. Each call replaces the
     * tracked view.
     */
    public RegistrationEligibilityView createCardNumberScreen(Context context) {
        RegistrationEligibilityView screenView = new RegistrationEligibilityView(context);

        // Clears the previous view's listener, so a replaced screen can no longer call back into
        // this step.
        RegistrationEligibilityView oldView = viewRef.get();
        if (oldView != null) {
            oldView.setListener(null);
        }
        viewRef = new WeakReference<>(screenView);

        screenView.setListener(this);
        screenView.showCardNumberStep(host);
        screenView.setSteps(manager.getStepLabels());
        // Runs after showCardNumberStep so the dob or zip section shown matches the manager's
        // current mode.
        applyAccountMode(screenView);
        return screenView;
    }

    /**
     * The tracked event names the mode being left and the reset to the other one. Flipping the
     * flag and then calling applyAccountMode redraws the view and logs a screen event for the new
     * mode.
     */
    public void toggleAccountType() {
        RegistrationEligibilityView view = viewRef.get();
        if (view == null) {
            throw new IllegalStateException();
        }

        boolean old = manager.isInternational();
        if (old) {
            Analytics2.track("User Registration", "International Account", "Enter Card Number", "US Account Reset");
        } else {
            Analytics2.track("User Registration", "US Account", "Enter Card Number", "International Account Reset");
        }
        manager.setInternational(!old);
        applyAccountMode(view);
    }

    public void cancel() {
        Analytics2.track("User Registration", manager.getAccountLabel(), "Enter Card Number", "Cancel");
        manager.cancel();
    }

    /**
     * Only an Enter key-down that passes validation submits and consumes the event. Key-up, other
     * keys or a failing form return false, so the event passes on.
     */
    public boolean onKeyEnter(View view, int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            if (validateForm()) {
                submit();
                return true;
            }
        }
        return false;
    }

    /**
     * The second check uses &= rather than &&, so the dob or zip validator still runs when the
     * card number already failed. For example, a bad card with a valid zip yields false after both
     * fields are checked. The continue button's enabled state mirrors the combined result.
     */
    public boolean validateForm() {
        RegistrationEligibilityView view = viewRef.get();
        if (view == null) {
            throw new IllegalStateException();
        }

        final PlugInConfig config = host.getConfig();

        boolean result = FieldValidator.validateLayoutFromConfig(config,
                view.getCardNumberInputLayout(),
                "user_registration_eligibility_enter_cardnumber_input_text_validation_rules",
                "user_registration_eligibility_enter_cardnumber_input_text_validation_error_message",
                "user_registration_eligibility_enter_cardnumber_input_help_text");

        if (manager.isInternational()) {
            result &= FieldValidator.validateTextFromConfig(config,
                    view.getDob(),
                    view.getDobInputLayout(),
                    "user_registration_eligibility_dob_input_text_validation_rules",
                    "user_registration_eligibility_dob_input_text_validation_error_message",
                    "user_registration_eligibility_dob_input_help_text");
        } else {
            result &= FieldValidator.validateLayoutFromConfig(config,
                    view.getZipcodeInputLayout(),
                    "user_registration_eligibility_zip_code_input_text_validation_rules",
                    "user_registration_eligibility_zip_code_input_text_validation_error_message",
                    "user_registration_eligibility_zip_code_input_help_text");
        }

        view.setContinueButtonEnable(result);
        return result;
    }

    public void submit() {
        RegistrationEligibilityView view = viewRef.get();
        if (view == null) {
            throw new IllegalStateException();
        }

        // Any exception while building, including the encryption exceptions, is logged and leaves
        // request null. That ends in the generic error before any progress indicator has started.
        SypiRequest request = null;
        try {
            request = buildEligibilityRequest(view);
        } catch (Exception e) {
            Logger2.logException(e);
            // will handle below
        }

        if (request == null) {
            manager.showGenericError();
            return;
        }

        Analytics2.track("User Registration", manager.getAccountLabel(), "Enter Card Number", "Continue");
        // The keyboard is hidden and progress begins only once a request exists, so the early
        // return above leaves the screen untouched.
        ViewUtils.hideKeyboardFromActivity(view);

        host.getView().beginProgress();

        sendRequest(request);
    }

    @Override
    public boolean hasToolbar() {
        return false;
    }

    /**
     * Encrypts the card number and exactly one of dob or zip. The other stays the empty string, so
     * the request always carries all three elements. No auth is attached, but a fingerprint is.
     */
    private SypiRequest buildEligibilityRequest(@NonNull RegistrationEligibilityView source)
            throws BadPaddingException, IllegalBlockSizeException {
        EncryptedIdManager encryptedIdManager = host.getEncryptedIdManager();
        String account = encryptedIdManager.encrypt(source.getCardNumber());
        String zip = "";
        String dob = "";
        if (manager.isInternational()) {
            dob = encryptedIdManager.encrypt(source.getFormattedDob());
        } else {
            zip = encryptedIdManager.encrypt(source.getZipcode());
        }

        final SypiRequest request = new SypiRequest("user_registration_eligibility");
        request.addElement("account_number", account);
        request.addElement("zip_code", zip);
        request.addElement("dob", dob);
        request.setAttachAuth(false);
        request.attachFingerprint();
        return request;
    }

    /**
     * The fetch runs inside the SDK executor's Runnable, not on the caller's thread. A network
     * exception is logged and handled like a null response, and a missing success field defaults
     * to false, which counts as failure.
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
                    // will handle below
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
     * Maps in two stages: the lowercased next_step becomes an internal code, then the code picks
     * the action. For example, "OTP_REQUEST" lowercases to "otp_request", gives code 4, and starts
     * the OTP request step. A missing or unknown next_step keeps -1 and falls to default.
     */
    private void handleNextStep(JsonObject response) {
        final String nextStep = JsonTool.getStringOrEmpty(response, "next_step").toLowerCase();
        int step2 = -1;
        switch (nextStep) {
            case "user_registration_create":
                step2 = 3;
                break;
            case "otp_request":
                step2 = 4;
                break;
            case "cvv_verification":
                step2 = 2;
                break;
            case "ssn_verification":
                step2 = 1;
                break;
        }

        switch (step2) {
            case 1:
                Analytics2.track("User Registration", manager.getAccountLabel(), "Verification", "SSN");
                host.getView().openTab(FlowType.REGISTRATION, new SsnStep(host));
                break;
            case 2:
                Analytics2.track("User Registration", manager.getAccountLabel(), "Verification", "CVV");
                host.getView().openTab(FlowType.REGISTRATION, new CvvStep(host));
                break;
            case 3:
                Analytics2.track("User Registration", "Create Profile");
                host.getView().openTab(FlowType.REGISTRATION, new RegisterProfileStep(host));
                break;
            case 4:
                // Gson returns null for an absent JSON element, so a response lacking either array
                // key ends in the generic error instead of opening the OTP step.
                Gson gson = new Gson();
                OtpPhoneAndDeliveryMethods.MethodOrOption[] deliveryMethods = gson.fromJson(response.get("delivery_methods"), OtpPhoneAndDeliveryMethods.MethodOrOption[].class);
                OtpPhoneAndDeliveryMethods.MethodOrOption[] phoneOptions = gson.fromJson(response.get("phone_options"), OtpPhoneAndDeliveryMethods.MethodOrOption[].class);

                if (deliveryMethods == null || phoneOptions == null) {
                    manager.showGenericError();
                    return;
                }

                manager.startOtpStep(phoneOptions, deliveryMethods);
                break;
            // Ends progress itself and returns, so the shared endProgress below is skipped. The
            // dialog shows error_status, or the fixed text when that key is absent.
            default:
                host.getView().endProgress();
                String errorStatus = JsonTool.getString(response, "error_status", "An unexpected error occurred");
                ErrorDialogs.showDialog(errorStatus);
                return;
        }

        host.getView().endProgress();
    }

    private void showErrorResponse(JsonObject response) {
        host.getView().endProgress();

        String errorStatus = JsonTool.getString(response, "error_status", "An unexpected error occurred");
        ErrorDialogs.showDialog(errorStatus);
    }


    /**
     * International mode shows the dob section and US mode shows zip. A screen event is logged
     * under the matching label; this runs at creation and on every toggle, so the event fires each
     * time.
     */
    private void applyAccountMode(@NonNull RegistrationEligibilityView view) {
        boolean is_international = manager.isInternational();
        if (is_international) {
            view.showDobStep(host);
        } else {
            view.showZipStep(host);
        }
        final String label = RegistrationManager.accountLabelFor(is_international);
        Analytics2.track("User Registration", label, "Enter Card Number");
    }
}
