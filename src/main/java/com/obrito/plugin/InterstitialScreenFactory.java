package com.obrito.plugin;

import android.content.Context;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Drives the pre-approved offer screen and also listens on DialogEventBus for the answer to the
 * not-me dialog.
 */
public final class InterstitialScreenFactory implements ScreenFactory, DialogEventBus.DialogEventListener {

    private final ScriptManager plugIn;
    private final ApplyManager approvalData;
    private final TermsLinkController termsDocumentScreen;

    private WeakReference<QuickScreenInterstitialView> viewRef = new WeakReference<QuickScreenInterstitialView>(null);

    public InterstitialScreenFactory(ScriptManager plugIn) {
        this.plugIn = plugIn;
        approvalData = plugIn.getApplyManager();
        // Registered at construction, so every dialog result posted to the bus reaches this
        // instance.
        DialogEventBus.addListener(this);
        termsDocumentScreen = new TermsLinkController(approvalData);
    }

    @Override
    public View createView(Context context) {
        // Detaching the old view before building the new one keeps clicks from a replaced view
        // away from this factory.
        QuickScreenInterstitialView old = viewRef.get();
        if (old != null) {
            old.setListener(null);
        }
        QuickScreenInterstitialView view = new QuickScreenInterstitialView(context);
        viewRef = new WeakReference<QuickScreenInterstitialView>(view);
        view.setListener(InterstitialScreenFactory.this);
        view.bindContent(plugIn);
        ApplyPreFillData prefill = approvalData.getPrefillData();
        view.loadCardImage(plugIn, productTypeCode(prefill));
        view.bindOfferDetails(plugIn, prefill);
        return view;
    }

    private String productTypeCode(ApplyPreFillData prefill) {
        // Matches "099" ignoring case. Any other code, including null, yields "dc".
        return "099".equalsIgnoreCase(prefill.getProductCode()) ? "plcc" : "dc";
    }

    public void showTerms() {
        Analytics2.track("Apply", "Interstitial", "Terms & Conditions");

        termsDocumentScreen.setTitle(PlugInConfig.getInstance().getString("apply_terms_conditions_link_text", "Terms & Conditions"));
        termsDocumentScreen.setTermsKey("quickscreen_terms_html");
        plugIn.getView().navigateTo(FlowType.QUICK_SCREEN, termsDocumentScreen);
    }

    void openApplyForm() {
        ApplyFormScreenFactory applyFormScreenFactory = new ApplyFormScreenFactory(plugIn);
        plugIn.getView().navigateTo(FlowType.QUICK_SCREEN, applyFormScreenFactory);
    }

    void declineApplication() {
        new NavigationOperations.Builder().addPopToRoot(FlowType.QUICK_SCREEN).execute(plugIn);
        ApplyManager.notifyCloseEvent(SypiApprovalData.ApplyDecision.QUICK_SCREEN_DECLINE);
    }

    public void showNotMeDialog() {
        PlugInConfig config = plugIn.getConfig();
        ErrorDialogs.showDialog(
                config.getString("quickscreen_interstitial_notme_alert_text"),
                config.getString("quickscreen_interstitial_notme_alert_cancel_button"),
                config.getString("quickscreen_interstitial_notme_alert_continue_button")
        );

        // The close event is sent right after the dialog is shown, without waiting for the user's
        // choice.
        ApplyManager.notifyCloseEvent(SypiApprovalData.ApplyDecision.QUICK_SCREEN_NOT_ME);
    }

    @Override
    public void onEvent(Object sender, Object[] data) {
        // ensure that we're only listening for dialog results
        if (!(sender instanceof DialogEventBus.DialogResult)) {
            return;
        }

        DialogEventBus.DialogResult result = (DialogEventBus.DialogResult) sender;
        switch (result) {
            // Cancel returns to the root screen.
            case DIALOG_CANCEL:
                new NavigationOperations.Builder().addPopToRoot(FlowType.QUICK_SCREEN).execute(plugIn);
                break;

            // Success clears the quick-screen stack and opens the apply section.
            case DIALOG_SUCCESS:
                new NavigationOperations.Builder()
                        .addPopAll(FlowType.QUICK_SCREEN)
                        .addToSection(FlowType.APPLY)
                        .execute(plugIn);
                break;

            default:
                break;
        }
    }

    @Override
    public boolean hasToolbar() {
        return true;
    }
}
