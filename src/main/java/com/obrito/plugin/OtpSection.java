/*
 * Runs the first step of one-time-passcode login: it shows the delivery methods and phones set
 * through setMethods, and sends the chosen pair as a login_otp_request. The request runs on the
 * SDK executor and handleOtpResponse reads the reply. A success moves to the verification screen,
 * a server failure shows an error dialog, and a missing reply logs the user out. setMethods must
 * be called before buildView, because the constructor's reset clears both arrays.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.View;

import com.google.gson.JsonObject;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.network.SdkNetworkException;
import com.welsavel.sdk.utility.JsonTool;
import com.welsavel.sdk.utility.UiThreadUtil;
import com.obrito.plugin.digitalcard.models.OtpPhoneAndDeliveryMethods;
import com.obrito.plugin.otp.OTPView;

import java.lang.ref.WeakReference;

public class OtpSection implements ScreenFactory, OTPView.Control {

    @Override
    public View createView(Context context) {
        return buildView(context);
    }

    private final LoginManager navigator;
    private ScriptManager plugIn;
    private OtpPhoneAndDeliveryMethods.MethodOrOption[] methods;
    private OtpPhoneAndDeliveryMethods.MethodOrOption[] phoneMethods;

    private WeakReference<OTPView> currentView = new WeakReference<>(null);

    public OtpSection(LoginManager navigator) {
        this.navigator = navigator;
        this.plugIn = ScriptManager.getInstance();
        reset();
    }

    /**
     * Unhooks the view under the lock, then drops both method arrays.
     */
    public void reset() {
        synchronized (this) {
            OTPView v = currentView.get();
            if (v != null) {
                v.setControl(null);
            }
        }

        clearState();
    }

    public void setMethods(OtpPhoneAndDeliveryMethods.MethodOrOption[] methods, OtpPhoneAndDeliveryMethods.MethodOrOption[] phoneMethods) {
        this.methods = methods;
        this.phoneMethods = phoneMethods;
    }

    /**
     * The old view is unhooked so that only the new one reports clicks. Configuring the view and
     * hiding the overlay are posted to the UI thread, so they run after this method has returned
     * the view.
     */
    public synchronized OTPView buildView(Context context) {
        Analytics2.track("Account", "OTP", "Step1");

        OTPView old = currentView.get();
        if (old != null) {
            old.setControl(null);
        }

        final OTPView otpView = new OTPView(context);
        currentView = new WeakReference<>(otpView);
        otpView.setControl(this);
        otpView.addItems(methods, phoneMethods);

        UiThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                otpView.configureView();
                plugIn.getView().hideOverlay();
            }
        });

        return otpView;
    }

    private void clearState() {
        methods = phoneMethods = null;
    }

    @Override
    public void onClickCancelButton() {
        Analytics2.track("Account", "OTP", "Step1", "Cancel");
        plugIn.logOut();
    }

    @Override
    public void onClickPhoneNumberLink() {
        OTPView v = getView();
        ViewUtils.dial(v.getPhoneNumber());
    }

    @Override
    public boolean hasToolbar() {
        return false;
    }

    private synchronized OTPView getView() {
        return currentView.get();
    }

    @Override
    public void onClickNextButton() {
        Analytics2.track("Account", "OTP", "Step1", "Next");
        submitOtpRequest();
    }

    private void submitOtpRequest() {
        OTPView v = getView();
        final SypiRequest request = createOtpRequest(v.getDeliveryMethodId(), v.getPhoneNumberId());
        PlugInScreen.getCurrent().beginProgress();
        WelsavelSdk.execute(new Runnable() {
            @Override
            public void run() {
                handleOtpResponse(request);
            }
        });
    }

    static SypiRequest createOtpRequest(String methodId, String phoneId) {
        SypiRequest request = new SypiRequest("login_otp_request");
        request.addElement("delivery_method_id", methodId);
        request.addElement("phone_id", phoneId);
        return request;
    }

    /**
     * Only SdkNetworkException is caught, and it leaves json null. Progress ends only when a reply
     * arrived. The max-attempts flag is worked out for every reply and passed on to verification.
     */
    private void handleOtpResponse(SypiRequest request) {
        JsonObject json = null;

        try {
            json = request.fetchResponse();
        } catch (SdkNetworkException e) {
            e.printStackTrace();
        }

        if (json == null) {
            showRequestError();
        } else {
            PlugInScreen.getCurrent().endProgress();
            final boolean maxAttemptsReached = isMaxAttemptsReached(json);
            boolean success = JsonTool.getBoolean(json, "success", false);
            if (success) {
                UiThreadUtil.post(new Runnable() {
                    @Override
                    public void run() {
                        // If the weak reference has been cleared, the screen is gone, so the user
                        // is logged out rather than sent on to verification.
                        final OTPView currentOtp = currentView.get();
                        if (currentOtp == null) {
                            plugIn.logOut();
                        } else {
                            navigator.getNavigator().showOtpVerification(methods, phoneMethods, maxAttemptsReached);
                        }
                    }
                });
            } else {
                ErrorDialogs.showLoginErrorFromJson(json);
            }
        }
    }

    /**
     * True only for the error_status text otp_max_request_attempts_reached, in any case.
     */
    private static boolean isMaxAttemptsReached(JsonObject json) {
        String error = JsonTool.getStringOrEmpty(json, "error_status");
        return "otp_max_request_attempts_reached".equalsIgnoreCase(error);
    }

    /**
     * The overlay is shown before logout, and the navigator reset is delayed by 100 ms on the UI
     * thread.
     */
    private void showRequestError() {
        plugIn.getView().showOverlayNow();
        plugIn.logOut();
        UiThreadUtil.postDelayed(new Runnable() {
            @Override
            public void run() {
                navigator.resetAndRefresh();
            }
        }, 100);
    }
}
