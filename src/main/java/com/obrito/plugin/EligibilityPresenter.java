/*
 * Drives the card number step of user ID lookup. It validates the card number plus either a date
 * of birth or a ZIP code, sends a lookup_userid_eligibility request in the background, and routes
 * the reply to the next step through the UserIdLookupController. The controller's isPending flag
 * is the shared state that chooses the second field: true means date of birth, false means ZIP,
 * and onToggleAccountType flips it. The view is held weakly and is detached from this presenter
 * when a new one is built. The reply's next_step picks the SSN, CVV or one-time passcode screen.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.network.SdkNetworkException;
import com.welsavel.sdk.utility.JsonTool;
import com.obrito.plugin.digitalcard.models.OtpPhoneAndDeliveryMethods;

import java.lang.ref.WeakReference;

public class EligibilityPresenter implements ScreenFactory {

    private UserIdLookupController navigator;
    private ScriptManager plugIn;
    /**
     * Weak, so the presenter does not keep a discarded view alive. When the reference is empty,
     * the methods below stop early or return false.
     */
    private WeakReference<UserIdEligibilityView> viewRef = new WeakReference<>(null);

    @Override
    public View createView(Context context) {
        return buildView(context);
    }

    @Override
    public boolean hasToolbar() {
        return false;
    }

    public EligibilityPresenter(UserIdLookupController navigator) {
        this.navigator = navigator;
        this.plugIn = ScriptManager.getInstance();
    }

    public UserIdEligibilityView buildView(Context context) {
        UserIdEligibilityView eligibilityView = new UserIdEligibilityView(context);

        UserIdEligibilityView previousView = viewRef.get();
        if (previousView != null) {
            previousView.setListener(null);
        }

        viewRef = new WeakReference<>(eligibilityView);
        eligibilityView.setListener(this);
        eligibilityView.setProgressSteps(navigator.getSteps());
        eligibilityView.applyConfiguration();
        return eligibilityView;
    }

    /**
     * Returns false when there is no view. The card number is always checked; the second check
     * uses the date-of-birth text when isPending is true and the ZIP layout otherwise.
     */
    public boolean validateEligibility() {
        UserIdEligibilityView userIdEligibilityView = viewRef.get();
        if (userIdEligibilityView == null) {
            return false;
        }

        boolean valid = FieldValidator.validateLayoutFromConfig(plugIn.getConfig(),
                userIdEligibilityView.getCardNumberInputLayout(),
                "lookup_userid_eligibility_enter_cardnumber_input_text_validation_rules",
                "lookup_userid_eligibility_enter_cardnumber_input_text_validation_error_message",
                "lookup_userid_eligibility_enter_cardnumber_input_help_text");

        // &= evaluates its right side even when valid is already false, so the second field is
        // still validated after the card number has failed.
        valid &= navigator.isPending()
            ? FieldValidator.validateTextFromConfig(plugIn.getConfig(),
                userIdEligibilityView.getDob(),
                userIdEligibilityView.getDobInputLayout(),
                "lookup_userid_eligibility_dob_input_text_validation_rules",
                "lookup_userid_eligibility_dob_input_text_validation_error_message",
                "lookup_userid_eligibility_dob_input_help_text") : FieldValidator.validateLayoutFromConfig(plugIn.getConfig(),
                userIdEligibilityView.getZipcodeInputLayout(),
                "lookup_userid_eligibility_zip_code_input_text_validation_rules",
                "lookup_userid_eligibility_zip_code_input_text_validation_error_message",
                "lookup_userid_eligibility_zip_code_input_help_text");

        userIdEligibilityView.setContinueButtonEnable(valid);

        return valid;
    }

    /**
     * Branches on isPending before the last line flips it. True shows the date-of-birth fields via
     * showUsAddressFields, false shows the ZIP fields via showInternationalAddressFields, and then
     * the flag is inverted.
     */
    public void onToggleAccountType() {
        if (navigator.isPending()) {
            Analytics2.track("Lookup User ID", "International Account", "Enter Card Number", "US Account Reset");
            showDobInput();
        } else {
            Analytics2.track("Lookup User ID", "US Account", "Enter Card Number", "International Account Reset");
            showZipInput();
        }

        navigator.setPending(!navigator.isPending());
    }

    private void showZipInput() {
        UserIdEligibilityView userIdEligibilityView = viewRef.get();
        if (userIdEligibilityView != null) {
            userIdEligibilityView.showInternationalAddressFields();
            Analytics2.track("Lookup User ID", "International account", "Enter Card Number");
        }
    }

    private void showDobInput() {
        UserIdEligibilityView userIdEligibilityView = viewRef.get();
        if (userIdEligibilityView != null) {
            userIdEligibilityView.showUsAddressFields();
            Analytics2.track("Lookup User ID", "US Account", "Enter Card NumberD");
        }
    }

    public void onCancel() {
        Analytics2.track("Lookup User ID", navigator.getAccountType(), "Enter Card Number", "Cancel");
        navigator.closeFlow();
    }

    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {

        if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() ==
                KeyEvent.ACTION_DOWN) {

            if (validateEligibility()) {
                onContinue();
            }

            // Enter is consumed even when validation fails, so invalid input never reaches
            // onContinue.
            return true;
        }
        return false;
    }

    public void onContinue() {
        Analytics2.track("Lookup User ID", navigator.getAccountType(), "Enter Card Number", "Continue");

        UserIdEligibilityView userIdEligibilityView = viewRef.get();
        if (userIdEligibilityView == null) {
            return;
        }

        ViewUtils.hideKeyboardFromActivity(userIdEligibilityView);
        PlugInScreen.getCurrent().beginProgress();

        try {
            // Reading and securing the inputs happens on the calling thread, and only
            // handleResponse goes to the background. Any exception here clears the overlay and
            // shows the generic error, and nothing is sent.
            String cardNumber = plugIn.getSecureValue(userIdEligibilityView.getCardNumber());

            final SypiRequest request;

            // Only one of zip_code and dob carries a value; the other is sent as an empty string,
            // so the request always has all three elements.
            if (navigator.isPending()) {
                String dobValue = plugIn.getSecureValue(userIdEligibilityView.getFormattedDob());

                request = buildRequest(cardNumber, "", dobValue);
            } else {
                String zipCode = plugIn.getSecureValue(userIdEligibilityView.getZipcode());

                request = buildRequest(cardNumber, zipCode, "");
            }

            WelsavelSdk.execute(new Runnable() {
                @Override
                public void run() {
                    handleResponse(request);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            PlugInScreen.getCurrent().hideOverlay();
            navigator.showGenericError();
        }
    }

    /**
     * Runs in the background. A null response, from a network exception or a missing reply, leads
     * to the generic error. A reply without success true goes to the controller's eligibility
     * error handling along with the reply.
     */
    private void handleResponse(SypiRequest request) {

        JsonObject response = null;
        try {
            response = request.fetchResponse();

        } catch (SdkNetworkException e) {
            e.printStackTrace();
        }

        if (response == null) {
            navigator.showGenericError();
            return;
        }

        // if there was an error, then use the error message from the script.
        if (!JsonTool.getBoolean(response, "success", false)) {
            navigator.handleEligibilityError(response);
            return;
        }

        handleSuccess(response);
    }

    private void handleSuccess(JsonObject response) {

        // defensive, clear all possible error indications.
        PlugInScreen.getCurrent().hideOverlay();

        // Lowercased before matching, so a next_step of CVV_VERIFICATION still picks the CVV step.
        // A missing key becomes an empty string and, like any unknown value, matches no case, so
        // the only effect is the hidden overlay.
        String nextStep = JsonTool.getStringOrEmpty(response, "next_step").toLowerCase();

        switch (nextStep) {
            case "ssn_verification":
                navigator.showSsnStep();
                break;
            case "cvv_verification":
                navigator.showCvvStep();
                break;
            case "lookup_userid_otp_request":
                handleOtpOptions(response);
                break;
        }
    }

    private void handleOtpOptions(JsonObject response) {
        Gson gson = new Gson();

        // Gson returns null for an absent key. A reply lacking either array therefore falls to the
        // generic error instead of opening the method step with nothing to show.
        OtpPhoneAndDeliveryMethods.MethodOrOption[] deliveryMethods = gson.fromJson(response.get("delivery_methods"), OtpPhoneAndDeliveryMethods.MethodOrOption[].class);
        OtpPhoneAndDeliveryMethods.MethodOrOption[] phoneOptions = gson.fromJson(response.get("phone_options"), OtpPhoneAndDeliveryMethods.MethodOrOption[].class);

        if (deliveryMethods == null || phoneOptions == null) {
            navigator.showGenericError();
            return;
        }

        navigator.showOtpMethodStep(phoneOptions, deliveryMethods);
    }

    private SypiRequest buildRequest(String cardNumber, String zipCode, String dobValue) {
        SypiRequest request = new SypiRequest("lookup_userid_eligibility");

        request.addElement("account_number", cardNumber);
        request.addElement("zip_code", zipCode);
        request.addElement("dob", dobValue);
        request.setAttachAuth(false);
        request.attachFingerprint();

        return request;
    }

    /**
     * Reports the same isPending flag that selects the date-of-birth field in validateEligibility
     * and onContinue.
     */
    public boolean isInternational() {
        return navigator.isPending();
    }
}
