/*
 * Drives the card verification screen in one of two modes fixed at construction: CVV plus date of
 * birth, or SSN plus ZIP code. createView builds a CardVerificationView that calls back into this
 * presenter. A submit validates the fields against config rules, then either sends the encoded
 * values to the card service or first runs a fingerprint prompt so the values are saved on
 * success. A fingerprint login instead asks the service to verify saved credentials. Every
 * response ends the progress indicator and either passes the updated card to the controller or
 * shows an error dialog.
 */
package com.obrito.plugin;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.google.gson.JsonObject;
import com.welsavel.sdk.utility.JsonTool;
import com.obrito.plugin.digitalcard.models.DigitalCard;

import java.lang.ref.WeakReference;

public class DigitalCardVerifyPresenter implements ScreenFactory {

    private final ScriptManager plugIn;
    private final DigitalCardController listener;
    /**
     * isCvv picks which pair of fields is read and which service calls are made. isFinalStep hides
     * the fingerprint option and clears saved credentials after a successful verification.
     */
    private final boolean isCvv, isFinalStep;
    private final DigitalCardService cardService;

    /**
     * Held weakly, so the view can be garbage-collected once nothing else references it. It starts
     * as a reference to null, so currentView() returns null until createVerifyView runs.
     */
    private WeakReference<CardVerificationView> verifyView = new WeakReference<>(null);


    public DigitalCardVerifyPresenter(DigitalCardController listener, ScriptManager app, boolean isCvv, boolean isFinal) {
        this.listener = listener;
        this.plugIn = app;
        this.isCvv = isCvv;
        this.isFinalStep = isFinal;
        this.cardService = app.getDigitalCardService();
    }


    @Override
    public View createView(Context context) {
        return createVerifyView(context);
    }

    @Override
    public boolean hasToolbar() {
        return false;
    }

    public CardVerificationView createVerifyView(Context context) {
        CardVerificationView view = new CardVerificationView(context, this);
        verifyView = new WeakReference<>(view);

        // The fingerprint option is offered only when FingerprintHelper reports an enrolled
        // fingerprint and this is not the final step.
        boolean showFingerprint = FingerprintHelper.isFingerprintEnrolled(plugIn.getAppContext())
                && !isFinalStep;

        view.populate(plugIn.getConfig(), isCvv, showFingerprint, isFinalStep);

        return view;
    }

    private CardVerificationView currentView() {
        return verifyView.get();
    }

    public void onCancelClicked() {
        Analytics2.track("Digital Card", "Verify", isCvv ? "CVV" : "SSN", "Cancel");
        listener.leaveVerifyScreen();
    }

    /**
     * Only validates and updates the submit button. Sending happens through onSubmitClicked.
     */
    public void onSubmit() {
        validateInputs();
    }

    /**
     * Both results are computed before they are combined, so the second validator runs even when
     * the first fails. Submit is then enabled only when both pass. For example, a valid SSN with a
     * bad ZIP gives false and a disabled button.
     */
    private boolean validateInputs() {
        boolean isValid = true;

        if (isCvv) {
            final boolean isDobValid = FieldValidator.validateTextFromConfig(plugIn.getConfig(),
                    currentView().getDob(),
                    currentView().getDobInput(),
                    "digital_card_verify_dob_input_text_validation_rules",
                    "digital_card_verify_dob_input_text_validation_error_message",
                    "");
            final boolean isCvvValid = FieldValidator.validateLayoutFromConfig(plugIn.getConfig(),
                    currentView().getCvvInput(),
                    "digital_card_verify_cvv_input_text_validation_rules",
                    "digital_card_verify_cvv_input_text_validation_error_message",
                    "");
            isValid = isDobValid && isCvvValid;
            currentView().setSubmitButtonEnabled(isValid);
        }
        else {
            final boolean isSsnValid = FieldValidator.validateLayoutFromConfig(plugIn.getConfig(),
                    currentView().getSsnInput(),
                    "digital_card_verify_ssn_input_text_validation_rules",
                    "digital_card_verify_ssn_input_text_validation_error_message",
                    "");
            final boolean isZipCodeValid = FieldValidator.validateLayoutFromConfig(plugIn.getConfig(),
                    currentView().getZipInput(),
                    "digital_card_verify_zip_code_input_text_validation_rules",
                    "digital_card_verify_zip_code_input_text_validation_error_message",
                    "");
            isValid = isSsnValid && isZipCodeValid;
            currentView().setSubmitButtonEnabled(isSsnValid && isZipCodeValid);
        }

        return isValid;
    }

