/*
 * Drives card activation: activate() locks via the controller, then asks the card service for
 * eligibility, and the response either delivers a card, routes to an OTP, SSN or CVV step, or
 * shows an error. When SSN or CVV credentials are saved, a fingerprint prompt replaces the manual
 * screen; a successful scan verifies the saved credential, and each failure of that request shows
 * a dialog whose OK button reopens the prompt. The view is held weakly and reached through
 * getView(), which returns null until buildView runs or after the view is collected.
 */
package com.obrito.plugin;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.welsavel.sdk.utility.JsonTool;
import com.obrito.plugin.digitalcard.models.DigitalCard;
import com.obrito.plugin.digitalcard.models.OtpPhoneAndDeliveryMethods;

import java.lang.ref.WeakReference;

public class DigitalCardPresenter implements ScreenFactory {
    private DigitalCardController navigator;
    private final DigitalCardService cardRepository;
    private WeakReference<ActivateCardView> viewRef;
    private final ScriptManager provider;

    public DigitalCardPresenter(DigitalCardController navigator, ScriptManager provider) {
        this.navigator = navigator;
        this.provider = provider;
        cardRepository = provider.getDigitalCardService();
    }

    public ActivateCardView buildView(Context context) {
        ActivateCardView view = new ActivateCardView(context);
        view.setControl(this);

        PlugInConfig appConfig = provider.getConfig();
        // Without config the view is still returned, just with no card bound.
        if (null != appConfig)
            view.bindCard(appConfig, provider.getBannerManager().getDigitalCardArt());

        this.viewRef = new WeakReference<>(view);
        return view;
    }

    public void activate() {
        navigator.lockSleeve();
        requestActivation();
    }

