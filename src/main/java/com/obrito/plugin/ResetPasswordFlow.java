/*
 * Drives a multi-step password reset. begin or startPasswordReset opens the first screen. Each
 * show method records an analytics event, creates its presenter the first time, and opens it in
 * the password-reset tab. Presenters are given this flow, and the dialogs below also call back
 * into it. The international flag and account number are shared state; getAccountType turns the
 * flag into the label sent with most analytics events. reset drops every cached presenter and the
 * account state, and both cancel and a successful reset call it before logging out. The flow
 * listens on the dialog event bus, so a PASSWORD_RESET_SUCCESS event posted by MessageDialog ends
 * the flow.
 */
package com.obrito.plugin;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.welsavel.sdk.utility.JsonTool;
import com.obrito.plugin.digitalcard.models.OtpPhoneAndDeliveryMethods;

import java.util.ArrayList;
import java.util.List;

public class ResetPasswordFlow implements DialogEventBus.DialogEventListener {

    /**
     * Holds three fixed titles set in the constructor; getStepTitles returns this list itself, not
     * a copy.
     */
    private final List<String> stepTitles = new ArrayList<>();
    private final ScriptManager context;

    /**
     * Each presenter is created by its getter on first request and reused until reset clears it,
     * so a step shown twice gets the same presenter.
     */
    private ResetEligibilityPresenter userIdScreen = null;
    private CvvVerificationPresenter2 cvvScreen = null;
    private SsnVerificationScreen ssnScreen = null;
    private ResetOtpPresenter otpStepOneScreen = null;
    private PasswordResetOtpPresenter otpCodeScreen = null;
    private PasswordResetTransferPresenter transferredScreen = null;
    private InaccessibleAccountPresenter2 inaccessibleScreen = null;
    private PasswordResetUpdatePresenter newPasswordScreen = null;
    private boolean internationalAccount = false;
    private String accountNumber = "";

    public ResetPasswordFlow(ScriptManager context) {
        this.context = context;

        stepTitles.add("Enter User ID");
        stepTitles.add("Verification");
        stepTitles.add("Reset Password");

        DialogEventBus.addListener(this);
    }

    public List<String> getStepTitles() {
        return stepTitles;
    }

    public void reset() {
        // Clears every cached presenter, so the next step shown gets a new one, then clears the
        // account state.
        synchronized (this) {
            userIdScreen = null;
            cvvScreen = null;
            ssnScreen = null;
            otpStepOneScreen = null;
            otpCodeScreen = null;
            transferredScreen = null;
            inaccessibleScreen = null;
            newPasswordScreen = null;

            clearAccountState();
        }
    }

    public void clearAccountState() {
        synchronized (this) {
            internationalAccount = false;
            accountNumber = "";
        }
    }

    boolean isInternationalAccount() {
        return internationalAccount;
    }

    void setInternationalAccount(boolean internationalAccount) {
        this.internationalAccount = internationalAccount;
    }

    String getAccountType() {
        // For example, with the flag false, analytics events carry "US Account".
        return internationalAccount ? "International Account" : "US Account";
    }

    String getAccountNumber() {
        return accountNumber;
    }

    void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    /**
     * Every step opens in the PWD_RESET tab of the current PlugInScreen.
     */
    private void dispatch(ScreenFactory screen) {
        PlugInScreen.getCurrent().openTab(FlowType.PWD_RESET, screen);
    }

    void showError() {
        ErrorDialogs.showDialog(context.getAppContext().getString(R.string.sypi_error));
    }

    ResetEligibilityPresenter getUserIdScreen() {
        if (userIdScreen == null) {
            userIdScreen = new ResetEligibilityPresenter(this);
        }
        return userIdScreen;
    }

    CvvVerificationPresenter2 getCvvScreen() {
        if (cvvScreen == null) {
            cvvScreen = new CvvVerificationPresenter2(this);
        }
        return cvvScreen;
    }

    SsnVerificationScreen getSsnScreen() {
        if (ssnScreen == null) {
            ssnScreen = new SsnVerificationScreen(this);
        }
        return ssnScreen;
    }

