/*
 * Runs the user-id lookup flow. startLookup either shows a disabled-feature dialog or resets state
 * and opens the card-number step. Each later step is shown as a tab of FlowType.LOOKUP_ID, using a
 * presenter that is created lazily and cached until the next reset. Presenters receive this
 * controller and call back into it, as the SSN step does, to advance, show errors or finish. The
 * pending flag, which selects the account-type label sent with analytics, and the found user id
 * are guarded by stateLock. closeFlow and exitFlow reset the presenters and log out, while a
 * stored user id survives for login to take once.
 */
package com.obrito.plugin;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.welsavel.sdk.utility.JsonTool;
import com.obrito.plugin.digitalcard.models.OtpPhoneAndDeliveryMethods;

import java.util.ArrayList;
import java.util.List;

public class UserIdLookupController {
    private final ScriptManager host;
    /**
     * Guards pending and foundUserId. returnWithUserId is also reached from the background
     * task in SsnVerificationScreen2, not only from the UI thread.
     */
    private final Object stateLock = new Object();
    /**
     * Progress labels handed to each screen. getSteps returns this same list, not a copy, so a
     * caller's changes are seen by every later screen.
     */
    private final List<String> steps = new ArrayList<>();

    /**
     * True selects the International Account label in getAccountType. It is cleared on every
     * reset.
     */
    private boolean pending = false;
    /**
     * Empty means no user id. takeFoundUserId reads and clears it.
     */
    private String foundUserId = "";

    private EligibilityPresenter cardNumberScreen;
    private CvvVerificationPresenter cvvScreen;
    private SsnVerificationScreen2 ssnScreen;
    private LookupOtpPresenter otpMethodScreen;
    private OtpVerifyPresenter3 otpCodeScreen;
    private InaccessibleAccountPresenter inaccessibleScreen;