    private void requestActivation() {
        cardRepository.checkEligibility(new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject jo) {
                handleActivationResponse(jo);
            }

            @Override
            public void onFailure(Exception e) {
                Logger2.logException(e);
                // Code "1" marks a transport failure; code "2" below marks an unknown next step.
                showError(String.format("%s (%s)", "Failed to activate card", "1"));
            }
        });
    }

    private void showError(String message) {
        // Help text is revealed on every activation error before the controller shows the message.
        getView().setHelpTextVisibility(true);
        navigator.showFailure(message);
    }

    private ActivateCardView getView() {
        return viewRef.get();
    }

    private void handleActivationResponse(JsonObject jo) {
        // "success" defaults to false, so a response lacking it is treated as a failure and its
        // "errors" text, or the default, is shown.
        if (JsonTool.getBoolean(jo, "success", false)) {
            String nextStep = JsonTool.getStringOrEmpty(jo, "next_step");
            // A non-empty next_step takes precedence: the card is only parsed when no further step
            // is required.
            if (!TextUtils.isEmpty(nextStep)) {
                routeNextStep(jo, nextStep);
            } else {
                DigitalCard card = cardRepository.toDigitalCard(jo);
                if (null == card) {
                    showError("Invalid card response");
                    return;
                }
                navigator.onCardFetched(card);
            }
        } else {
            showError(JsonTool.getString(jo, "errors", "Failed to activate card"));
        }
    }

    private void routeNextStep(JsonObject jo, String nextStep) {
        switch (nextStep) {
            case "otp_request":
                OtpPhoneAndDeliveryMethods methods = cardRepository.toOtpMethods(jo);
                // A null result means the response could not be converted; the break ends the case
                // without opening the OTP screen.
                if (methods == null) {
                    showError("Invalid OTP Response");
                    break;
                }
                navigator.showOtpScreen(methods);
                break;
            case "ssn_verification":
                // Saved credentials allow the fingerprint shortcut; otherwise the manual screen
                // opens with false as its second argument, while the fingerprint route's manual
                // fallback passes true.
                if (cardRepository.hasSavedSsnCredentials()) {
                    showVerificationDialog(false);
                } else {
                    navigator.showVerifyScreen(false, false);
                }
                break;
            case "cvv_verification":
                if (cardRepository.hasSavedCvvCredentials()) {
                    showVerificationDialog(true);
                } else {
                    navigator.showVerifyScreen(true, false);
                }
                break;
            default:
                showError(String.format("%s (%s)", "Failed to activate card", "2"));
                break;
        }
    }

    /**
     * Wires the prompt: a successful scan runs requestVerification, the second Runnable given to
     * start and a cancel both leave the verify screen, and the secondary action cancels the scan
     * and opens the manual screen for the same credential type.
     */
    private void showVerificationDialog(final boolean cvv) {
        final FingerprintAuthenticator fpa = FingerprintAuthenticator.create(getView().getContext());

        final Runnable action = new Runnable() {
            @Override
            public void run() {
                navigator.leaveVerifyScreen();
            }
        };

        final Runnable secondaryAction = new Runnable() {
            @Override
            public void run() {
                Analytics2.track("Digital Card", "Verify", cvv ? "CVV" : "SSN", "Fingerprint", "Manual Verification");
                fpa.cancel();
                navigator.showVerifyScreen(cvv, true);
            }
        };

        final Runnable successAction = new Runnable(){
            @Override
            public void run() {
                requestVerification(cvv);
            }
        };

        final DialogInterface.OnCancelListener cancelListenerAction = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                navigator.leaveVerifyScreen();
            }
        };

        // The message takes the cancel button text and the title takes the manual verification
        // text, both from config with these fallbacks.
        fpa.setMessage(provider.getConfig()
                .getString("digital_card_cancel_button_text", "Cancel"));
        fpa.setTitle(provider.getConfig().getString("digital_card_manual_verification_button_text",
                "Manual Verification"));
        fpa.setOnSecondaryAction(secondaryAction);
        fpa.setOnCancelListener(cancelListenerAction);
        fpa.start(successAction,action);
    }

    private void requestVerification(final boolean cvv) {
        ResponseCallback callback = new ResponseCallback() {
            // Reopening the fingerprint prompt with the same flag is what OK on each error dialog
            // does, so a failed check loops back to a new scan.
            VerificationCallback verificationCallback = new VerificationCallback() {
                @Override
                public void onVerificationResult(boolean cvv) {
                    showVerificationDialog(cvv);
                }
            };

            @Override
            public void onSuccess(JsonObject jo) {
                // Unlike the activation check, "success" defaults to true here, so only an
                // explicit false is treated as a rejection.
                if (JsonTool.getBoolean(jo, "success", true)) {
                    DigitalCard card = cardRepository.toDigitalCard(jo);
                    if (card == null) {
                        showErrorDialog("Invalid card response", cvv, verificationCallback);
                    } else {
                        navigator.onCardUpdated(card);
                    }
                } else {
                    showErrorDialog(JsonTool.getString(jo, "errors", "Verification failed"), cvv, verificationCallback);
                }
            }

            @Override
            public void onFailure(Exception e) {
                showErrorDialog("Verification failed", cvv, verificationCallback);

            }
        };

        // The flag picks which saved credential the service checks; the same callback handles
        // both.
        if (cvv) {
            cardRepository.verifySavedCvv(callback);
        } else {
            cardRepository.verifySavedSsn(callback);
        }
    }

    /**
     * Static, so it relies only on its arguments; the caller supplies the retry behaviour through
     * the callback.
     */
    private static void showErrorDialog(String message, final boolean cvv, final VerificationCallback callback ){
        ErrorDialogs.displayCustomDialog(new DialogEventBus.DialogFactory() {
            @Override
            @NonNull
            public Dialog create(@NonNull Context context) {
                return new AlertDialog.Builder(context)
                        .setMessage(message)
                        .setPositiveButton(R.string.sypi_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                callback.onVerificationResult(cvv);
                            }
                        })
                        .create();
            }
        });
    }

    public void setHelpTextVisible(boolean visible) {
        // Does nothing when no view is currently held.
        if (null != getView())
            getView().setHelpTextVisibility(visible);
    }

    public void refresh() {
        // Rebinds config and the banner manager's current card art, so the view reflects values
        // changed since buildView.
        getView().bindCard(provider.getConfig(), provider.getBannerManager().getDigitalCardArt());
    }

    @Override
    public boolean hasToolbar() {
        return false;
    }

    @Override
    public View createView(Context context) {
        return buildView(context);
    }

    /**
     * Receives the credential type to retry; showErrorDialog passes back the cvv flag it was
     * given.
     */
    interface VerificationCallback {
        void onVerificationResult(boolean cvv);
    }
}
