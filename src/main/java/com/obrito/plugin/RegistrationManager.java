/*
 * Holds the registration state shared by one ScriptManager's steps: the international flag, the
 * step labels and the entry points that open each step as a REGISTRATION tab. Steps read and flip
 * the flag here, call cancel to reset and log out, and call startOtpStep or startOtpCodeStep with
 * the option arrays they received. startRegistration gates the flow on a config flag and otherwise
 * shows a prompt that opens a configured URL.
 */
package com.obrito.plugin;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.obrito.plugin.digitalcard.models.OtpPhoneAndDeliveryMethods;

import java.util.ArrayList;
import java.util.List;

public class RegistrationManager {
    private final ScriptManager host;
    /**
     * Filled once in the constructor with three labels in fixed order. The same list instance is
     * returned to every view.
     */
    private final List<String> stepLabels = new ArrayList<>();
    /**
     * false selects US mode with a zip field, and true selects international mode with a date of
     * birth.
     */
    private boolean international = false;

    public RegistrationManager(ScriptManager host) {
        this.host = host;
        stepLabels.add("Enter Card Number");
        stepLabels.add("Verify");
        stepLabels.add("Register");
    }

    /**
     * Clears only the mode flag. The step labels are left as they are.
     */
    public void reset() {
        synchronized (this) {
            international = false;
        }
    }

    public boolean isInternational() {
        return international;
    }

    public void setInternational(boolean international) {
        this.international = international;
    }

    public List<String> getStepLabels() {
        return stepLabels;
    }

    public String getAccountLabel() {
        return accountLabelFor(international);
    }


    /**
     * Static so a caller can label a given mode without reading the instance flag, as
     * applyAccountMode does.
     */
    public static String accountLabelFor(boolean international) {
        return international ? "International Account" : "US Account";
    }

    /**
     * Resets before logging out, so any later registration starts again in US mode.
     */
    public void cancel() {
        reset();
        host.logOut();
    }

    public void startRegistration() {
        final PlugInConfig config = host.getConfig();
        // A missing key counts as disabled and leads to the register prompt.
        boolean canRegister = config.getBoolean("user_registration_enabled", false);
        if (canRegister) {
            Analytics2.track("User Registration", getAccountLabel(), "Eligibility", "Enter Card Number");
            final CardNumberStep step = new CardNumberStep(host);
            host.getView().openTab(FlowType.REGISTRATION, step);
        } else {
            DialogEventBus.DialogFactory dialog = new RegisterPrompt(host);
            ErrorDialogs.displayCustomDialog(dialog);
        }
    }

    /**
     * Creates a new request step each time. Options are set before openTab so the view built from
     * this step receives them.
     */
    public void startOtpStep(@NonNull OtpPhoneAndDeliveryMethods.MethodOrOption[] deliveryMethods,
                             @NonNull OtpPhoneAndDeliveryMethods.MethodOrOption[] phoneOptions) {
        String label = getAccountLabel();
        Analytics2.track("User Registration", label, "Verification", "OTP", "Step1");
        final OtpPhoneStep2 step = new OtpPhoneStep2(host);
        step.setOptions(deliveryMethods, phoneOptions);
        host.getView().openTab(FlowType.REGISTRATION, step);
    }

    /**
     * resendLinkHidden is forwarded to the code step. There it controls both the link and the
     * outcome after the maximum number of submit attempts.
     */
    public void startOtpCodeStep(OtpPhoneAndDeliveryMethods.MethodOrOption[] deliveryMethods,
                                 OtpPhoneAndDeliveryMethods.MethodOrOption[] phoneOptions,
                                 boolean resendLinkHidden) {
        String label = getAccountLabel();
        Analytics2.track("User Registration", label, "Verification", "OTP", "OTP Code");
        final OtpVerifyStep step = new OtpVerifyStep(host);
        step.setOptions(deliveryMethods, phoneOptions);
        step.setResendLinkHidden(resendLinkHidden);
        host.getView().openTab(FlowType.REGISTRATION, step);
    }

    /**
     * Package-private and used by all the steps. The message is the localized generic error from
     * the app context.
     */
    void showGenericError() {
        ErrorDialogs.showDialog(host.getAppContext().getString(R.string.sypi_error));
    }

    /**
     * Shown when self-registration is disabled. The URL and message are read from config once,
     * when the prompt is constructed.
     */
    static class RegisterPrompt implements DialogEventBus.DialogFactory {
        final String sourcesUrl;
        final String registerMessage;

        RegisterPrompt(ScriptManager host) {
            final PlugInConfig config = host.getConfig();
            sourcesUrl = config.getString("sources_url");
            registerMessage = config.getString("login_register_button_message");
        }

        @NonNull
        @Override
        public Dialog create(Context context) {
            return new AlertDialog.Builder(context)
                    .setMessage(registerMessage)
                    .setPositiveButton(R.string.sypi_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Analytics2.track("Account", "Register");
                            // If no activity can open the URL, ActivityNotFoundException is
                            // swallowed and the dialog just closes.
                            try {
                                Uri url = Uri.parse(sourcesUrl);
                                Intent webOpener = new Intent(Intent.ACTION_VIEW, url);
                                context.startActivity(webOpener);
                            } catch (ActivityNotFoundException e) {
                                // ignore
                            }
                        }
                    })
                    .setNegativeButton(R.string.sypi_cancel, null)
                    .create();
        }
    }
}
