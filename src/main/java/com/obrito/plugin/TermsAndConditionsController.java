/*
 * Handles the review-terms step. It shows a view loading the terms and signature assets, opens the
 * full terms through a shared TermsLinkController, and on accept submits the first apply step. A
 * reply asking for OTP is parsed into the offered phone and delivery methods and handed to the
 * flow. Otherwise success leads to approval handling, and failure leads to status or error
 * handling. Only the latest view is kept, weakly, and the previous one is detached.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.network.SdkNetworkException;
import com.welsavel.sdk.utility.JsonTool;
import com.obrito.plugin.digitalcard.models.OtpPhoneAndDeliveryMethods;

import java.lang.ref.WeakReference;

public final class TermsAndConditionsController implements ReviewTermsView.TermsActionListener {
    private WeakReference<ReviewTermsView> currentView = new WeakReference<>(null);
    private final ApplyManager flow;
    private final TermsLinkController termsController;

    public TermsAndConditionsController(ApplyManager flow) {
        this.flow = flow;
        this.termsController = new TermsLinkController(flow);
    }

    @Override
    public View createView(Context ctx) {
        ReviewTermsView view = new ReviewTermsView(ctx);

        ReviewTermsView oldView = this.currentView.get();
        if (oldView != null) {
            oldView.setListener(null);
        }

        this.currentView = new WeakReference<>(view);
        view.setListener(this);
        view.applyStrings();

        view.setStepNames(flow.getTabNames());
        view.loadUrls(ScriptManager.getInstance().getAssetUrl("apply_terms_and_conditions"), ScriptManager.getInstance().getAssetUrl("apply_applicant_signature"));
        Analytics2.track("Apply", "Review Terms and Conditions");
        return view;
    }

    @Override
    public void onViewFullTerms() {
        this.termsController.setTitle(PlugInConfig.getInstance().getString("apply_reviewtc_title_text", "Terms & Conditions"));
        // This asset key differs from the one loaded in createView. Setting it also clears any
        // flow-terms mode left on the shared link controller.
        this.termsController.setTermsKey("apply_terms_and_conditions_no_applicant_signature");
        this.flow.addCallback(termsController);
    }

    @Override
    public void onAcceptTerms() {
        PlugInConfig config = PlugInConfig.getInstance();

        // The flow's stored choice wins. When none has been made, the apply_ebill_default config
        // value is used, false if absent. For example, a user who picked paper on the e-bill step
        // sends enroll_paperless false even when the default is true.
        boolean isEBill = this.flow.getInitialStep() == null
                ? config.getBoolean("apply_ebill_default", false)
                : this.flow.getInitialStep();
        String memberType;
        CardArtSelectView.CardArtItem selectedOffer = this.flow.getSelectedOffer();
        // With no offer selected, the configured default member type is sent, or an empty string
        // if it is not set.
        if (selectedOffer == null) {
            memberType = config.getString("apply_memberType_default", "");
        } else {
            memberType = selectedOffer.getLabel();
        }

        // When ScriptManager is configured, no request is sent. A fixed credit line of "5000" is
        // set and the decline flow is shown, and the accept analytics event is not tracked.
        if (ScriptManager.isConfigured()) {
            flow.setCreditLine("5000");
            flow.showDeclineFlow();
            return;
        }
        Analytics2.track("Apply", "Review Terms and Conditions", "Accept");
        final SypiRequest request = buildRequest(isEBill, memberType);
        PlugInScreen.getCurrent().beginProgress();
        // The network call runs through WelsavelSdk.execute instead of on the calling thread.
        WelsavelSdk.execute(new Runnable() {
            @Override
            public void run() {
                handleResponse(request);
            }
        });
    }

    private void handleResponse(SypiRequest request) {
        JsonObject response = null;
        try {
            // Both calls sit inside the try, so an SdkNetworkException from either is caught the
            // same way and leaves response null.
            request.attachFingerprint();
            response = request.fetchResponse();
        } catch (SdkNetworkException e) {
            e.printStackTrace();
        }
        if (response == null) {
            flow.showGenericError();
            return;
        }
        String nextStep = JsonTool.getString(response, "next_step", "");
        // next_step is checked before success, so an OTP demand is followed whatever success says.
        // The match ignores case.
        if ("otp_request".equalsIgnoreCase(nextStep)) {
            handleOtpRequired(response);
            return;
        }

        boolean success = JsonTool.getBoolean(response, "success", false);
        if (!success) {
            handleFailure(response);
            return;
        }

        flow.handleApprovalResponse(response);
    }

    private void handleFailure(JsonObject response) {
        // A true result means the flow has dealt with the status; the generic server error is
        // shown only when it returns false.
        if (flow.handleApplyStatus(response)) {
            return;
        }
        flow.showServerError(response);
    }

    public SypiRequest buildRequest(boolean isEBill, String memberType) {
        SypiRequest request = new SypiRequest("apply");
        request.addElement("step", "1");
        request.addElement("member_type", memberType);
        request.addElement("enroll_paperless", isEBill);
        request.setAttachAuth(false);
        return request;
    }

    private void handleOtpRequired(JsonObject response) {
        Gson gson = new Gson();
        // Both arrays must parse. If either key is missing, Gson returns null and the generic
        // error is shown instead of the OTP screen.
        OtpPhoneAndDeliveryMethods.MethodOrOption[] deliveryMethods = gson.fromJson(response.get("delivery_methods"), OtpPhoneAndDeliveryMethods.MethodOrOption[].class);
        OtpPhoneAndDeliveryMethods.MethodOrOption[] phoneOptions = gson.fromJson(response.get("phone_options"), OtpPhoneAndDeliveryMethods.MethodOrOption[].class);
        if (deliveryMethods == null || phoneOptions == null) {
            flow.showGenericError();
        } else {
            flow.showOtpMethods(phoneOptions, deliveryMethods);
            // The overlay is hidden only on the OTP path; the error path leaves it to
            // showGenericError.
            PlugInScreen.getCurrent().hideOverlay();
        }
    }

    @Override
    public boolean hasToolbar() {
        return true;
    }

}
