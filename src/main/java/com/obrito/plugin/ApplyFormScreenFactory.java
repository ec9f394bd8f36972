package com.obrito.plugin;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.JsonObject;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.utility.JsonTool;
import com.welsavel.sdk.utility.UiThreadUtil;

import java.lang.ref.WeakReference;

/**
 * Builds the application form and submits it as an apply_quickscreen request. Success routes to
 * the next step; a failure with field errors goes back onto the form.
 */
public final class ApplyFormScreenFactory implements ApplyFormView.FormListener {

    private final ScriptManager plugIn;
    private final ApplyManager approvalData;
    private final ApplyHintView.ApplyHintProvider hintBox;
    private final TermsPage privacyScreen;

    private WeakReference<ApplyFormView> viewRef = new WeakReference<ApplyFormView>(null);
    /**
     * Form contents saved by onFormChanged. When set, a rebuilt view is refilled from them instead
     * of the server prefill.
     */
    private ApplyFormView.FormData prefilledForm = null;

    @Override
    public View createView(Context context) {
        return createApplyFormView(context);
    }

    public ApplyFormScreenFactory(ScriptManager plugIn) {
        this.plugIn = plugIn;
        approvalData = plugIn.getApplyManager();
        hintBox = new ApplyHintView.ApplyHintProvider();
        privacyScreen = new TermsPage(plugIn);
    }

    public synchronized ApplyFormView createApplyFormView(Context context) {
        ApplyFormView view = new ApplyFormView(context);
        ApplyFormView old = viewRef.get();
        if (old != null) {
            old.setListener(null);
        }
        viewRef = new WeakReference<ApplyFormView>(view);
        view.setListener(this);
        view.setStepNames(approvalData.getTabNames());
        view.populateForm();
        // applyPreFillData reads viewRef, so it must run after viewRef points at the new view.
        if (prefilledForm == null) {
            applyPreFillData();
        } else {
            view.fillFromFormData(prefilledForm);
        }
        // Runs after either fill path, so the identity fields end up locked either way.
        view.lockIdentityFields();
        return view;
    }

    @Override
    public void onFormChanged(ApplyFormView.FormData data) {
        // Until createApplyFormView runs again, viewRef yields null, so onContinueClick and the
        // error callback return without acting.
        prefilledForm = data;
        // clear out the cached view
        viewRef = new WeakReference<ApplyFormView>(null);
    }

    // fill the form with the prefill data
    public void applyPreFillData() {
        ApplyFormView view = viewRef.get();
        if (view == null) {
            return;
        }

        view.prefill(approvalData.getPrefillData());
    }

    @Override
    public void onBackClick() {
        PlugInConfig appConfig = PlugInConfig.getInstance();
        hintBox.setScript(appConfig.getString("apply_form_title_hint_box_title", "Title Hints"),
                "apply_form_title_hint_box_content");
        plugIn.getView().navigateTo(FlowType.QUICK_SCREEN, hintBox);
        new Analytics2.Section("Apply", "Hint Box", "form_title").send();
    }

    @Override
    public void onIncomeHintClick() {
        PlugInConfig appConfig = PlugInConfig.getInstance();
        hintBox.setScript(appConfig.getString("apply_annualincome_hint_box_title", "Income Hints"),
                "apply_annualincome_hint_box_content");
        plugIn.getView().navigateTo(FlowType.QUICK_SCREEN, hintBox);
        new Analytics2.Section("Apply", "Hint Box", "annualincome").send();
    }

    @Override
    public void onContinueClick() {
        ApplyFormView view = viewRef.get();
        if (view == null) {
            return;
        }

        final ApplyFormView.FormData data = view.collectData();
        if (data == null) {
            return;
        }

        String email = data.getEmailAddress();
        // An empty email is left as is. A mismatch is blanked rather than blocking submission.
        if (!TextUtils.isEmpty(email) && email.compareTo(data.confirmEmail) != 0) {
            // drop an email address that doesn't match its confirmation
            data.setEmailAddress("");
        }
        ViewUtils.hideKeyboardFromActivity(view);

        // In configured mode the request is never built or sent, and the flow moves straight to
        // e-bill enrollment.
        if (ScriptManager.isConfigured()){
            EbillEnrollStep ebillEnrollStep = new EbillEnrollStep(plugIn);
            plugIn.getView().navigateTo(FlowType.QUICK_SCREEN, ebillEnrollStep);
            return;
        }

        Analytics2.track("Apply", "Apply Form", "Continue");

        // construct the request object and submit it in a runnable
        final SypiRequest request = buildApplyRequest(data);

        // beginProgress runs on the calling thread before the submit work is handed off.
        PlugInScreen.getCurrent().beginProgress();
        WelsavelSdk.execute(new Runnable() {
            @Override
            public void run() {
                submitApplication(request);
            }
        });
    }

