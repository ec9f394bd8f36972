/*
 * Carries out the screen changes for login by opening tabs in the current PlugInScreen (login,
 * snapshot, OTP, terms, privacy, tutorial, payment) and by starting the app's apply,
 * password-reset and user-ID lookup flows. Dialog buttons do not act directly: they post a
 * DialogAction on DialogEventBus, and onEvent, which the constructor registers, opens the URL,
 * dials the number or logs out. Only LoginManager constructs it, and its app must already be set
 * at that point.
 */
package com.obrito.plugin;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.obrito.plugin.digitalcard.models.OtpPhoneAndDeliveryMethods;

public class LoginNavigator implements DialogEventBus.DialogEventListener {

    private LoginManager loginManager;
    private ScriptManager app;

    public LoginNavigator(LoginManager loginManager) {
        this.loginManager = loginManager;
        // Works only because LoginManager assigns app before creating the navigator.
        this.app = loginManager.getApp();
        // Each new navigator registers itself; nothing here removes it from the bus.
        DialogEventBus.addListener(this);
    }

    /**
     * Event types posted by this class's dialogs; for URL_OK and DIAL_OK, args[0] carries the URL
     * or phone number.
     */
    enum DialogAction {
        URL_OK, URL_CANCEL, DIAL_OK;
    }


    @Override
    public void onEvent(Object eventType, Object[] args) {
        // Events of other types, such as CvvAction, are ignored here.
        if (null != eventType && eventType instanceof DialogAction) {
            DialogAction action = (DialogAction)eventType;
            switch (action) {
                case URL_OK:
                    // The URL is the one captured when showConfirmDialog built the dialog.
                    String url = (String) args[0];
                    ViewUtils.openUrl(url);
                    break;
                case URL_CANCEL:
                    // Cancelling a URL confirmation logs the user out rather than just closing the
                    // dialog.
                    app.logOut();
                    break;
                case DIAL_OK:
                    String phoneNumber = (String) args[0];
                    ViewUtils.dial(phoneNumber);
                    break;
            }
        }
    }

    void showLogin() {
        LoginScreen loginSection = loginManager.createLoginScreen();
        PlugInScreen.getCurrent().openTab(FlowType.LOGIN, loginSection);
    }

    public void showSnapshot() {
        PlugInScreen.getCurrent().openTab(FlowType.LOGIN, loginManager.createSnapshotSection());
    }

    /**
     * A fresh OTP section is reset before the methods are set, so no state from a previous attempt
     * carries over.
     */
    void showOtpMethods(OtpPhoneAndDeliveryMethods.MethodOrOption[] phoneOptions, OtpPhoneAndDeliveryMethods.MethodOrOption[] deliveryMethods) {
        OtpSection otpSection = loginManager.createOtpSection();
        otpSection.reset();
        otpSection.setMethods(phoneOptions, deliveryMethods);
        PlugInScreen.getCurrent().openTab(FlowType.LOGIN, otpSection);
    }

    /**
     * Reached through this method, resendHidden is set before openTab builds the view.
     */
    void showOtpVerification(OtpPhoneAndDeliveryMethods.MethodOrOption[] phoneOptions, OtpPhoneAndDeliveryMethods.MethodOrOption[] deliveryMethods, boolean resendHiden) {
        OtpVerifyPresenter2 otpVerify = loginManager.createOtpPresenter();
        // All state is set before the tab opens, because buildView reads resendHidden when the
        // view is built.
        otpVerify.reset();
        otpVerify.setMethods(phoneOptions, deliveryMethods);
        otpVerify.setResendHidden(resendHiden);
        PlugInScreen.getCurrent().openTab(FlowType.LOGIN, otpVerify);
    }

    void showTerms() {
        PlugInConfig config = PlugInConfig.getInstance();
        String termsTitle = config.getStringRes("login_terms_link_text", R.string.sypi_more_terms_conditions);
        Analytics2.track("Login", "Terms & Conditions");
        // The page content comes from the app asset URL for terms_and_conditions; privacy below
        // uses privacy_policy.
        InfoPage page = new InfoPage(termsTitle, app.getAssetUrl("terms_and_conditions"));
        PlugInScreen.getCurrent().openTab(FlowType.LOGIN, page);
    }

