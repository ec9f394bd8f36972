/*
 * Drives the e-bill enrollment step of the apply flow. It builds an options view, records the
 * paper-or-electronic choice on the shared ApplyManager, and on Next sends the flow to the summary
 * or results screen. Only the latest view is held, weakly, and the previous view's listener is
 * cleared so an old screen stops calling back. The terms link reuses one TermsLinkController,
 * which is given a title and terms key each time before it is added to the flow.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.View;

import java.lang.ref.WeakReference;

public final class EBillEnrollmentController implements OptionsView.OptionListener {
    /**
     * Weak so the controller does not keep a discarded view alive; it is empty until
     * createEBillView runs.
     */
    private WeakReference<OptionsView> view = new WeakReference<>(null);
    private final ApplyManager flow;
    private final TermsLinkController termsController;

    public EBillEnrollmentController(ApplyManager flow) {
        this.flow = flow;
        termsController = new TermsLinkController(flow);
    }

    /**
     * Synchronized so two builds at once cannot both detach the same old view and leave the field
     * pointing at the wrong one. The preselected option comes from flow.getInitialStep, after the
     * step names and strings are applied.
     */
    public synchronized OptionsView createEBillView(Context ctx) {
        OptionsView newView = new OptionsView(ctx);
        OptionsView oldView = view.get();
        if (oldView != null) {
            oldView.setListener(null);
        }
        view = new WeakReference<>(newView);
        newView.setListener(this);
        newView.setStepNames(flow.getTabNames());
        newView.applyStrings();
        newView.setSelectedOption(flow.getInitialStep());
        Analytics2.track("Apply", "E-bill Enrollment");
        return newView;
    }

    @Override
    public void onTermsClick() {
        Analytics2.track("Apply", "E-bill Enrollment", "View E-bill Terms & Conditions");
        String title = PlugInConfig.getInstance().getString("apply_ebilling_terms_link_text", "Terms and Conditions");
        termsController.setTitle(title);
        // Setting the key also turns off flow-supplied terms in TermsLinkController, so the asset
        // URL for this key is what loads.
        termsController.setTermsKey("apply_ebill_terms_and_conditions");
        this.flow.addCallback(termsController);
    }

    @Override
    public void onNextClick() {
        OptionsView view = this.view.get();
        if (view == null) {
            // no longer valid
            return;
        }
        OptionsView.Option option = view.getSelectedOption();
        if (option == null) {
            return;
        }
        boolean isEateBill = option.isElectronic();
        // Stored again here so the choice is recorded even if onOptionSelected never fired, for
        // example when the user keeps the preselected option.
        flow.setInitialStep(isEateBill);
        // When ScriptManager is configured, the summary flow is shown and the Next analytics event
        // is skipped. Otherwise the card art flag, false when absent, picks summary over results.
        if (ScriptManager.isConfigured()) {
            flow.showSummaryFlow();
        } else {
            Analytics2.track("Apply", "E-bill Enrollment", "Next");
            // show card art
            PlugInConfig config = PlugInConfig.getInstance();
            boolean enableCardArt = config.getBoolean("apply_feature_card_art_selection_enabled", false);
            if (enableCardArt) {
                // show card art select if enabled
                this.flow.showSummaryFlow();
            } else {
                this.flow.showResultsFlow();
            }
        }
    }

    @Override
    public void onOptionSelected(int option) {
        // Index 0 means electronic and 1 means paper; any other index leaves the stored choice
        // unchanged.
        if (option == 0) {
            flow.setInitialStep(true);
        } else if (option == 1) {
            flow.setInitialStep(false);
        }
    }

    @Override
    public boolean hasToolbar() {
        return true;
    }

    @Override
    public View createView(Context ctx) {
        return createEBillView(ctx);
    }

}
