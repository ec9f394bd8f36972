package com.obrito.plugin;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Part of the apply flow screen approval model. Display either the conditional or final approval results.
 */
public final class ApprovalScreen implements ApprovalView.ApprovalListener {
    /**
     * A weak reference, so this screen does not keep a discarded view alive.
     */
    private WeakReference<ApprovalView> viewRef = new WeakReference<>(null);
    private final ApplyManager controller;
    private final TermsLinkController linkModel;

    @Override
    public View createView(Context context) {
        return buildView(context);
    }

    public ApprovalScreen(ApplyManager listener) {
        this.controller = listener;
        this.linkModel = new TermsLinkController(controller);
    }

    /**
     * The previous view loses its listener, so only the newest view can call back into this
     * screen.
     */
    public synchronized ApprovalView buildView(final Context context) {
        final ApprovalView view = new ApprovalView(context);
        final ApprovalView oldView = viewRef.get();
        if (oldView != null) {
            oldView.setListener(null);
        }
        viewRef = new WeakReference<>(view);
        view.setListener(this);
        view.bindContent();

        view.setRbpVisible(controller.hasApprovalData());
        view.setStepNames(controller.getTabNames());
        view.setCardArt(controller.getProductType());
        view.setApprovalTitle(controller.getProductName());
        view.setPhoneNumber(controller.getCsPhoneNumber());

        // Conditional approval shows no credit line. Without a permanent line, the credit line is
        // shown alone. Otherwise the same credit line is shown as the temporary one, beside the
        // permanent line.
        if (controller.isConditionalApproval()) {
            view.showConditionalApproval();
        } else if (TextUtils.isEmpty(controller.getPermanentCreditLine())) {
            view.setCreditLine(controller.getCreditLine());
        } else {
            view.setTemporaryCreditLine(controller.getCreditLine());
            view.setPermanentCreditLine(controller.getPermanentCreditLine());
        }
        return view;
    }

    @Override
    public void onRbpDownload() {
        Analytics2.track("Apply", "Approval", "RBP Document");
        // The RBP document uses the flow terms. The terms download instead sets a terms key from
        // the MMC code.
        linkModel.enableFlowTerms();
        linkModel.setTitle(PlugInConfig.getInstance().getString("apply_approval_rbp_download_button_text", "Risk-Based Pricing"));
        controller.addCallback(linkModel);
    }

    @Override
    public void onTermsDownload() {
        Analytics2.track("Apply", "Approval", "Terms & Conditions Document");
        linkModel.setTermsKey(controller.getMmcCode());
        linkModel.setTitle(PlugInConfig.getInstance().getString("apply_approval_download_terms_button_text", "Download Terms & Conditions"));
        controller.addCallback(linkModel);
    }

    @Override
    public void onCloseLink() {
        Analytics2.track("Apply", "Approval", "Close");
        // Logs out before the close is reported. The decision sent follows the
        // conditional-approval flag.
        controller.logout();
        ApplyManager.notifyCloseEvent(controller.isConditionalApproval() ? SypiApprovalData.ApplyDecision.APPROVAL_CONDITIONAL
                : SypiApprovalData.ApplyDecision.APPROVAL_SUCCESS);
    }

    @Override
    public void onHostLinkClick() {
        ViewUtils.dial(controller.getCsPhoneNumber());
    }

    @Override
    public boolean hasToolbar() {
        return true;
    }
}