    void showPrivacy() {
        PlugInConfig config = PlugInConfig.getInstance();
        String termsTitle = config.getStringRes("login_privacy_link_text", R.string.sypi_more_privacy_policy);
        Analytics2.track("Login", "Privacy Policy");
        InfoPage page = new InfoPage(termsTitle, app.getAssetUrl("privacy_policy"));
        PlugInScreen.getCurrent().openTab(FlowType.LOGIN, page);
    }

    void openApply() {
        loginManager.getApp().getApplyManager().startApply();
    }

    void openPasswordReset() {
        ResetPasswordFlow bridge = app.getResetPasswordFlow();
        bridge.begin();
    }

    /**
     * The listener is handed to the challenge view so that account choices reach it as
     * LoginListener callbacks.
     */
    void showLoginFlow(LoginManager.LoginListener listener) {
        ChallengeViewFactory screen = new ChallengeViewFactory(app, listener);
        PlugInScreen.getCurrent().openTab(FlowType.LOGIN, screen);
    }

    public void showPaymentFlow() {
        MakePaymentPresenter paymentPresenter = new MakePaymentPresenter(app);
        PlugInScreen.getCurrent().openTab(FlowType.PAYMENT, paymentPresenter);
    }

    public void showTutorial() {
        TutorialViewFactory screen = new TutorialViewFactory();
        PlugInScreen.getCurrent().openTab(FlowType.LOGIN, screen);
    }

    void showUserIdLookup() {
        app.getUserIdLookupController().startLookup();
    }


    /**
     * Despite the names, titleRes is the positive (OK) button label and messageRes the negative
     * (Cancel) one.
     */
    static void showUrlConfirm(final String message, final String url) {
        final int titleRes = R.string.sypi_ok;
        final int messageRes = R.string.sypi_cancel;
        showConfirmDialog(message, url, titleRes, messageRes);
    }

    /**
     * The dialog is built inside a factory, so it uses whatever Context ErrorDialogs passes to
     * create. Positive posts URL_OK with the url, and negative posts URL_CANCEL, which onEvent
     * turns into a log out.
     */
    static void showConfirmDialog(final String message, final String url, final int titleRes, final int messageRes) {
        DialogEventBus.DialogFactory factory = new DialogEventBus.DialogFactory() {
            @NonNull
            @Override
            public Dialog create(Context ctxt) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctxt);
                alertDialogBuilder.setMessage(message);
                alertDialogBuilder.setNegativeButton(messageRes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        DialogEventBus.notifyListeners(DialogAction.URL_CANCEL, null);
                        dialogInterface.dismiss();
                    }
                });
                alertDialogBuilder.setPositiveButton(titleRes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        DialogEventBus.notifyListeners(DialogAction.URL_OK, url);
                        dialogInterface.dismiss();
                    }
                });
                return alertDialogBuilder.create();
            }
        };
        ErrorDialogs.displayCustomDialog(factory);
    }

    /**
     * A phase of password_reset goes straight to the reset flow; any other phase asks to open
     * fullsite_url with "go to site" and Cancel buttons.
     */
    void handleSiteLink(String message, String phase) {
        if (phase.equals("password_reset")) {
            openPasswordReset();
            return;
        }
        String url = app.getConfig().getString("fullsite_url");
        int yesString = R.string.sypi_go_to_site;
        int noString = R.string.sypi_cancel;
        showConfirmDialog(message, url, yesString, noString);
    }

    /**
     * Same confirmation as a site link, but to sources_url with OK and Cancel buttons.
     */
    void showSourcesLink(String message) {
        String url = app.getConfig().getString("sources_url");
        showUrlConfirm(message, url);
    }



    /**
     * Positive posts DIAL_OK with the number, which onEvent dials. The negative button has no
     * listener, so it only closes the dialog.
     */
    static public class PhoneCallDialog implements DialogEventBus.DialogFactory {
        final String phoneNumber;
        final String message;

        public PhoneCallDialog(String phoneNumber, String message) {
            this.phoneNumber = phoneNumber;
            this.message = message;
        }

        @NonNull
        @Override
        public Dialog create(Context ctxt) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ctxt);
            builder.setMessage(message)
                    .setPositiveButton(R.string.sypi_password_reset_call, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DialogEventBus.notifyListeners(DialogAction.DIAL_OK, phoneNumber);
                        }
                    })
                    .setNegativeButton(R.string.sypi_cancel, null);

            return builder.create();
        }
    }

    void showPhoneCall(String phoneNumber, String message) {
        PhoneCallDialog factory = new PhoneCallDialog(phoneNumber, message);
        ErrorDialogs.displayCustomDialog(factory);
    }
}
