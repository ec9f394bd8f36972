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

/**
 * A controller for the OTP Phone selection view. Sits behind the Otp view and listens for state
 * changes to build network requests.
 */
public final class OtpPhoneStep implements ScreenFactory, OTPView.Control {

    private final ScriptManager flow;
    private final ApplyManager callbacks;

    /**
     * Starts empty so get() is safe before any view exists. Weak so a discarded view can be
     * collected while this controller lives on.
     */
    private WeakReference<OTPView> otpViewRef = new WeakReference<>(null);

    // the sets of options for OTP phone and delivery method
    private OtpPhoneAndDeliveryMethods.MethodOrOption[] deliveryMethods, phoneOptions;

    // the user's selection for phone and delivery method
    private String deliveryMethodId, phoneNumberId;

    @Override
    public View createView(Context context) {
        return createOtpView(context);
    }

    /**
     * Create a new instance of the step. A single controller should be used to handle the view
     * creation and request creation for a single phone/otp workflow.
     */
    public OtpPhoneStep(ScriptManager flow) {
        this.flow = flow;
        this.callbacks = flow.getApplyManager();
        ScriptManager.getInstance();
        reset();
    }

    /**
     * Detach the current view and clear the cached options.
     */
    public void reset() {
        // Holds the same monitor as createOtpView() so the reference is not swapped while the old
        // view is being detached.
        synchronized (this) {
            OTPView view = otpViewRef.get();
            if (view != null) {
                view.setControl(null);
            }
        }
        // Options are cleared here, so setOptions() must be called again before the next
        // createOtpView(). Otherwise the view is given null arrays.
        clearOptions();
    }

    /**
     * Cache the phone and delivery method options that were retrieved from a response.
     */
    public void setOptions(OtpPhoneAndDeliveryMethods.MethodOrOption[] phoneOptions,
                    OtpPhoneAndDeliveryMethods.MethodOrOption[] deliveryMethods) {
        this.phoneOptions = phoneOptions;
        this.deliveryMethods = deliveryMethods;
    }

    /**
     * Creates a view that will list the cached delivery methods and phone number options.
     */

    public synchronized OTPView createOtpView(Context context) {
        // Detach the previous view first so a stale view can no longer call back into this
        // controller.
        OTPView previous = otpViewRef.get();
        if (previous != null) {
            previous.setControl(null);
        }

        final OTPView otpView = new OTPView(context);
        otpViewRef = new WeakReference<>(otpView);
        otpView.setControl(this);
        otpView.addItems(this.phoneOptions, this.deliveryMethods);

        UiThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                otpView.configureView("apply_otpcontact_pn_link_color",
                                        "apply_otpcontact_pn_text",
                                        "apply_otpphonenumberdisclaimer_label_text");
            }
        });

        // track screen open
        Analytics2.track("Apply", "OTP", "Step1");

        return otpView;
    }

    private void clearOptions() {
        this.deliveryMethods = this.phoneOptions = null;
    }

    @Override
    public void onClickCancelButton() {
        // track button click
        Analytics2.track("Apply", "OTP", "Step1", "Cancel");
        // restart flow
        callbacks.restartApply();
    }

    @Override
    public void onClickPhoneNumberLink() {
        // Requires a view that is still reachable. If it has been collected, getOtpView() returns
        // null.
        ViewUtils.dial(getOtpView().getPhoneNumber());
    }

    @Override
    public void onClickNextButton() {

        // track button click
        Analytics2.track("Apply", "OTP", "Step1", "Next");

        sendOtpRequest();
    }

    private synchronized OTPView getOtpView() {
        return otpViewRef.get();
    }

    private void sendOtpRequest() {
        final OTPView view = getOtpView();
        // The chosen ids are kept on the controller before the request is built from them.
        deliveryMethodId = view.getDeliveryMethodId();
        phoneNumberId = view.getPhoneNumberId();
        final SypiRequest request = buildOtpRequest(deliveryMethodId, phoneNumberId);
        this.flow.getView().beginProgress(); // start loading
        // The fetch runs on the SDK executor, so handleOtpResponse() runs off the calling thread.
        WelsavelSdk.execute(new Runnable() {
            @Override
            public void run() {
                handleOtpResponse(request);
            }
        });
    }

    /**
     * Static so a request can be built without a controller instance. Both ids are sent as given,
     * including null.
     */
    static public SypiRequest buildOtpRequest(String deliveryMethodId, String phoneNumberId) {
        final SypiRequest request = new SypiRequest("apply_otp_request");
        request.addElement("delivery_method_id", deliveryMethodId);
        request.addElement("phone_id", phoneNumberId);
        request.setAttachAuth(false);
        return request;
    }

    private void handleOtpResponse(SypiRequest request) {
        JsonObject response = null;
        try {
            // A network exception leaves response null and ends in the generic error below.
            response = request.fetchResponse();
        } catch (SdkNetworkException e) {
            e.printStackTrace();
        }

        if (response == null) {
            callbacks.showGenericError();
            return;
        }

        this.flow.getView().endProgress(); // stop loading

        // check success
        if (JsonTool.getBoolean(response, "success", false)) {
            // open the OTP code verify page
            OtpCodeStep otpCodeStep = new OtpCodeStep(this.flow, deliveryMethodId, phoneNumberId);
            // Each success opens a fresh code step that resends to the chosen phone and method.
            this.flow.getView().navigateTo(FlowType.QUICK_SCREEN, otpCodeStep);
        } else {
            callbacks.showServerError(response);
        }

    }

    @Override
    public boolean hasToolbar() {
        return false;
    }
}
