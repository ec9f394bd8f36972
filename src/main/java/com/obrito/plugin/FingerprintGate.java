/*
 * Gates actions behind a fingerprint check and runs fingerprint login. runAuthenticated runs the
 * action at once when it is not cancellable or the device lacks fingerprint support; otherwise it
 * posts the dialog's start, with the action, to the UI thread. promptFingerprint starts the same
 * dialog with authenticateRunnable, which loads a stored login request, begins progress and passes
 * the send to WelsavelSdk.execute. handleResponse then sends the request and hands the JSON reply
 * to the login manager. fingerprintAvailable is fixed at construction, while the dialog may be
 * created again later.
 */
package com.obrito.plugin;

import android.content.Context;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import com.google.gson.JsonObject;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.utility.JsonTool;
import com.welsavel.sdk.utility.UiThreadUtil;

/**
 * Fingerprint security gate implementation
 */
public class FingerprintGate {

    private final ScriptManager plugIn;

    private final LoginManager resultHandler;

    private final FingerprintManagerCompat fingerprintManager;
    /**
     * Computed once in the constructor, so later changes on the device are not seen by this
     * instance.
     */
    private final boolean fingerprintAvailable;
    /**
     * Not final so runAuthenticated can retry creation if the constructor got null.
     */
    private FingerprintAuthenticator fingerprintDialog;

    public FingerprintGate(ScriptManager plugIn, Context context) {
        this.plugIn = plugIn;
        this.resultHandler = plugIn.getLoginManager();

        this.fingerprintManager = FingerprintManagerCompat.from(context);;
        this.fingerprintAvailable = FingerprintHelper.isFingerprintAvailable(context);
        this.fingerprintDialog = FingerprintAuthenticator.create(context);
    }

    public void runAuthenticated(Runnable runnable, boolean cancellable) {

        if (runnable == null) {
            throw new IllegalArgumentException("Runnable can not be null");
        }

        // Non-cancellable actions, or devices without fingerprint support, skip the check entirely
        // and run synchronously.
        if (!cancellable || !fingerprintAvailable) {
            runnable.run();
            return;
        }

        // Hardware is present but nothing is enrolled: a message is shown and the action does not
        // run.
        if (!fingerprintManager.hasEnrolledFingerprints()) {
            FingerprintHelper.showNoFingerprintMessage();
            return;
        }

        // Retries creation with the app context; if that also yields null, the method returns
        // without running the action.
        if (fingerprintDialog == null) {
            fingerprintDialog = FingerprintAuthenticator.create(plugIn.getAppContext());
        }

        if (fingerprintDialog == null) {
            return;
        }

        // The dialog is started on the UI thread, so this method returns before any authentication
        // happens.
        UiThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                fingerprintDialog.start(runnable, null);
            }
        });
    }

    public void setFingerprintEnabled(boolean isRegister) {
        if (!fingerprintAvailable) {
            return;
        }

        FingerprintHelper.setFingerprintEnabled(isRegister);
    }

    // =============================================================================================
    // Activity callbacks
    // =============================================================================================

    public void refreshIfNeeded() {
        // No prompt while login is blocked.
        if (resultHandler.isLoginBlocked()) {
            return;
        }
        promptFingerprint();
    }

    public void promptFingerprint() {
        // All three must hold. Unlike runAuthenticated, this path does not try to recreate a null
        // dialog.
        if (!fingerprintAvailable ||
                fingerprintDialog == null ||
                !FingerprintHelper.isFingerprintEnabledForUser()) {
            return;
        }
        UiThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                fingerprintDialog.start(authenticateRunnable, null);
            }
        });
    }

    private final Runnable authenticateRunnable = new Runnable() {

        @Override
        public void run() {

            final SypiRequest request = FingerprintHelper.getFingerprintLogin();
            // No stored login request means nothing is sent and no progress is shown.
            if (request == null) {
                return;
            }

            // Progress begins here; in this class it is ended only on the failure branch of
            // handleResponse.
            PlugInScreen.getCurrent().beginProgress();
            // The request runs through WelsavelSdk.execute instead of on the dialog's callback.
            WelsavelSdk.execute(new Runnable() {

                @Override
                public void run() {
                    handleResponse(request);
                }
            });
        }
    };

    private void handleResponse(SypiRequest request) {

        JsonObject jsonResponse = null;
        // Any Throwable from attaching or fetching is caught, leaving jsonResponse null, so the
        // outcome then rests on the false default given to getBoolean.
        try {
            request.attachFingerprint();
            jsonResponse = request.fetchResponse();
        }
        catch (Throwable e) {
            e.printStackTrace();
        }

        boolean success = JsonTool.getBoolean(jsonResponse, "success", false);

        LoginManager.LoginListener loginListener;
        BaseFlowStep nextStep;

        if (!success) {

            PlugInScreen.getCurrent().endProgress();

            resultHandler.handleLoginError(jsonResponse);
        }

        else {
            // Payment-solutions setups get account selection with the fallback login step; others
            // get multi-account selection with the card login step.
            if (plugIn.isPaymentSolutions()) {
                loginListener = new AccountSelectionListener(plugIn);
                nextStep = new FallbackLoginStep(plugIn);
            }
            else {
                loginListener = new MultiAcctSelector(plugIn);
                nextStep = new CardLoginStep(plugIn);
            }

            resultHandler.handleLoginResult(jsonResponse, loginListener, nextStep);
        }
    }

}