    /**
     * Shown by startLookup when lookup is disabled. The OK button records the event and opens the
     * configured sources_url; Cancel just dismisses.
     */
    private final DialogEventBus.DialogFactory errorDialogFactory = new DialogEventBus.DialogFactory() {
        @NonNull
        @Override
        public Dialog create(final Context context) {
            final PlugInConfig config = PlugInConfig.getInstance();
            return new AlertDialog.Builder(context)
                    .setMessage(config.getString("login_lookup_userid_disabled_message"))
                    .setPositiveButton(R.string.sypi_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Analytics2.track("Account", "Lookup User Id");
                            ViewUtils.openUrl(config.getString("sources_url"));
                        }
                    })
                    .setNegativeButton(R.string.sypi_cancel, null)
                    .create();
        }
    };

    public UserIdLookupController(ScriptManager host) {
        this.host = host;

        steps.add("Enter Card Info");
        steps.add("Verify");
        steps.add("Login");
    }

    public List<String> getSteps() {
        return steps;
    }

    /**
     * Nulls every presenter so the lazy getters build new ones. foundUserId is left alone here,
     * so a found user ID survives closeFlow.
     */
    void resetScreens() {
        // stateLock is reentrant, so calling clearPendingFlag while holding it does not block.
        synchronized (stateLock) {
            cardNumberScreen = null;
            cvvScreen = null;
            ssnScreen = null;
            otpMethodScreen = null;
            otpCodeScreen = null;
            inaccessibleScreen = null;
            clearPendingFlag();
        }
    }

    private void clearPendingFlag() {
        synchronized (stateLock) {
            pending = false;
        }
    }

    boolean isPending() {
        synchronized (stateLock) {
            return pending;
        }
    }

    void setPending(boolean pending) {
        synchronized (stateLock) {
            this.pending = pending;
        }
    }

    /**
     * Read and clear happen under one lock, so the id is handed out once and a second call returns
     * "".
     */
    public String takeFoundUserId() {
        synchronized (stateLock) {
            String message = foundUserId;
            foundUserId = "";
            return message;
        }
    }

    public void setFoundUserId(String message) {
        synchronized (stateLock) {
            foundUserId = message;
        }
    }

    public boolean hasFoundUserId() {
        synchronized (stateLock) {
            // TextUtils.isEmpty treats null and "" alike, so setFoundUserId(null) also reads as
            // having no id.
            return !TextUtils.isEmpty(foundUserId);
        }
    }

    String getAccountType() {
        synchronized (stateLock) {
            // Pending true gives International Account, otherwise US Account. The step methods
            // send this label with their analytics events.
            return pending ? "International Account": "US Account";
        }
    }

    public boolean isLookupEnabled() {
        return host.getConfig().getBoolean("lookup_userid_enabled");
    }

    /**
     * When enabled, state is reset before the first step, so a new lookup does not reuse
     * presenters or a pending flag from an earlier run.
     */
    public void startLookup() {
        if (isLookupEnabled()) {
            Analytics2.track("Account", "Lookup User ID");
            resetScreens();
            startCardNumberEntry();
        }
        else {
            ErrorDialogs.displayCustomDialog(errorDialogFactory);
        }
    }

    private void showScreen(ScreenFactory screen) {
        // Every step opens in the current PlugInScreen under the same LOOKUP_ID flow type.
        PlugInScreen.getCurrent().openTab(FlowType.LOOKUP_ID, screen);
    }

    /**
     * Differs from closeFlow only in logging out through host.logOutRemote instead of host.logOut.
     */
    public void exitFlow() {
        resetScreens();
        host.logOutRemote();
    }

    void closeFlow() {
        resetScreens();
        host.logOut();
    }

    void handleEligibilityError(JsonObject response) {

        // This local host is the current screen, not the ScriptManager field.
        PlugInScreen host = PlugInScreen.getCurrent();
        // The overlay is hidden before any dialog or screen change.
        host.hideOverlay();

        String errorStatus = JsonTool.getStringOrEmpty(response, "error_status");
        // Both max-attempt statuses, and any unknown or missing status, show the error and close
        // the flow. Only a locked account stays in the flow, moving to the inaccessible-account
        // screen with no dialog.
        switch (errorStatus) {
            case "lookup_userid_eligibility_max_attempts_reached":
                showError(response);
                closeFlow();
                break;
            case "max_verification_attempts_reached":
                showError(response);
                closeFlow();
                break;
            case "lookup_userid_eligibility_account_locked":
                showInaccessibleAccount();
                break;
            default:
                showError(response);
                closeFlow();
                break;
        }
    }

    public void showError(JsonObject errorData) {
        Context context = ScriptManager.getInstance().getAppContext();
        // Falls back to the generic error string when errors is absent. A non-empty phone switches
        // to LookupErrorDialog, which offers to call that number.
        String errors = JsonTool.getString(errorData, "errors", context.getString(R.string.sypi_error));
        String phoneNumber = JsonTool.getString(errorData, "phone", "");

        Analytics2.track("Lookup User ID", "Error", errors);

        if (TextUtils.isEmpty(phoneNumber)) {
            ErrorDialogs.showDialog(errors);
        } else {
            ErrorDialogs.displayCustomDialog(new LookupErrorDialog(errorData));
        }
    }

    void showGenericError() {
        // Uses only the generic error string, with no analytics event.
        ErrorDialogs.showDialog(host.getAppContext().getString(R.string.sypi_error));
    }

    /**
     * Each getter builds its presenter on first use and returns the same instance until
     * resetScreens clears it.
     */
    EligibilityPresenter getCardNumberScreen() {
        if (cardNumberScreen == null) {
            cardNumberScreen = new EligibilityPresenter(this);
        }
        return cardNumberScreen;
    }

    CvvVerificationPresenter getCvvScreen() {
        if (cvvScreen == null) {
            cvvScreen = new CvvVerificationPresenter(this);
        }
        return cvvScreen;
    }

    SsnVerificationScreen2 getSsnScreen() {
        if (ssnScreen == null) {
            ssnScreen = new SsnVerificationScreen2(this);
        }
        return ssnScreen;
    }

    LookupOtpPresenter getOtpMethodScreen() {
        if (otpMethodScreen == null) {
            otpMethodScreen = new LookupOtpPresenter(this);
        }
        return otpMethodScreen;
    }

    OtpVerifyPresenter3 getOtpCodeScreen() {
        if (otpCodeScreen == null) {
            otpCodeScreen = new OtpVerifyPresenter3(this);
        }
        return otpCodeScreen;
    }

    InaccessibleAccountPresenter getInaccessibleScreen() {
        if (inaccessibleScreen == null) {
            inaccessibleScreen = new InaccessibleAccountPresenter(this);
        }
        return inaccessibleScreen;
    }

    public void startCardNumberEntry() {
        Analytics2.track("Lookup User ID", getAccountType(), "Enter Card Number");
        PlugInConfig config = host.getConfig();
        // When password reset is disabled, the user is sent to sources_url instead of the
        // card-number screen.
        if (config.isPasswordResetEnabled()) {
            showScreen(getCardNumberScreen());
        } else {
            ViewUtils.openUrl(config.getString("sources_url"));
        }
    }

    public void showCvvStep() {
        Analytics2.track("Lookup User ID", getAccountType(), "Verification", "CVV");
        showScreen(getCvvScreen());
    }

    public void showSsnStep() {
        Analytics2.track("Lookup User ID", getAccountType(), "Verification", "SSN");
        showScreen(getSsnScreen());
    }

    public void showOtpMethodStep(OtpPhoneAndDeliveryMethods.MethodOrOption[] deliveryMethods,
            OtpPhoneAndDeliveryMethods.MethodOrOption[] contactOptions) {
        Analytics2.track("Lookup User ID", getAccountType(), "Verification", "OTP", "Step1");
        LookupOtpPresenter otpScreen = getOtpMethodScreen();
        // The options are set before the screen is shown, so the cached presenter displays this
        // call's values rather than those of a previous call.
        otpScreen.setOptions(
                deliveryMethods,
                contactOptions
        );
        showScreen(otpScreen);
    }

    public void showOtpCodeStep(OtpPhoneAndDeliveryMethods.MethodOrOption[] deliveryMethods,
            OtpPhoneAndDeliveryMethods.MethodOrOption[] contactOptions, boolean noResend) {
        Analytics2.track("Lookup User ID", getAccountType(), "Verification", "OTP", "OTP Code");
        OtpVerifyPresenter3 otpCodeScreen = getOtpCodeScreen();
        otpCodeScreen.setDeliveryOptions(
                deliveryMethods,
                contactOptions
        );
        // noResend true hides the resend control on the code screen.
        otpCodeScreen.setResendHidden(noResend);
        showScreen(otpCodeScreen);
    }

    public void showInaccessibleAccount() {
        Analytics2.track("Lookup User ID", "Inaccessible Account");
        showScreen(getInaccessibleScreen());
    }

    /**
     * The message is stored before closing. The reset in closeFlow keeps it, so login can read it
     * with takeFoundUserId.
     */
    public void returnWithUserId(String message) {
        this.setFoundUserId(message);
        closeFlow();
    }

    /**
     * Non-static inner class. The phone number and message are read from the response when this
     * factory is built, not when the dialog is shown.
     */
    class LookupErrorDialog implements DialogEventBus.DialogFactory {
        final String phoneNumber;
        final String errorMessage;

        public LookupErrorDialog(JsonObject response) {
            this.phoneNumber = JsonTool.getString(response, "phone", "");
            this.errorMessage = JsonTool.getString(response, "errors", "");
        }

        @NonNull
        @Override
        public Dialog create(Context context) {
            return new AlertDialog.Builder(context)
                    .setMessage(errorMessage)
                    .setPositiveButton(R.string.sypi_password_reset_call, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Analytics2.track("Lookup User ID", "Error", errorMessage, "Call");
                            // The call button dials the phone number from the error response.
                            ViewUtils.dial(phoneNumber);
                        }
                    })
                    .setNegativeButton(R.string.sypi_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Analytics2.track("Lookup User ID", "Error", errorMessage, "Cancel");
                            // Cancel records the event and then goes back in the current screen.
                            PlugInScreen.getCurrent().onBackPressed();
                        }
                    })
                    .create();
        }
    }
}