    /**
     * When requestFingerprint is true, the server call waits until the fingerprint prompt
     * succeeds, and that path then saves the credentials. Otherwise verification starts
     * immediately without saving.
     */
    public void submitVerification(boolean requestFingerprint) {
        ViewUtils.hideKeyboard();
        String trackedMethod = isCvv ? "CVV" : "SSN";

        if (requestFingerprint) {
            Analytics2.track("Digital Card", "Verify", trackedMethod, "Enable Fingerprint", "Continue");
            promptFingerprint();
        } else {
            if (isFinalStep) {
                Analytics2.track("Digital Card", "Verify", isCvv ? "CVV" : "SSN", "Continue", "Success");
            } else {
                Analytics2.track("Digital Card", "Verify", trackedMethod, "Continue");
            }
            requestVerification(false);
        }
    }

    /**
     * Only a success Runnable is supplied; once it fires, verification runs with saving enabled.
     */
    private void promptFingerprint() {
        FingerprintAuthenticator auth = FingerprintAuthenticator.create(currentView().getContext());
        auth.start(new Runnable() {
                       @Override
                       public void run() {
                           requestVerification(true);
                       }
                   },
                null
        );
    }

    /**
     * Shows progress before the request; each callback below ends it on both success and failure.
     */
    private void requestVerification(final boolean saveFingerprint) {
        plugIn.getView().beginProgress();
        if (isCvv) {
            verifyCvvDob(saveFingerprint);
        } else {
            verifySsnZip(saveFingerprint);
        }
    }

    private void verifySsnZip(final boolean enableFingerprint) {
        // Both values are encoded by the encrypted ID manager here, and the encoded forms are what
        // get sent and, if requested, saved.
        String ssnText = currentView().getSsnInput().getEditText().getText().toString();
        final String ssn = plugIn.getEncryptedIdManager().encode(ssnText);

        String zipText = currentView().getZipInput().getEditText().getText().toString();
        final String zip = plugIn.getEncryptedIdManager().encode(zipText);

        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject response) {
                plugIn.getView().endProgress();

                // A response with no success field counts as success because true is the default.
                // Only an explicit false shows the server's errors text, or a generic message if
                // that text is absent.
                if (JsonTool.getBoolean(response, "success", true)){
                    if (enableFingerprint) {
                        cardService.saveSsnCredentials(ssn, zip);
                    }

                    // This runs after the optional save, so on the final step the stored SSN
                    // credentials are cleared even if they were just saved.
                    if (isFinalStep) {
                        cardService.clearSsnCredentials();
                    }

                    DigitalCard card = cardService.toDigitalCard(response);
                    listener.onCardUpdated(card);
                } else {
                    String errorMessage = JsonTool.getString(response, "errors", "Verification failed");
                    showError(errorMessage);
                }
            }

