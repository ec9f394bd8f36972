/*
 * Screen for entering the 4-digit one-time code. LoginNavigator resets it, sets the phone options,
 * delivery methods and resendHidden, then opens it as a tab, and buildView applies those values.
 * Verify, from the button or the Enter key, sends login_otp_submit on the SDK executor. Depending
 * on the response, it goes to LoginManager.handleLoginResult with a new MultiAcctSelector and
 * CardLoginStep, shows an error, returns to method selection or logs out. The view is held through
 * a weak reference that is read and replaced under the instance lock.
 */
package com.obrito.plugin;

import android.content.Context;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.google.gson.JsonObject;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.network.SdkNetworkException;
import com.welsavel.sdk.utility.JsonTool;
import com.welsavel.sdk.utility.UiThreadUtil;
import com.obrito.plugin.digitalcard.models.OtpPhoneAndDeliveryMethods;
import com.obrito.plugin.otp.OTPVerifyView;

import java.lang.ref.WeakReference;

public class OtpVerifyPresenter2 implements ScreenFactory, OTPVerifyView.Control {

    /**
     * Taken from the ScriptManager singleton rather than from loginManager.
     */
    private ScriptManager app = ScriptManager.getInstance();
    private LoginManager loginManager;

    /**
     * Starts empty, so getView returns null until buildView runs.
     */
    private WeakReference<OTPVerifyView> viewRef = new WeakReference<OTPVerifyView>(null);
    /**
     * Kept so that resend and max-attempts handling can reopen method selection with the same
     * choices.
     */
    private OtpPhoneAndDeliveryMethods.MethodOrOption[] phoneOptions;
    private OtpPhoneAndDeliveryMethods.MethodOrOption[] deliveryMethods;
    private boolean resendHidden = false;

    @Override
    public View createView(Context ctxt) {
        return buildView(ctxt);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    public OtpVerifyPresenter2(LoginManager loginManager) {
        this.loginManager = loginManager;

        reset();
    }

    /**
     * Detaches this presenter from any earlier view so that view stops calling back, then clears
     * methods and resendHidden.
     */
    public void reset() {
        synchronized (this) {
            OTPVerifyView view = viewRef.get();
            if (view != null) {
                view.setControl(null);
            }
        }
        resendHidden = false;
        phoneOptions = null;
        deliveryMethods = null;
    }

    public void setMethods(OtpPhoneAndDeliveryMethods.MethodOrOption[] phoneOptions, OtpPhoneAndDeliveryMethods.MethodOrOption[] deliveryMethods) {
        this.phoneOptions = phoneOptions;
        this.deliveryMethods = deliveryMethods;
    }

    public void setResendHidden(boolean value) {
        resendHidden = value;
    }

    /**
     * Detaches any old view and inflates a new one before attaching itself. The resend link shows
     * unless resendHidden is set, and input is capped at 4 characters. The closing validation
     * leaves Verify disabled until the code is valid.
     */
    public synchronized OTPVerifyView buildView(Context ctxt) {
        Analytics2.track("Account", "OTP", "OTP Code");
        OTPVerifyView current = viewRef.get();
        if (current != null) {
            current.setControl(null);
        }
        OTPVerifyView view = (OTPVerifyView) LayoutInflater.from(ctxt).inflate(R.layout.sypi_otp_verify_view, null, false);
        viewRef = new WeakReference<OTPVerifyView>(view);
        view.setControl(this);
        view.setIsResendLinkVisible(!resendHidden);
        view.setOtpInputMaxLength(4);
        view.configureView(app.getConfig());
        updateVerifyState(view);
        return view;
    }

    @Override
    public void onTextChangedVerify(CharSequence s, int start, int before, int count) {
        refreshVerifyState();
    }

    private void updateVerifyState(OTPVerifyView view) {
        // Four or more digits; with the 4-character cap this means exactly four, so "1234" enables
        // Verify while "123" or "12a4" does not.
        String regex4digits = "^([0-9]){4,}$";
        String noParen = "";
        boolean enable = FieldValidator.validateLayout(view.getOtpInputLayout(), regex4digits, "Must be 4 digits", noParen);
        view.setEnabledVerifyButton(enable);
    }

    /**
     * Runs on every text change, so the button state follows the current input.
     */
    private void refreshVerifyState() {
        updateVerifyState(getView());
    }

    synchronized private OTPVerifyView getView() {
        return viewRef.get();
    }

    @Override
    public void onClickCancelButton() {
        Analytics2.track("Account", "OTP", "OTP Code", "Cancel");
        app.logOut();
    }

    @Override
    public void onClickResendButton() {
        resendCode();
    }

    private void resendCode() {
        loginManager.getNavigator().showOtpMethods(phoneOptions, deliveryMethods);
    }

    /**
     * Logs out at once, then 100 ms later on the UI thread resets the login manager and shows the
     * login error.
     */
    private void fallBackToLogin() {
        app.getView().showOverlayNow();
        app.logOut();
        UiThreadUtil.postDelayed(new Runnable() {
            @Override
            public void run() {
                loginManager.resetAndRefresh();
            }
        },100);
    }

    private static boolean isMaxAttemptsReached(JsonObject response) {
        String status = JsonTool.getStringOrEmpty(response, "error_status");
        return "otp_max_submit_attempts_reached".equalsIgnoreCase(status);
    }

    @Override
    public boolean onKeyVerify(View v, int keyCode, KeyEvent event) {
        // Enter submits through the same checks as the Verify button and consumes the key; other
        // keys pass through.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            submitOtp();
            return true;
        }
        return false;
    }

