package com.obrito.plugin;

import android.content.Context;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Interstitial screen of the apply flow.
 * Only one view exists per factory.
 */
public final class InterstitialScreen implements ScreenFactory {
    private final ApplyManager controller;
    private final TermsLinkController linkModel;
    private final ApplyHintView.ApplyHintProvider hintBox;
    private WeakReference<InterstitialView> viewRef = new WeakReference<>(null);

    public InterstitialScreen(final ScriptManager core) {
        // This screen's controller comes from the core's login helper, not from a passed-in
        // ApplyManager.
        controller = core.getApplyManager();
        this.linkModel = new TermsLinkController(controller);
        this.hintBox = new ApplyHintView.ApplyHintProvider();
    }

    @Override
    public View createView(final Context context) {
        return buildView(context);
    }

    public synchronized InterstitialView buildView(final Context context) {
        final InterstitialView view = new InterstitialView(context);
        final InterstitialView oldView = viewRef.get();
        if (oldView != null) {
            oldView.setListener(null);
        }
        viewRef = new WeakReference<>(view);
        view.setListener(this);
        view.refreshText();

        Analytics2.track("Apply", "Interstitial");
        // Building the view also clears any error shown on the current screen.
        PlugInScreen.getCurrent().hideOverlay();
        return view;
    }

    /**
     * Shows the privacy policy hint box.
     */
    public void showPrivacyHint() {
        final PlugInConfig config = PlugInConfig.getInstance();

        // The title comes from config with a fallback. The content is passed as a config key name.
        hintBox.setScript(config.getString("apply_privacy_policy_link_text", "Privacy policy"), "apply_int_privacy_policy");

        controller.addCallback(hintBox);
    }

    public void onTermsClick() {
        Analytics2.track("Apply", "Interstitial", "Terms & Conditions");
        final PlugInConfig config = PlugInConfig.getInstance();
        linkModel.setTitle(config.getString("apply_terms_conditions_link_text", "Terms & Conditions"));
        // A fixed terms key, unlike the approval screen, which uses the MMC code.
        linkModel.setTermsKey("apply_int_terms_and_conditions");
        controller.addCallback(linkModel);
    }

    public void onLoginClick() {
        Analytics2.track("Apply", "Interstitial", "Login");
        PlugInScreen.getCurrent().showLogin();
    }

    public void dismiss() {
        // Dismissing moves on to the offers flow.
        controller.showOffersFlow();
    }

    @Override
    public boolean hasToolbar() {
        return true;
    }

}