            @Override
            public void onFailure(Exception e) {
                plugIn.getView().endProgress();
                Logger2.logException(e);

                String errorFooter = "1";
                // Formats to Verification failed (1); the CVV and saved-credential paths use 2
                // instead.
                String errorMessage = String.format("%s (%s)", "Verification failed", errorFooter);
                showError(errorMessage);
            }
        };

        cardService.verifySsn(ssn, zip, callback);
    }

    private void verifyCvvDob(final boolean enableFingerprint) {
        // Mirrors verifySsnZip for CVV and date of birth, saving or clearing the CVV credentials
        // instead.
        String cvvText = currentView().getCvvInput().getEditText().getText().toString();
        final String cvv = plugIn.getEncryptedIdManager().encode(cvvText);

        String dobText = currentView().getDobInput().getEditText().getText().toString();
        final String dob = plugIn.getEncryptedIdManager().encode(dobText);

        final ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject response) {
                plugIn.getView().endProgress();

                if (JsonTool.getBoolean(response, "success", true)){
                    if (enableFingerprint) {
                        cardService.saveCvvCredentials(cvv, dob);
                    }

                    if (isFinalStep) {
                        cardService.clearCvvCredentials();
                    }

                    DigitalCard card = cardService.toDigitalCard(response);
                    listener.onCardUpdated(card);
                } else {
                    String errorMessage = JsonTool.getString(response, "errors", "Verification failed");
                    showError(errorMessage);
                }
            }

            @Override
            public void onFailure(Exception e) {
                plugIn.getView().endProgress();
                String errorFooter = "2";
                String errorMessage = String.format("%s (%s)", "Verification failed", errorFooter);
                showError(errorMessage);
            }
        };

        cardService.verifyCvv(cvv, dob, callback);
    }

    public void onUseFingerprint() {
        Analytics2.track("Digital Card", "Verify", isCvv ? "CVV" : "SSN", "Use Fingerprint");
        startFingerprint();
    }

    private void startFingerprint() {
        // On success the saved credentials of the current mode are verified; nothing is read from
        // the input fields on this path.
        final Runnable successCallback = new Runnable() {
            @Override
            public void run() {
                Analytics2.track("Digital Card", "Verify", isCvv ? "CVV" : "SSN", "Fingerprint", "Success");
                if (isCvv) {
                    verifyCvvFingerprint();
                } else {
                    verifySsnFingerprint();
                }
            }
        };

        DialogInterface.OnCancelListener cancelCallback = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Analytics2.track("Digital Card", "Verify", isCvv ? "CVV" : "SSN", "Fingerprint", "Cancel");
            }
        };

        final FingerprintAuthenticator authenticator = FingerprintAuthenticator.create(currentView().getContext());
        // The config's cancel button text, or Cancel when it is unset, is passed as the prompt
        // message.
        authenticator.setMessage(plugIn.getConfig().getString("digital_card_cancel_button_text", "Cancel"));
        authenticator.setOnCancelListener(cancelCallback);
        authenticator.start(successCallback, null);
    }

    /**
     * Shared by both saved-credential verifications. Unlike the per-request callbacks, it neither
     * saves nor clears credentials, and it also treats a missing success field as success.
     */
    private ResponseCallback verifyCallback = new ResponseCallback() {
        @Override
        public void onSuccess(JsonObject response) {
            plugIn.getView().endProgress();

            if (JsonTool.getBoolean(response, "success", true)){
                DigitalCard card = cardService.toDigitalCard(response);
                listener.onCardUpdated(card);
            } else {
                String errorMessage = JsonTool.getString(response, "errors", "Verification failed");
                showError(errorMessage);
            }
        }

        @Override
        public void onFailure(Exception e) {
            plugIn.getView().endProgress();

            String errorFooter = "2";
            String errorMessage = String.format("%s (%s)", "Verification failed", errorFooter);
            showError(errorMessage);
        }
    };

    private void verifySsnFingerprint() {
        plugIn.getView().beginProgress();
        cardService.verifySavedSsn(verifyCallback);
    }

    private void verifyCvvFingerprint() {
        plugIn.getView().beginProgress();
        cardService.verifySavedCvv(verifyCallback);
    }

    /**
     * Validates first and submits only when both fields pass. A failed check leaves the button
     * disabled and sends nothing.
     */
    public void onSubmitClicked(boolean requestFingerprint) {
        ViewUtils.hideKeyboard();
        if(validateInputs()){
            submitVerification(requestFingerprint);
        }
    }

    private void showError(String errorMessage) {
        ErrorDialogs.showDialog(errorMessage);
    }
}