    private void submitOtp() {
        OTPVerifyView view = getView();
        // A disabled button stops invalid input and repeated taps. Disabling it before the request
        // keeps a second submit out while one is in flight.
        if (!view.isEnabledVerifyButton()) {
            return;
        }
        view.setEnabledVerifyButton(false);
        ViewUtils.hideKeyboardFromActivity(view);
        final SypiRequest request = new SypiRequest("login_otp_submit");
        request.addElement("register_device", true);
        request.addElement("regenerate", true);
        request.addElement("otp", view.getOtpInput());
        PlugInScreen.getCurrent().beginProgress();
        WelsavelSdk.execute(new Runnable() {
            @Override
            public void run() {
                handleOtpResponse(request);
            }
        });
    }

    private void handleOtpResponse(SypiRequest request) {
        JsonObject response = null;
        try {
            response = request.fetchResponse();
        } catch (SdkNetworkException e) {
            e.printStackTrace();
        }
        // Re-enabling is posted to the UI thread right after the fetch, whatever the outcome. The
        // runnable then validates the input again.
        UiThreadUtil.post(enableVerifyRunnable);

        if (response != null) {
            // Once the attempt limit is reached, a hidden resend link means the user is logged
            // out. Otherwise the user goes back to choosing a delivery method.
            if (isMaxAttemptsReached(response)) {
                if (resendHidden) {
                    PlugInScreen.getCurrent().endProgress();
                    ErrorDialogs.showLoginErrorFromJson(response);
                    this.app.logOut();
                } else {
                    PlugInScreen.getCurrent().endProgress();
                    ErrorDialogs.showLoginErrorFromJson(response);
                    loginManager.getNavigator().showOtpMethods(phoneOptions, deliveryMethods);
                }
            } else {
                boolean success = JsonTool.getBoolean(response, "success", false);
                if (success) {
                    // handle success
                    MultiAcctSelector selector = new MultiAcctSelector(this.app);
                    CardLoginStep loginStep = new CardLoginStep(this.app);
                    loginManager.handleLoginResult(response, selector, loginStep);
                } else {
                    PlugInScreen.getCurrent().endProgress();
                    ErrorDialogs.showLoginErrorFromJson(response);
                }
            }
        } else {
            // A null response, from a network error, logs out and resets the login screen.
            fallBackToLogin();
        }
    }

    private Runnable enableVerifyRunnable = new Runnable() {
        @Override
        public void run() {
            OTPVerifyView view = getView();
            // The view may have been collected or replaced since the request began; a missing view
            // is skipped.
            if (view == null) {
                return;
            }
            view.setEnabledVerifyButton(true);
            refreshVerifyState();
        }
    };

    @Override
    public void onClickVerifyButton() {
        Analytics2.track("Account", "OTP", "OTP Code", "Verify");
        submitOtp();
    }

    @Override
    public boolean hasToolbar() {
        return false;
    }
}
