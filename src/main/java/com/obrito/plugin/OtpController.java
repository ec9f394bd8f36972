/*
 * Runs the first one-time-passcode step. It holds the phone and delivery options handed in by the
 * flow, builds an OTPView that lists them, and on Next sends an OTP request on a background
 * thread. A reply with success true moves the flow to verification with the chosen phone and
 * delivery method ids. A missing reply, or success false, goes to the flow's error screens. Only
 * the newest view is kept, weakly, and earlier views are detached. setDeliveryOptions has to run
 * before createOtpView, because the view is filled from whatever arrays are stored at that moment.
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

public final class OtpController implements ScreenFactory, OTPView.Control {
    private WeakReference<OTPView> view = new WeakReference<>(null);
    private final ApplyManager flow;
    private OtpPhoneAndDeliveryMethods.MethodOrOption[] deliveryMethods;
    private OtpPhoneAndDeliveryMethods.MethodOrOption[] phoneOptions;
    private String phoneId;
    private String deliveryMethodId;
    private ScriptManager plugIn;

    public OtpController(ApplyManager flow) {
        this.flow = flow;
        this.plugIn = ScriptManager.getInstance();
        // In the constructor no view exists yet, so the effect is to start with no stored options.
        resetView();
    }

    /**
     * Detaches the current view from this control and forgets the options. The weak reference
     * itself is kept, so getView can still return that view.
     */
    public void resetView() {
        synchronized (this) {
            OTPView currentView = view.get();
            if (currentView != null) {
                currentView.setControl(null);
            }
        }
        clearOptions();
    }

    public void setDeliveryOptions(OtpPhoneAndDeliveryMethods.MethodOrOption[] deliveryMethods, OtpPhoneAndDeliveryMethods.MethodOrOption[] phoneOptions) {
        this.deliveryMethods = deliveryMethods;
        this.phoneOptions = phoneOptions;
    }


    public synchronized OTPView createOtpView(Context ctx) {
        OTPView currentView = view.get();
        if (currentView != null) {
            currentView.setControl(null);
        }

        // dont use current view, create a new one
        final OTPView newView = new OTPView(ctx);
        view = new WeakReference<>(newView);
        newView.setControl(this);
        // The arrays are passed as they stand, so any null left by clearOptions reaches the view
        // unchanged.
        newView.addItems(this.deliveryMethods, this.phoneOptions);

        // Posted to the UI thread, so the styling and the hiding of the overlay happen later
        // rather than within this call.
        UiThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                newView.configureView("apply_otpcontact_pn_link_color", "apply_otpcontact_pn_text", "apply_otpphonenumberdisclaimer_label_text");
                plugIn.getView().hideOverlay();
            }
        });

        Analytics2.track("Apply", "OTP", "Step1");
        return newView;
    }

    private void clearOptions() {
        this.phoneOptions = null;
        this.deliveryMethods = null;
    }

    @Override
    public boolean hasToolbar() {
        return false;
    }

    @Override
    public void onClickCancelButton() {
        Analytics2.track("Apply", "OTP", "Step1", "Cancel");
        flow.restartApply();
    }

    @Override
    public void onClickPhoneNumberLink() {
        OTPView currentView = getView();
        ViewUtils.dial(currentView.getPhoneNumber());
    }

    @Override
    public View createView(Context context) {
        return createOtpView(context);
    }

    private synchronized OTPView getView() {
        return this.view.get();
    }

    @Override
    public void onClickNextButton() {
        Analytics2.track("Apply", "OTP", "Step1", "Next");
        submitOtp();
    }

    private void submitOtp() {
        OTPView currentView = getView();
        // The chosen ids are kept in fields because handleOtpResponse passes them to showOtpVerify
        // once the request returns.
        deliveryMethodId = currentView.getDeliveryMethodId();
        phoneId = currentView.getPhoneNumberId();
        final SypiRequest request = buildOtpRequest(deliveryMethodId, phoneId);
        // Progress starts on the calling thread, before the request is handed to the SDK's
        // executor for the network call.
        PlugInScreen.getCurrent().beginProgress();
        WelsavelSdk.execute(new Runnable() {
            @Override
            public void run() {
                handleOtpResponse(request);
            }
        });
    }

    /**
     * Static and stateless, so the same request can be built from two ids without a controller.
     */
    public static SypiRequest buildOtpRequest(String deliveryMethodId, String phoneId) {
        SypiRequest request = new SypiRequest("apply_otp_request");
        request.addElement("delivery_method_id", deliveryMethodId);
        request.addElement("phone_id", phoneId);
        request.setAttachAuth(false);
        return request;
    }

    private void handleOtpResponse(SypiRequest request) {
        // A network exception is printed and leaves response null, which is then handled like an
        // empty reply.
        JsonObject response = null;
        try {
            response = request.fetchResponse();
        } catch (SdkNetworkException e) {
            e.printStackTrace();
        }
        if (response == null) {
            flow.showGenericError();
            return;
        }
        // Progress ends only once a reply exists. success defaults to false, so a reply without
        // that key counts as a failure.
        PlugInScreen.getCurrent().endProgress();

        boolean success = JsonTool.getBoolean(response, "success", false);
        if (!success) {
            flow.showServerError(response);
        } else {
            flow.showOtpVerify(phoneId, deliveryMethodId);
        }
    }
}
