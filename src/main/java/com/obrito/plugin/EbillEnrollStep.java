package com.obrito.plugin;

import android.content.Context;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * This controller handles the e-billing step of apply. It adds behaviour to the view as well as
 * storing whether or not the account should be opted in for e-billing.
 */
public final class EbillEnrollStep implements OptionsView.OptionListener {
    private final ScriptManager flow;
    private final ApplyManager callbacks;
    private final TermsPage termsScreen;
    /**
     * Starts empty so get() is safe before the first view. Weak so the view is not held after it
     * is discarded.
     */
    private WeakReference<OptionsView> ebillViewRef = new WeakReference<>(null);

    /**
     * Creates the controller for the e-billing step, which remembers whether the option was
     * selected or not.
     */
    public EbillEnrollStep(ScriptManager flow) {
        this.flow = flow;
        this.callbacks = flow.getApplyManager();
        // create the pages for terms links
        this.termsScreen = new TermsPage(flow);
    }

    /**
     * Implementation of {@link ScreenFactory#createView(Context)}.
     */
    @Override
    public View createView(Context context) {
        return createEbillView(context);
    }

    /**
     * Create and configure the view to show for ebill enroll step, detaching any previous one.
     */
    public synchronized OptionsView createEbillView(Context context) {
        final OptionsView ebillView = new OptionsView(context);
        OptionsView oldView = ebillViewRef.get();
        // Detach the previous view so only the newest one reports clicks here.
        if (oldView != null) {
            oldView.setListener(null);
        }
        ebillViewRef = new WeakReference<>(ebillView);
        // set listener to react to view interactions
        ebillView.setListener(this);
        ebillView.setStepNames(callbacks.getTabNames());
        // configure the view with strings
        ebillView.applyStrings();
        // set initial state of view based on user selection
        ebillView.setSelectedOption(callbacks.getInitialStep());

        // Track screen open event
        Analytics2.track("Apply", "E-bill Enrollment");

        return ebillView;
    }

    /**
     * Click listener for the link to eBill Terms & Conditions.
     */
    @Override
    public void onTermsClick() {
        // track interaction
        Analytics2.track("Apply", "E-bill Enrollment", "View E-bill Terms & Conditions");

        // Set the terms screen properties
        termsScreen.setTitle(PlugInConfig.getInstance().getString("apply_ebilling_terms_link_text",
                "Terms and Conditions"));
        termsScreen.setHtmlKey("apply_ebill_terms_and_conditions");
        // open the screen
        flow.getView().navigateTo(FlowType.QUICK_SCREEN, termsScreen);
    }

    /**
     * Click listener for the next button.
     */
    @Override
    public void onNextClick() {
        // A collected view or no selection makes Next a no-op, and the saved choice stays as it
        // was.
        OptionsView ebillView = ebillViewRef.get();
        if (ebillView == null) {
            return;
        }
        // get selection
        OptionsView.Option selection = ebillView.getSelectedOption();
        if (selection == null) {
            return;
        }
        // save user selection for ebill/paper
        callbacks.setInitialStep(selection.isElectronic());

        // When configured, tracking and the feature flag are skipped and card art always opens.
        if(ScriptManager.isConfigured()){
            flow.getView().navigateTo(FlowType.QUICK_SCREEN,
                    new CardArtScreenFactory(this.flow));
            return;
        }


        // track continue click
        Analytics2.track("Apply", "E-bill Enrollment", "Next");

        // check if feature enabled, then move to next step
        if (PlugInConfig.getInstance().getBoolean("apply_feature_card_art_selection_enabled", false)) {
            // card art feature is enabled, display card art options
            flow.getView().navigateTo(FlowType.QUICK_SCREEN,
                    new CardArtScreenFactory(flow));
        } else {
            // display review terms step
            flow.getView().navigateTo(FlowType.QUICK_SCREEN, new TermsReviewStep(flow));
        }
    }

    /**
     * Callback for when an option is selected on the ebill/paper screen.
     */
    @Override
    public void onOptionSelected(int position) {
        // Position 0 is electronic and 1 is paper. Any other position leaves the saved choice
        // unchanged.
        if (position == 0) {
            callbacks.setInitialStep(true);
        } else if (position == 1) {
            callbacks.setInitialStep(false);
        }
    }

    @Override
    public boolean hasToolbar() {
        return true;
    }
}
