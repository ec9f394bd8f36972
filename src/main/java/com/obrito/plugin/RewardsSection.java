/*
 * Controls the rewards tab: it binds RewardsView to the plug-in and its redeemable certificates
 * and rebinds them on REWARDS events or after a refresh. Its open methods build screen controls
 * for past rewards, program terms or a certificate and open them in the REWARDS tab. The view is
 * held weakly, and any update is skipped once the view is gone.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.View;

import com.obrito.plugin.model.RedeemableCertificate;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class RewardsSection implements PlugInEventListener, ScreenFactory<View> {

    private final ScriptManager plugIn;
    private final RewardsRepository rewardsData;
    private WeakReference<RewardsView> currentView = new WeakReference<>(null);

    /**
     * Registers for plug-in events at once, so REWARDS events reach this object from construction
     * on.
     */
    public RewardsSection(ScriptManager plugIn) {
        this.plugIn = plugIn;
        this.rewardsData = plugIn.getRewardsRepository();
        plugIn.addEventListener(this);
    }

    /**
     * The previous view's listener is cleared so that only the newest view sends actions here.
     */
    @Override
    public View createView(Context context) {
        RewardsView v = new RewardsView(context);
        RewardsView old = currentView.get();
        if (old != null) {
            old.setListener(null);
        }
        currentView = new WeakReference<>(v);
        v.setListener(this);
        v.bind(plugIn);
        v.bindCertificates(plugIn, rewardsData.getRedeemableCertificates());
        return v;
    }

    @Override
    public boolean hasToolbar() {
        return true;
    }

    @Override
    public void onEvent(PlugInEventListener.PlugInEvent event) {
        switch (event) {
            case REWARDS:
                RewardsView v = currentView.get();
                if (v != null) {
                    v.bindCertificates(plugIn, rewardsData.getRedeemableCertificates());
                }
                break;
        }
    }

    public void openRewardsList() {
        PastRewardsControl control = new PastRewardsControl(plugIn);
        plugIn.getView().openTab(FlowType.REWARDS, control);
    }

    public void openProgramTerms() {
        Analytics2.track("Rewards", "View Program Details");
        InfoPage control = new InfoPage(
                plugIn.getConfig().getString("rewards_view_program_terms_title"),
                plugIn.getAssetUrl("rewards_program_terms"));
        plugIn.getView().openTab(FlowType.REWARDS, control);
    }

    /**
     * A null certificate is ignored. The label comes from config with RewardLabel as the default,
     * so a 25 reward with the default label is tracked as "$25 RewardLabel".
     */
    public void openRedeemDetails(final RedeemableCertificate cert) {
        if (cert == null) {
            return;
        }

        String tagResourceKey = "rewards_name_label_text";
        String defaultTag = "RewardLabel";
        String rewardLabel = plugIn.getConfig().getString(tagResourceKey, defaultTag);
        Analytics2.track("Rewards", "Redeem Reward",
                String.format(Locale.US, "$%d %s", cert.getRewardAmount(), rewardLabel));

        CertificateScreen control = new CertificateScreen(plugIn, cert);
        plugIn.getView().openTab(FlowType.REWARDS, control);
    }

    /**
     * Given to fetchAndPost by refresh. It does nothing once the view has been collected;
     * otherwise it ends progress, shows the rewards error dialog and rebinds the certificates.
     */
    final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            final RewardsView view = currentView.get();
            if (view == null) {
                return;
            }

            plugIn.getView().endProgress();
            ErrorDialogs.showRewardsError();
            view.bindCertificates(plugIn, rewardsData.getRedeemableCertificates());
        }
    };

    public void refresh() {
        plugIn.getView().beginProgress();
        rewardsData.fetchAndPost(refreshRunnable);
    }
}
