/*
 * Runs the first password-reset step, where the user enters a user ID plus either a US zip code
 * or, for international accounts, a date of birth. Input is validated against config rules and
 * sent as a password_reset_eligibility request through WelsavelSdk.execute. The reply routes the
 * flow to the SSN, CVV, OTP request, new password or account-transferred step. Errors route to the
 * error or inaccessible-account screens. The international flag lives in ResetPasswordFlow and
 * decides which field is shown, validated and sent.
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

public class ResetEligibilityPresenter implements ScreenFactory {

    /**
     * Held weakly so the presenter does not keep a discarded view alive; buildView replaces it
     * with each new view.
     */
    private WeakReference<PasswordResetEligibilityView> eligibilityView = new WeakReference<>(null);
    private final ResetPasswordFlow flow;
    private final ScriptManager plugIn;

    public ResetEligibilityPresenter(ResetPasswordFlow flow) {
        this.flow = flow;
        plugIn = ScriptManager.getInstance();
    }

    @Override
    public View createView(Context context) {
        return buildView(context);
    }

    public PasswordResetEligibilityView buildView(Context context) {
        final PasswordResetEligibilityView view = new PasswordResetEligibilityView(context);
        PasswordResetEligibilityView previous = eligibilityView.get();
        if (previous != null) {
            previous.setListener(null);
        }
        eligibilityView = new WeakReference<>(view);

        view.setListener(this);
        view.setStepNames(flow.getStepTitles());
        view.applyStrings();
        return view;
    }

    /**
     * The user ID is always checked, then the date of birth for international accounts or the zip
     * code otherwise. Because &= does not short-circuit, the second validator runs even when the
     * first fails, so both fields can show their errors at once. When the view is gone, the method
     * returns false and changes nothing.
     */
    public boolean validateInputs() {
        PasswordResetEligibilityView view = eligibilityView.get();
        if (view != null) {
            boolean isValid = FieldValidator.validateLayoutFromConfig(
                                   plugIn.getConfig(), view.getUserIdInputLayout(),
                                   "password_reset_eligibility_enter_userid_input_text_validation_rules",
                                   "password_reset_eligibility_enter_userid_input_text_validation_error_message",
                                   "password_reset_eligibility_enter_userid_input_help_text"
                            );

            isValid &= flow.isInternationalAccount()
                    ? FieldValidator.validateTextFromConfig(
                                plugIn.getConfig(), view.getDob(), view.getDobInputLayout(),
                                "password_reset_eligibility_dob_input_text_validation_rules",
                                "password_reset_eligibility_dob_input_text_validation_error_message",
                                "password_reset_eligibility_dob_input_help_text"
                            )
                    : FieldValidator.validateLayoutFromConfig(
                                plugIn.getConfig(), view.getZipcodeInputLayout(),
                                "password_reset_eligibility_zip_code_input_text_validation_rules",
                                "password_reset_eligibility_zip_code_input_text_validation_error_message",
                                "password_reset_eligibility_zip_code_input_help_text"
                            );

            view.setContinueButtonEnable(isValid);
            return isValid;
        }
        return false;
    }

    /**
     * The method shows fields and tracks the event based on the current flag, then flips it;
     * flipping first would show the same fields again. For example, with the flag true it tracks
     * US Account Reset, shows the US fields and sets the flag to false.
     */
    public void toggleAccountType() {
        if (flow.isInternationalAccount()) {
            Analytics2.track("Reset Password", "International Account", "Enter User ID", "US Account Reset");
            showUsFields();
        } else {
            Analytics2.track("Reset Password", "US Account", "Enter User ID", "International Account Reset");
            showInternationalFields();
        }
        flow.setInternationalAccount(!flow.isInternationalAccount());
    }


    private void showInternationalFields() {
        PasswordResetEligibilityView view = eligibilityView.get();
        if (view != null) {
            view.showInternationalAddress();
            // This second event is recorded only when a view exists, unlike the toggle event
            // tracked before it.
            Analytics2.track("Reset Password", "International account", "Enter User ID");

        }
    }

    private void showUsFields() {
        PasswordResetEligibilityView view = eligibilityView.get();
        if (view != null) {
            view.showUsAddress();
            Analytics2.track("Reset Password", "US Account", "Enter User ID");

        }
    }

    public void cancel() {
        Analytics2.track("Reset Password", flow.getAccountType(), "Enter User ID", "Cancel");
        flow.onResetSuccess();
    }

    /**
     * Only an ENTER key-down is consumed, and it returns true even when validation fails, so the
     * key is not passed on. Key-up events and all other keys return false.
     */
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
                if(keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    if(validateInputs()) { //Run validation once more
                        submit();
                    }
                    return true;
                }
        }
        return false;
    }

    /**
     * The event is tracked before the view check, so it is recorded even when no view is left. The
     * user ID and whichever of zip code or date of birth applies each go through getSecureValue
     * before sending. The one that does not apply stays an empty string.
     */
    public void submit() {
        Analytics2.track("Reset Password", flow.getAccountType(), "Enter User Id", "Continue");
        PasswordResetEligibilityView view = eligibilityView.get();
        if (view == null) return;

        ViewUtils.hideKeyboardFromActivity(view);
        PlugInScreen.getCurrent().beginProgress();
        try {
            String accountNumber = plugIn.getSecureValue(view.getUserId());
            // Stored in the flow so later steps can send the same value; ResetOtpPresenter sends
            // it as user_id.
            flow.setAccountNumber(accountNumber);

            String zipcode = "";
            String dob = "";

            if (flow.isInternationalAccount()) {
                dob = plugIn.getSecureValue(view.getFormattedDob());
            } else {
                zipcode = plugIn.getSecureValue(view.getZipcode());
            }

            final SypiRequest request = buildRequest(accountNumber, zipcode, dob);
            // handleResponse runs inside the task given to WelsavelSdk.execute, not in this
            // method.
            WelsavelSdk.execute(new Runnable() {
                public void run() {
                    handleResponse(request);
                }
            });

        } catch (Exception e) {
            // Only failures in the synchronous part reach this block, such as getSecureValue or
            // request building; errors inside the executed task do not.
            e.printStackTrace();
            PlugInScreen.getCurrent().hideOverlay();
            flow.showError();
        }
    }


    private void handleResponse(SypiRequest request) {
        JsonObject response = null;
        try {
            response = request.fetchResponse();
        } catch (SdkNetworkException e) {
            e.printStackTrace();
        }

        // A null reply, from a caught SdkNetworkException or from fetchResponse itself, goes to
        // showError. A missing or false success flag goes to handleError.
        if (response == null) {
            flow.showError();
            return;
        }

        String success = "success";

        if (!JsonTool.getBoolean(response, success, false)) {
            handleError(response);
        } else {
            handleNextStep(response);
        }
    }

    /**
     * next_step is lowercased, so "CVV_Verification" still reaches showCvvStep. The first switch
     * maps each known step to itself and anything else to an empty string, which no case in the
     * second switch matches, so an unknown step only hides the overlay. The step names are final
     * locals holding literals, which makes them constants that can serve as case labels.
     */
    private void handleNextStep(JsonObject response) {
        PlugInScreen.getCurrent().hideOverlay();
        String step = JsonTool.getStringOrEmpty(response, "next_step").toLowerCase();
        final String ssn_verification             = "ssn_verification";
        final String cvv_verification             = "cvv_verification";
        final String pw_reset_otp_request         = "pw_reset_otp_request";
        final String password_reset_update        = "password_reset_update";
        final String account_transferred_successfully = "account_transferred_successfully";


        String next_step;
        switch (step) {
            case ssn_verification:
                next_step = ssn_verification;
                break;
            case cvv_verification:
                next_step = cvv_verification;
                break;
            case pw_reset_otp_request:
                next_step = pw_reset_otp_request;
                break;
            case password_reset_update:
                next_step = password_reset_update;
                break;
            case account_transferred_successfully:
                next_step = account_transferred_successfully;
                break;
            default:
                next_step = "";
        }

        switch (next_step) {
            case ssn_verification:
                flow.showSsnStep();
                break;
            case cvv_verification:
                flow.showCvvStep();
                break;
            case pw_reset_otp_request:
                handleOtpOptions(response);
                break;
            case password_reset_update:
                flow.showNewPassword();
                break;
            case account_transferred_successfully:
                handleAccountLast4(response);
                break;
        }
    }

    /**
     * The userId parameter receives the account number from submit. All three fields are always
     * sent, with whichever of zip_code and dob is unused sent as an empty string. No auth is
     * attached, but the device fingerprint is.
     */
    private SypiRequest buildRequest(String userId, String zipCode, String dob) {
        SypiRequest request = new SypiRequest("password_reset_eligibility");

        request.addElement("user_id",  userId);
        request.addElement("zip_code", zipCode);
        request.addElement("dob",      dob);

        request.setAttachAuth(false);
        request.attachFingerprint();

        return request;
    }

    /**
     * Matching on error_status is case-sensitive. Both lock statuses go to showInaccessible. Max
     * attempts, and any unlisted or missing status, pass the whole response to showErrors.
     */
    private void handleError(JsonObject response) {
        PlugInScreen.getCurrent().hideOverlay();
        String errorStatus = JsonTool.getStringOrEmpty(response, "error_status");


        String error = "";

        switch (errorStatus) {
            case "password_reset_eligibility_max_attempts_reached":
                error = "password_reset_eligibility_max_attempts_reached";
                break;
            case "password_reset_eligibility_account_locked":
                error = "password_reset_eligibility_account_locked";
                break;
            case "password_reset_locked":
                error = "password_reset_locked";
                break;
        }

        switch (error) {
            case "password_reset_eligibility_max_attempts_reached":
                flow.showErrors(response);
                break;
            case "password_reset_eligibility_account_locked":
                flow.showInaccessible();
                break;
            case "password_reset_locked":
                flow.showInaccessible();
                break;
            default:
                flow.showErrors(response);
        }
    }

    /**
     * Gson returns null for an absent key, so a reply missing either delivery_methods or
     * phone_options goes to showError. Note the argument order: showOtpStep takes the phone
     * options first, while the presenters' setOptions take the delivery options first.
     */
    private void handleOtpOptions(JsonObject response) {
        Gson gson = new Gson();
        OtpPhoneAndDeliveryMethods.MethodOrOption[] deliveryOptions = gson.fromJson(response.get("delivery_methods"), com.obrito.plugin.digitalcard.models.OtpPhoneAndDeliveryMethods.MethodOrOption[].class);
        OtpPhoneAndDeliveryMethods.MethodOrOption[] phoneOptions = gson.fromJson(response.get("phone_options"), com.obrito.plugin.digitalcard.models.OtpPhoneAndDeliveryMethods.MethodOrOption[].class);
        if (deliveryOptions == null || phoneOptions == null) {
            flow.showError();
        } else {
            flow.showOtpStep(phoneOptions, deliveryOptions);
        }
    }

    /**
     * Passes the previous and new last four account digits, each read as a string from the reply.
     */
    private void handleAccountLast4(JsonObject response) {
        String prevLastFour = JsonTool.getStringOrEmpty(response, "prev_last_4_acct_no");
        String newLastFour = JsonTool.getStringOrEmpty(response, "last_4_acct_no");
        flow.showTransferred(prevLastFour, newLastFour);
    }

    public boolean isInternational() {
        return flow.isInternationalAccount();
    }

    @Override
    public boolean hasToolbar() {
        return false;
    }

}