    public ResetOtpPresenter getOtpStepOneScreen() {
        if (otpStepOneScreen == null) {
            otpStepOneScreen = new ResetOtpPresenter(context, this);
        }
        return otpStepOneScreen;
    }

    public PasswordResetOtpPresenter getOtpCodeScreen() {
        if (otpCodeScreen == null) {
            otpCodeScreen = new PasswordResetOtpPresenter(this);
        }
        return otpCodeScreen;
    }

    PasswordResetTransferPresenter getTransferredScreen() {
        if (transferredScreen == null) {
            transferredScreen = new PasswordResetTransferPresenter(this);
        }
        return transferredScreen;
    }

    InaccessibleAccountPresenter2 getInaccessibleScreen() {
        if (inaccessibleScreen == null) {
            inaccessibleScreen = new InaccessibleAccountPresenter2(this);
        }
        return inaccessibleScreen;
    }

    PasswordResetUpdatePresenter getNewPasswordScreen() {
        if (newPasswordScreen == null) {
            newPasswordScreen = new PasswordResetUpdatePresenter(this);
        }
        return newPasswordScreen;
    }

    public void startPasswordReset() {
        Analytics2.track("Reset Password", getAccountType(), "Enter User ID");
        PlugInConfig config = context.getConfig();
        // When password reset is disabled in config, the user is sent to the sources_url address
        // instead of the first step.
        if (config.isPasswordResetEnabled()) {
            dispatch(getUserIdScreen());
        } else {
            ViewUtils.openUrl(config.getString("sources_url"));
        }
    }

    public void showCvvStep() {
        Analytics2.track("Reset Password", getAccountType(), "Verification", "CVV");
        dispatch(getCvvScreen());
    }

    public void showSsnStep() {
        Analytics2.track("Reset Password", getAccountType(), "Verification", "SSN");
        dispatch(getSsnScreen());
    }

    public void showTransferred(String last4Digits, String last4SSN) {
        Analytics2.track("Reset Password", "Account Transferred Successfully");
        PasswordResetTransferPresenter presenter = getTransferredScreen();
        // The last-four values are handed to the presenter before it opens.
        presenter.setLast4Values(last4Digits, last4SSN);
        dispatch(presenter);
    }

    public void showInaccessible() {
        Analytics2.track("Reset Password", "Inaccessible Account");
        dispatch(getInaccessibleScreen());
    }

    public void showOtpStep(OtpPhoneAndDeliveryMethods.MethodOrOption[] phoneNumbers,
                            OtpPhoneAndDeliveryMethods.MethodOrOption[] deliveryOptions) {
        Analytics2.track("Reset Password", getAccountType(), "Verification", "OTP", "Step1");
        ResetOtpPresenter presenter = getOtpStepOneScreen();
        presenter.setOptions(phoneNumbers, deliveryOptions);
        dispatch(presenter);
    }

    public void showOtpCode(OtpPhoneAndDeliveryMethods.MethodOrOption[] phoneNumbers,
                            OtpPhoneAndDeliveryMethods.MethodOrOption[] deliveryOptions,
                            boolean resend) {
        Analytics2.track("Reset Password", getAccountType(), "Verification", "OTP", "OTP Code");
        PasswordResetOtpPresenter presenter = getOtpCodeScreen();
        presenter.setDeliveryMethods(phoneNumbers, deliveryOptions);
        // The resend argument is passed straight to setResendLinkHidden.
        presenter.setResendLinkHidden(resend);
        dispatch(presenter);
    }

    public void showNewPassword() {
        Analytics2.track("Reset Password", getAccountType(), "Set New Password");
        dispatch(getNewPasswordScreen());
    }

    public void showServerMessage(JsonObject result) {
        // A missing user_message shows an empty message. The dialog's OK button posts
        // PASSWORD_RESET_SUCCESS, which onEvent turns into onResetSuccess.
        String msg = JsonTool.getString(result, "user_message", "");
        MessageDialog dialog = new MessageDialog(msg);
        ErrorDialogs.displayCustomDialog(dialog);
    }