    private SypiRequest buildApplyRequest(ApplyFormView.FormData data) {
        SypiRequest request = new SypiRequest("apply_quickscreen");
        // Sent without auth attached.
        request.setAttachAuth(false);
        request.addElement("step", "0");
        request.addElement("first_name", data.getFirstName());
        request.addElement("last_name", data.getLastName());
        request.addElement("address1", data.getAddress1());
        request.addElement("address2", data.getAddress2());
        request.addElement("city", data.getCity());
        request.addElement("state", data.getState());
        request.addElement("zip", data.getZipCode());
        request.addElement("email", data.getEmailAddress());
        request.addElement("phone", data.getPrimaryPhone());
        // The primary phone is repeated as mobile_phone only when marked mobile. Otherwise that
        // field is absent.
        if (data.isMobilePhone()){
            request.addElement("mobile_phone", data.getPrimaryPhone());
        }
        request.addElement("customer_id", data.getCustomerId());
        request.addElement("rewards_number", data.getRewardsNumber());
        request.addElement("associate_id", data.associateId);
        request.addElement("annual_net_income", data.annualIncome);
        request.addElement("ssn_itin", data.ssn);
        request.addElement("dob", data.dateOfBirth);
        request.addElement("finder_file_number", approvalData.getPrefillData().getFinderFileNo());
        return request;
    }

    // building a http request + block is done on background (non-UI) thread
    private void submitApplication(SypiRequest request) {
        JsonObject json = null;
        // Any failure in fingerprinting or the fetch leaves json null and falls through to the
        // generic error.
        try {
            request.attachFingerprint();
            json = request.fetchResponse();
        } catch (Throwable t) {
            t.printStackTrace();
        }

        if (json == null) {
            approvalData.showGenericError();
            return;
        }

        // A missing success flag counts as failure.
        boolean success = JsonTool.getBoolean(json, "success", false);
        if (success) {
            // we're done here
            navigateAfterApply();
            return;
        }

        // without a field_errors map in the response, show a generic error
        final JsonObject fieldErrors = JsonTool.getJsonObject(json, "field_errors");
        if (fieldErrors == null) {
            approvalData.showGenericError();
            return;
        }

        // map server-side validation errors to the form on the UI thread
        UiThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                // The view may have been replaced or collected by the time this runs, and then the
                // errors are dropped.
                ApplyFormView view = viewRef.get();
                if (view == null) {
                    return;
                }

                view.setErrors(fieldErrors);
                PlugInScreen.getCurrent().hideOverlay();
            }
        });
    }

    public void navigateAfterApply() {
        PlugInConfig appConfig = PlugInConfig.getInstance();
        // E-bill takes precedence over card art. With both flags off, the flow goes to terms
        // review.
        if (appConfig.getBoolean("apply_feature_ebill_enabled", false)) {
            EbillEnrollStep ebillEnrollStep = new EbillEnrollStep(plugIn);
            plugIn.getView().navigateTo(FlowType.QUICK_SCREEN, ebillEnrollStep);
            PlugInScreen.getCurrent().hideOverlay();
            return;
        }
        else if (appConfig.getBoolean("apply_feature_card_art_selection_enabled", false)) {
            CardArtScreenFactory cardArtScreenFactory = new CardArtScreenFactory(plugIn);
            plugIn.getView().navigateTo(FlowType.QUICK_SCREEN, cardArtScreenFactory);
            PlugInScreen.getCurrent().hideOverlay();
            return;
        }
        TermsReviewStep termsReviewStep = new TermsReviewStep(plugIn);
        plugIn.getView().navigateTo(FlowType.QUICK_SCREEN, termsReviewStep);
    }

    @Override
    public void onIssuerLinkClick() {
        // Both privacy links share one TermsPage, so the key is set again on every click.
        privacyScreen.setHtmlKey(PlugInConfig.getInstance().getString("apply_form_syf_privacy_policy_url"));
        plugIn.getView().navigateTo(FlowType.QUICK_SCREEN, privacyScreen);
    }

    @Override
    public void onHostLinkClick() {
        privacyScreen.setHtmlKey(PlugInConfig.getInstance().getString("apply_form_host_privacy_policy_url"));
        plugIn.getView().navigateTo(FlowType.QUICK_SCREEN, privacyScreen);
    }

    @Override
    public boolean hasToolbar() {
        return true;
    }
}
