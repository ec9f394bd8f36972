/*
 * Drives the OTP-request step of the user ID lookup. It builds an OtpRequestView filled with the
 * delivery and phone options, and on Next sends a lookup_userid_otp_request with the chosen IDs
 * through WelsavelSdk.execute. If the reply succeeds with next_step otp_verification, the flow
 * moves to the code-entry step with the same options. setOptions must run before buildView,
 * because buildView passes the stored arrays straight to addItems. The view is held weakly and
 * looked up again on each click.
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

public class LookupOtpPresenter implements ScreenFactory, OTPView.Control {

    private WeakReference<OtpRequestView> viewRef = new WeakReference<>(null);
    private final UserIdLookupController flow;
    private OtpPhoneAndDeliveryMethods.MethodOrOption[] phoneOptions;
    private OtpPhoneAndDeliveryMethods.MethodOrOption[] deliveryOptions;

    public LookupOtpPresenter(UserIdLookupController flow) {
        this.flow = flow;
    }

    @Override
    public View createView(Context context) {
        return buildView(context);
    }

    public void setOptions(OtpPhoneAndDeliveryMethods.MethodOrOption[] deliveryOptions, OtpPhoneAndDeliveryMethods.MethodOrOption[] phoneOptions) {
        this.deliveryOptions = deliveryOptions;
        this.phoneOptions = phoneOptions;
    }

    public OtpRequestView buildView(Context context) {
        final OtpRequestView previousView = viewRef.get();
        if (previousView != null) previousView.setControl(null);

        final OtpRequestView view = new OtpRequestView(context);
        viewRef = new WeakReference<>(view);
        view.setControl(this);
        view.setProgressSteps(flow.getSteps());
        view.addItems(deliveryOptions, phoneOptions);

        // configureView is deferred through UiThreadUtil.post, so it has not yet run when callers
        // receive the view.
        UiThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                view.configureView(null,
                        "lookup_userid_verify_otp_fraud_phone_number",
                        "lookup_userid_verify_otp_fraud_link_text");
            }
        });

        return(view);
    }

    @Override
    public void onClickPhoneNumberLink() {
        // currentView() returns null before buildView has run or after the view has been
        // garbage-collected.
        ViewUtils.dial(currentView().getPhoneNumber());
    }

    @Override
    public void onClickCancelButton() {
        Analytics2.track("Lookup User ID", flow.getAccountType(), "OTP", "Step1", "Cancel");
        flow.closeFlow();
    }

    @Override
    public void onClickNextButton() {
        Analytics2.track("Lookup User ID", flow.getAccountType(), "OTP", "Step1", "Next");
        submitOtpRequest();
    }

    private void submitOtpRequest() {
        OtpRequestView view = currentView();

        String selectedMethodId = view.getDeliveryMethodId();
        String selectedPhoneNumberId = view.getPhoneNumberId();

        // The request is built on the calling thread from the view's current selections; only the
        // fetch and reply handling run in the executed task.
        final SypiRequest request = buildOtpRequest(selectedMethodId, selectedPhoneNumberId);
        PlugInScreen.getCurrent().beginProgress();
        WelsavelSdk.execute(new Runnable() {
            public void run() {
                handleResponse(request);
            }
        });
    }

    public  static SypiRequest buildOtpRequest(String selectedMethodId, String selectedPhoneNumberId) {
        SypiRequest request = new SypiRequest("lookup_userid_otp_request");

        request.addElement("delivery_mode", selectedMethodId);
        request.addElement("phone_number", selectedPhoneNumberId);

        request.setAttachAuth(true);
        return(request);
    }

    /**
     * A null reply, whether from a caught SdkNetworkException or from fetchResponse itself, goes
     * to showGenericError and returns without calling endProgress. Otherwise progress ends before
     * the success flag is checked, and a missing or false flag goes to handleEligibilityError.
     */
    private void handleResponse(SypiRequest request) {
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
        PlugInScreen.getCurrent().endProgress();
        String success = "success";

        if (!JsonTool.getBoolean(response, success, false)) {
            flow.handleEligibilityError(response);
        } else {
            handleNextStep(response);
        }
    }

    /**
     * isNewCode is true when error_status equals otp_max_request_attempts_reached, ignoring case,
     * and is passed on with the options. next_step must equal otp_verification exactly; any other
     * step only hides the overlay.
     */
    private void handleNextStep(JsonObject response) {
        PlugInScreen.getCurrent().hideOverlay();
        String otpVerification = "otp_verification";
        String step = JsonTool.getStringOrEmpty(response, "next_step");
        String currentError = "otp_max_request_attempts_reached";
        String error = JsonTool.getStringOrEmpty(response, "error_status");
        boolean isNewCode = error.equalsIgnoreCase(currentError);

        if (step.equals(otpVerification)) {
            flow.showOtpCodeStep(deliveryOptions, phoneOptions, isNewCode);
        }
    }

    /**
     * Synchronized on this presenter; returns the latest view or null.
     */
    private synchronized OtpRequestView currentView() {
        return viewRef.get();
    }

    @Override
    public boolean hasToolbar() {
        return false;
    }

}