    public void cancel() {
        // cancel ends with logOutRemote and onResetSuccess ends with logOut; both clear the flow
        // first.
        reset();
        context.logOutRemote();
    }

    public void onResetSuccess() {
        reset();
        context.logOut();
    }

    public void showErrors(@NonNull JsonObject result) {
        // Falls back to the generic error string when errors is absent. A non-empty phone field
        // switches to a dialog built from the whole result.
        String errorMessage = JsonTool.getString(result, "errors",
            ScriptManager.getInstance().getAppContext().getString(R.string.sypi_error));
        String phoneNumber = JsonTool.getString(result, "phone", "");
        Analytics2.track("Reset Password", "Error", errorMessage);

        if (!TextUtils.isEmpty(phoneNumber)) {
            ErrorDialogs.displayCustomDialog(new PhoneCallErrorDialog(result));
        } else {
            ErrorDialogs.showDialog(errorMessage);
        }
    }

    /**
     * Reads password_reset_enabled, which begin checks. startPasswordReset checks
     * isPasswordResetEnabled on its own.
     */
    boolean isResetEnabled() {
        return context.getConfig().getBoolean("password_reset_enabled");
    }

    public void begin() {
        // Logs out remotely first, even when reset turns out to be disabled.
        context.logOutRemote();

        if (isResetEnabled()) {
            Analytics2.track("Account", "Reset Password");
            // Clears the account state before the first step; cached presenters are not reset
            // here.
            internationalAccount = false;
            accountNumber = "";
            startPasswordReset();
        } else {
            ErrorDialogs.displayCustomDialog(new DisabledResetDialog(context));
        }
    }

    @Override
    public void onEvent(Object source, Object[] args) {
        // Only PASSWORD_RESET_SUCCESS is handled. Other objects on the shared bus, such as the
        // transaction filter selections, are ignored.
        if (source != null && source instanceof ResetEvent) {
            ResetEvent event = (ResetEvent) source;
            if (event == ResetEvent.PASSWORD_RESET_SUCCESS) {
                onResetSuccess();
            }
        }
    }

    /**
     * Shows a server message. Its OK button posts PASSWORD_RESET_SUCCESS on the dialog bus, which
     * ends the flow through onEvent.
     */
    static class MessageDialog implements DialogEventBus.DialogFactory {

        private String message;

        public MessageDialog(String message) {
            this.message = message;
        }

        @NonNull
        @Override
        public Dialog create(Context context) {
            return new AlertDialog.Builder(context)
                    .setMessage(message)
                    .setPositiveButton(R.string.sypi_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DialogEventBus.notifyListeners(ResetEvent.PASSWORD_RESET_SUCCESS, null);
                        }
                    })
                    .create();
        }
    }

    /**
     * Reads the sources url and the disabled message from config when constructed. OK opens the
     * url in a viewing activity; if no activity handles it, the error is ignored and the dialog
     * simply closes.
     */
    static class DisabledResetDialog implements DialogEventBus.DialogFactory {

        final String sourcesUrl;
        final String disabledMessage;

        DisabledResetDialog(ScriptManager plugInCore) {
            PlugInConfig config = plugInCore.getConfig();
            sourcesUrl = config.getString("sources_url");
            disabledMessage = config.getString("login_password_reset_disabled_message");
        }

        @NonNull
        @Override
        public Dialog create(Context context) {
            return new AlertDialog.Builder(context)
                .setMessage(disabledMessage)
                .setPositiveButton(R.string.sypi_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Analytics2.track("Account", "Reset Password");
                        try {
                            Uri webUri = Uri.parse(sourcesUrl);
                            Intent webIntent = new Intent(Intent.ACTION_VIEW, webUri);
                            context.startActivity(webIntent);
                        } catch (ActivityNotFoundException ignore) {
                        }
                    }
                })
                .setNegativeButton(R.string.sypi_cancel, null)
                .create();
        }
    }

    public enum ResetEvent {
        PASSWORD_RESET_SUCCESS
    }
}
