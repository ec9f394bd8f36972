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

/**
 * Contains all logic for the review terms and conditions step of apply.
 */
public final class TermsReviewStep implements ReviewTermsView.TermsActionListener {

    private final ScriptManager flow;
    private final ApplyManager callbacks;
    private final TermsPage termsScreen;

    /**
     * Starts empty so get() is safe before createView() has run. Weak so the view is not held
     * after it is discarded.
     */
    private WeakReference<ReviewTermsView> termsViewRef = new WeakReference<>(null);

    /**
     * Create controller of view. This is good to use with single use views.
     */
    public TermsReviewStep(ScriptManager flow) {
        this.flow = flow;
        this.callbacks = flow.getApplyManager();

        // Create the view to show when the view TC button is clicked
        this.termsScreen = new TermsPage(this.flow);
    }

    /**
     * Create and load a view for reviewing the apply terms and conditions.
     */
    @Override
    public View createView(Context context) {
        // create view
        final ReviewTermsView reviewTermsView = new ReviewTermsView(context);
        // Detach the previous view so only the newest one reports actions here.
        ReviewTermsView previousView = termsViewRef.get();
        if (previousView != null) {
            previousView.setListener(null);
        }
        termsViewRef = new WeakReference<>(reviewTermsView);
        // set listener
        reviewTermsView.setListener(this);
        // apply custom strings
        reviewTermsView.applyStrings();
        // set steps
        reviewTermsView.setStepNames(callbacks.getTabNames());
        // load and display content
        reviewTermsView.loadUrls(
                ScriptManager.getInstance().getAssetUrl("quickscreen_terms_html"),
                ScriptManager.getInstance().getAssetUrl("apply_applicant_signature"));

        // track screen open
        Analytics2.track("Apply", "Review Terms and Conditions");

        return reviewTermsView;
    }

    /**
     * Implementation of {@link ReviewTermsView.TermsActionListener}
     */
    @Override
    public void onViewFullTerms() {
        // Set the terms screen properties
        termsScreen.setTitle(PlugInConfig.getInstance().getString("apply_reviewtc_title_text",
                "Terms & Conditions"));
        // setHtmlKey() also turns direct content off, so this screen always loads the asset URL.
        termsScreen.setHtmlKey("apply_terms_and_conditions_no_applicant_signature");
        // open the screen
        flow.getView().navigateTo(FlowType.QUICK_SCREEN, termsScreen);
    }

    /**
     * Implementation of {@link ReviewTermsView.TermsActionListener}
     */
    @Override
    public void onAcceptTerms() {

        final PlugInConfig config = PlugInConfig.getInstance();
        // use the saved e-bill choice, or the configured default if not set
        boolean bill = callbacks.getInitialStep() != null
                ? callbacks.getInitialStep()
                : config.getBoolean("apply_ebill_default", false);

        CardArtSelectView.CardArtItem cardArtItem = callbacks.getSelectedOffer();
        // With no selected offer, the member type falls back to config, which defaults to an empty
        // string.
        String memberType = cardArtItem == null
                ? config.getString("apply_memberType_default", "")
                : cardArtItem.getLabel();

        // When ScriptManager.isConfigured() is true, no request is sent. A fixed credit line of
        // "5000" is set, the approval screen opens, and the accept click is not tracked.
        if (ScriptManager.isConfigured()){
            callbacks.setCreditLine("5000");
            ApprovalScreenFactory approvalScreen = new ApprovalScreenFactory(this.flow);
            flow.getView().navigateTo(FlowType.QUICK_SCREEN, approvalScreen);
            return;
        }

        // track button click
        Analytics2.track("Apply", "Review Terms and Conditions", "Accept");

        // create the request, send it, and handle the response
        final SypiRequest request = buildTermsRequest(bill, memberType);
        flow.getView().beginProgress(); // start loading
        WelsavelSdk.execute(new Runnable() {
            @Override
            public void run() {
                handleTermsResponse(request);
            }
        });
    }

    private void handleTermsResponse(SypiRequest request) {
        JsonObject response = null;
        try {
            // The fingerprint is attached on the worker thread, just before the fetch.
            request.attachFingerprint();
            response = request.fetchResponse();
        } catch (SdkNetworkException e) {
            e.printStackTrace();
        }

        if (response == null) {
            callbacks.showGenericError();
            return;
        }
        // check response info
        String nextStep = JsonTool.getString(response, "next_step", "");
        // "otp_request" is checked before "success", so an OTP challenge wins whatever "success"
        // holds. Case is ignored.
        if ("otp_request".equalsIgnoreCase(nextStep)) {
            openOtpStep(response);
        } else if (!JsonTool.getBoolean(response, "success", false)) {
            handleTermsError(response);
        } else {
            callbacks.processApproval(response, true);
        }
    }

    private void handleTermsError(JsonObject response) {
        // check for approved account
        if (callbacks.handleApplyStatus(response)) {
            return;
        }
        // show server error
        callbacks.showServerError(response);
    }

    public SypiRequest buildTermsRequest(boolean bill, String memberType) {
        SypiRequest request = new SypiRequest("apply_quickscreen");
        request.addElement("step", "1");
        request.addElement("member_type", memberType);
        // Sent as a boolean. Step is always "1" for this request.
        request.addElement("enroll_paperless", bill);
        request.setAttachAuth(false);
        return request;
    }

    private void openOtpStep(JsonObject responseJSON) {
        Gson gson = new Gson();
        // Gson yields null when a field is absent or JSON null. Either one missing aborts; empty
        // arrays pass.
        final OtpPhoneAndDeliveryMethods.MethodOrOption[] deliveryMethods = gson.fromJson(
                responseJSON.get("delivery_methods"), OtpPhoneAndDeliveryMethods.MethodOrOption[].class);
        OtpPhoneAndDeliveryMethods.MethodOrOption[] phoneOptions = gson.fromJson(
                responseJSON.get("phone_options"), OtpPhoneAndDeliveryMethods.MethodOrOption[].class);
        if(deliveryMethods == null || phoneOptions == null){
            callbacks.showGenericError();
            return;
        }
        // open the phone selection page
        OtpPhoneStep otpStep = new OtpPhoneStep(this.flow);
        otpStep.setOptions(phoneOptions, deliveryMethods);
        // Loading is stopped only after the next screen has been opened.
        flow.getView().navigateTo(FlowType.QUICK_SCREEN, otpStep);
        // stop loading
        flow.getView().endProgress();
    }

    @Override
    public boolean hasToolbar() {
        return true;
    }
}
