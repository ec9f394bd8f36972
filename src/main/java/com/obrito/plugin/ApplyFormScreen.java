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
 * <p>The screen for handling the application form model. This screen displays a form that gathers data from the user.
 * The screen then sends the data to the API.</p>
 */
public final class ApplyFormScreen implements ApplyFormView.FormListener {
    private WeakReference<ApplyFormView> viewRef = new WeakReference<>(null);
    private ApplyFormView.FormData formData = null;
    private final ApplyManager controller;
    private final ApplyHintView.ApplyHintProvider hintBox;
    private final TermsLinkController linkModel;

    public ApplyFormScreen(ApplyManager controller) {
        this.controller = controller;
        this.hintBox = new ApplyHintView.ApplyHintProvider();
        this.linkModel = new TermsLinkController(controller);
    }

    @Override
    public View createView(Context context) {
        return buildView(context);
    }

    /**
     * Restores saved form data when present, and otherwise pre-fills from core data.
     */
    public synchronized ApplyFormView buildView(final Context context) {
        final ApplyFormView view = new ApplyFormView(context);
        final ApplyFormView oldView = viewRef.get();
        if (oldView != null) {
            oldView.setListener(null);
        }
        // viewRef must point at the new view before refillForm runs, or the pre-fill would skip
        // this view.
        viewRef = new WeakReference<>(view);
        view.setListener(this);
        view.setStepNames(controller.getTabNames());
        view.populateForm();
        if (formData == null) {
            refillForm();
        } else {
            view.fillFromFormData(formData);
        }

        final ApplyPreFillData prefill = ScriptManager.getInstance().getPreFillData();
        Analytics2.Section section = new Analytics2.Section("Apply", "Apply Form");
        // Records "true" or "false" for whether pre-fill data existed when the form was built.
        section.addProperty("applyPrefilled", Boolean.toString(prefill != null));
        section.send();
        return view;
    }

    @Override
    public void onFormChanged(ApplyFormView.FormData data) {
        // Saves the data and drops the view, so the next buildView restores from it. Until a
        // rebuild, onContinueClick does nothing.
        this.formData = data;
        viewRef = new WeakReference<>(null);
    }

    public void refillForm() {
        // The saved data is discarded even when no view is attached.
        formData = null;
        final ApplyFormView view = viewRef.get();
        if (view == null) {
            return;
        }
        final ApplyPreFillData prefill = ScriptManager.getInstance().getPreFillData();
        view.prefill(prefill);
    }

    @Override
    public void onBackClick() {
        final PlugInConfig config = PlugInConfig.getInstance();

        hintBox.setScript(config.getString("apply_form_title_hint_box_title", "Title Hints"),
                "apply_form_title_hint_box_content");

        controller.addCallback(hintBox);
        new Analytics2.Section("Apply", "Hint Box", "form_title").send();
    }

    @Override
    public void onIncomeHintClick() {
        final PlugInConfig config = PlugInConfig.getInstance();
        hintBox.setScript(config.getString("apply_annualincome_hint_box_title", "Income Hints"),
                "apply_annualincome_hint_box_content");
        controller.addCallback(hintBox);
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

        // Clear the email when it doesn't match the confirmation
        String email = data.getEmailAddress();
        // The comparison is case-sensitive. A mismatch sends an empty email instead of stopping
        // the submission.
        if (!TextUtils.isEmpty(email) && email.compareTo(data.confirmEmail) != 0) {
            data.setEmailAddress("");
        }

        ViewUtils.hideKeyboardFromActivity(view);

        // When configured, no request or tracking is sent and the flow goes straight to options.
        if (ScriptManager.isConfigured()) {
            controller.showOptionsFlow();
            return;
        }

        Analytics2.track("Apply", "Apply Form", "Continue");
        final SypiRequest request = buildApplyRequest(data);

        PlugInScreen.getCurrent().beginProgress();
        // The request is built on the calling thread but sent on the SDK executor, because
        // fetchResponse blocks until the reply arrives.
        WelsavelSdk.execute(new Runnable() {
            @Override
            public void run() {
                sendApplyRequest(request);
            }
        });
    }

    private SypiRequest buildApplyRequest(ApplyFormView.FormData data) {
        final SypiRequest request = new SypiRequest("apply");
        // Apply requests never carry fs_auth.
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
        // mobile_phone repeats the primary phone, and only when that phone is marked as mobile.
        if (data.isMobilePhone()) {
            request.addElement("mobile_phone", data.getPrimaryPhone());
        }
        request.addElement("customer_id", data.getCustomerId());
        request.addElement("rewards_number", data.getRewardsNumber());
        request.addElement("associate_id", data.associateId);
        request.addElement("annual_net_income", data.annualIncome);
        request.addElement("ssn_itin", data.ssn);
        request.addElement("dob", data.dateOfBirth);
        return request;
    }

    private void sendApplyRequest(final SypiRequest request) {
        JsonObject response = null;
        try {
            // Runs on the executor thread, so the fingerprint is added at once rather than
            // deferred.
            request.attachFingerprint();
            // Calls fetchResponse directly, so no callback fires. Any Throwable leaves response
            // null and shows the generic error.
            response = request.fetchResponse();
        } catch (Throwable t) {
            t.printStackTrace();
        }

        if (response == null) {
            controller.showGenericError();
            return;
        }
        final boolean success = JsonTool.getBoolean(response, "success", false);
        if (success) {
            navigateNext();
            return;
        }
        final JsonObject fieldErrors = JsonTool.getJsonObject(response, "field_errors");
        if (fieldErrors == null) {
            controller.showGenericError();
            return;
        }

        // Field errors are applied on the UI thread. They are dropped if the view has gone by
        // then.
        UiThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                final ApplyFormView view = viewRef.get();
                if (view == null) {
                    return;
                }
                view.setErrors(fieldErrors);
                PlugInScreen.getCurrent().hideOverlay();
            }
        });
    }

    public void navigateNext() {
        final PlugInConfig config = PlugInConfig.getInstance();
        // ebill is checked first, so with both flags on, the card art step is skipped. The results
        // branch leaves any error shown.
        if (config.getBoolean("apply_feature_ebill_enabled", false)) {
            controller.showOptionsFlow();
            PlugInScreen.getCurrent().hideOverlay();
        } else if (config.getBoolean("apply_feature_card_art_selection_enabled", false)) {
            controller.showSummaryFlow();
            PlugInScreen.getCurrent().hideOverlay();
        } else {
            controller.showResultsFlow();
        }
    }

    public void clearPrefill() {
        // Only discards the saved data. The current view keeps what it shows.
        formData = null;
    }

    @Override
    public void onIssuerLinkClick() {
        final PlugInConfig config = PlugInConfig.getInstance();
        linkModel.setTermsKey(config.getString("apply_form_syf_privacy_policy_url"));
        controller.addCallback(linkModel);
    }

    @Override
    public void onHostLinkClick() {
        final PlugInConfig config = PlugInConfig.getInstance();
        linkModel.setTermsKey(config.getString("apply_form_host_privacy_policy_url"));
        controller.addCallback(linkModel);
    }

    @Override
    public boolean hasToolbar() {
        return true;
    }
}
