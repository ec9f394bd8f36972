package com.obrito.plugin;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Builds the approval screen and receives its callbacks. Only the most recently created view keeps
 * this factory as its listener.
 */
public final class ApprovalScreenFactory implements ApprovalView.ApprovalListener {

    private final ScriptManager plugIn;
    private final ApplyManager approvalData;
    private final TermsPage documentScreen;
    /**
     * Weak, so the factory does not keep a discarded view alive. It starts empty until the first
     * view is built.
     */
    private WeakReference<ApprovalView> viewRef = new WeakReference<ApprovalView>(null);

    @Override
    public View createView(Context context) {
        return createApprovalView(context);
    }

    public ApprovalScreenFactory(ScriptManager plugIn) {
        this.plugIn = plugIn;
        approvalData = plugIn.getApplyManager();
        documentScreen = new TermsPage(plugIn);
    }

    public synchronized ApprovalView createApprovalView(Context context) {
        ApprovalView view = new ApprovalView(context);
        ApprovalView old = viewRef.get();
        // Detaching the previous view stops its buttons from still driving this flow after it has
        // been replaced.
        if (old != null) {
            old.setListener(null);
        }
        viewRef = new WeakReference<ApprovalView>(view);
        view.setListener(this);
        view.bindContent();
        view.setRbpVisible(approvalData.hasApprovalData());
        view.setStepNames(approvalData.getTabNames());
        view.setCardArt(approvalData.getProductType());
        view.setApprovalTitle(approvalData.getProductName());
        view.setPhoneNumber(approvalData.getCsPhoneNumber());
        // Branch for conditional/approved flow
        if (approvalData.isConditionalApproval()) {
            view.showConditionalApproval();
        } else{
            // An empty permanent line means a single credit line. Otherwise the credit line is
            // shown as temporary beside the permanent one. A conditional approval shows neither.
            if (TextUtils.isEmpty(approvalData.getPermanentCreditLine())) {
                view.setCreditLine(approvalData.getCreditLine());
            } else {
                view.setTemporaryCreditLine(approvalData.getCreditLine());
                view.setPermanentCreditLine(approvalData.getPermanentCreditLine());
            }
        }
        return view;
    }

    @Override
    public void onRbpDownload() {
        Analytics2.track("Apply", "Approval", "RBP Document");
        // Both document buttons reuse one TermsPage, so each handler sets the title again before
        // navigating.
        documentScreen.enableDirectContent();
        documentScreen.setTitle(PlugInConfig.getInstance().getString("apply_approval_rbp_download_button_text", "Risk-Based Pricing"));
        plugIn.getView().navigateTo(FlowType.QUICK_SCREEN, documentScreen);
    }

    @Override
    public void onTermsDownload() {
        Analytics2.track("Apply", "Approval", "Terms & Conditions Document");
        documentScreen.setHtmlKey(approvalData.getMmcCode());
        documentScreen.setTitle(PlugInConfig.getInstance().getString("apply_approval_download_terms_button_text", "Download Terms & Conditions"));
        plugIn.getView().navigateTo(FlowType.QUICK_SCREEN, documentScreen);
    }

    @Override
    public void onCloseLink() {
        Analytics2.track("Apply", "Approval", "Close");
        // Logs out before the close event is sent.
        approvalData.logout();
        // Branch for conditional/approved flow
        ApplyManager.notifyCloseEvent(approvalData.isConditionalApproval() ? SypiApprovalData.ApplyDecision.APPROVAL_CONDITIONAL : SypiApprovalData.ApplyDecision.QUICK_SCREEN_SUCCESS);
    }

    @Override
    public void onHostLinkClick() {
        ViewUtils.dial(approvalData.getCsPhoneNumber());
    }

    @Override
    public boolean hasToolbar() {
        // Back navigation is turned off on this screen.
        return false;
    }
}
