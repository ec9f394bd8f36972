/*
 * Builds the approval screen shown after an application is approved with a temporary pass, and
 * handles that screen's taps. The constructor takes the strings and the banner source from the
 * core object. buildView creates a fresh ApprovalView2 and detaches the previous view still held
 * by the weak reference. It then fills the new view from the host, the account info and the footer
 * provider, and registers this object as its listener. Each tap handler records an analytics event
 * and then dials the phone number, closes the flow, or adds a terms controller to the host.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.View;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

/**
 * View provider for Apply Approval Flow
 */
public class ApplyApprovalViewProvider implements ScreenFactory {

    /**
     * Label source: read by buildTitle and buildMessage, and bound to every view built.
     */
    private PlugInConfig strings;
    private BannerManager approvalService;
    /**
     * Held weakly so a discarded view can still be collected; it starts empty, so the first
     * buildView has no old view to detach.
     */
    private WeakReference<ApprovalView2> cachedView = new WeakReference<>(null);

    private final ApplyManager host;
    private final ResetAccountInfo dataSource;
    private final BarcodeData footerProvider;

    @Override
    public View createView(Context context) {
        // Each call produces a new view rather than reusing the cached one.
        return buildView(context);
    }

    public ApplyApprovalViewProvider(ScriptManager core, ApplyManager host,
            ResetAccountInfo info, BarcodeData provider) {
        this.strings = core.getConfig();
        this.approvalService = core.getBannerManager();
        this.host = host;
        this.dataSource = info;
        this.footerProvider = provider;
    }

    public ApprovalView2 buildView(Context context) {

        ApprovalView2 view = new ApprovalView2(context);
        ApprovalView2 oldView = cachedView.get();
        // Clearing the old view's listener stops an earlier view that is still alive from routing
        // taps to this provider once it has been replaced.
        if (oldView != null) {
            oldView.setListener(null);
        }
        cachedView = new WeakReference<>(view);

        view.bindStrings(strings);
        view.setListener(this);
        view.setSteps(host.getTabNames());
        // The risk-based pricing link is shown only when the host has approval data and the config
        // flag is on; if either is false it stays hidden.
        boolean showRbpLink = host.hasApprovalData()
                && PlugInConfig.getInstance().getBoolean("apply_rbp_enabled");

        view.setApprovalHeader(buildTitle(), buildMessage(), buildApprovalConfig(),
                host.getCsPhoneNumber());
        view.setTempPassDetails(dataSource, showRbpLink);
        view.setFpdDetails(footerProvider);
        return view;
    }
    
    private String buildTitle() {
        // String.replace swaps every literal occurrence of each token, so a template like "Welcome
        // first_name" with a first name of Ana becomes "Welcome Ana".
        return strings.getString("apply_approval_temp_pass_title_label_text")
                .replace("first_name", host.getFirstName())
                .replace("last_name", host.getLastName());
    }

    private String buildMessage() {
        return strings.getString("apply_approval_temp_pass_label_text")
                .replace("product_name", host.getProductName());
    }

    @Nullable
    private PromoBanner buildApprovalConfig() {
        // The banner is looked up by the fixed key and the host's product type, and may be null
        // when none matches.
        return approvalService.getBanner("apply_approval",
                        host.getProductType());
    }

    // =============================================================================================
    // UI callbacks
    // =============================================================================================

    public void callPhoneNumber() {
        Analytics2.track("Apply", "Approval", "Temp Pass", "Phone Number");
        ViewUtils.dial(host.getCsPhoneNumber());
    }

    public void onCloseClick() {
        Analytics2.track("Apply", "Approval", "Temp Pass", "Close");
        // Logs out before sending the close event, which reports a conditional approval or a full
        // approval depending on the host's state.
        host.logout();
        ApplyManager.notifyCloseEvent(host.isConditionalApproval() ?
                SypiApprovalData.ApplyDecision.APPROVAL_CONDITIONAL
                : SypiApprovalData.ApplyDecision.APPROVAL_SUCCESS);
    }

    public void onViewTermsClick() {
        TermsLinkController controller = new TermsLinkController(host);
        // This controller is keyed by the host's code, while the risk-based pricing handler below
        // uses enableFlowTerms instead of a key.
        controller.setTermsKey(host.getMmcCode());
        // The second argument is the fallback title passed to the config lookup.
        controller.setTitle(PlugInConfig.getInstance()
                .getString("apply_approval_download_terms_button_text",
                        "Download Terms & Conditions"));
        host.addCallback(controller);
        Analytics2.track("Apply", "Approval", "Temp Pass", "View Terms & Conditions");
    }

    public void onViewRiskBasedPricingClick() {
        TermsLinkController controller = new TermsLinkController(host);
        controller.enableFlowTerms();
        controller.setTitle(PlugInConfig.getInstance()
                .getString("temp_pass_rbp_link_text", "Risk-Based Pricing Notice"));
        host.addCallback(controller);
        Analytics2.track("Apply", "Approval", "Temp Pass", "View Risk Based Pricing");
    }

    @Override
    public boolean hasToolbar() {
        // Tells the caller that this screen is shown with a toolbar.
        return true;
    }
}
