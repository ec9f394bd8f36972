package com.obrito.plugin;

import android.content.Context;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Builds the card art selection screen, using the same one-live-view listener pattern as the other
 * screen factories.
 */
public final class CardArtScreenFactory implements CardArtSelectView.CardArtListener {

    private final ScriptManager plugIn;
    private final ApplyManager approvalData;

    private WeakReference<CardArtSelectView> viewRef = new WeakReference<CardArtSelectView>(null);

    @Override
    public View createView(Context context) {
        return createCardArtView(context);
    }

    public CardArtScreenFactory(ScriptManager plugIn) {
        this.plugIn = plugIn;
        approvalData = plugIn.getApplyManager();
    }

    public synchronized CardArtSelectView createCardArtView(Context context) {
        CardArtSelectView view = new CardArtSelectView(context);
        CardArtSelectView old = viewRef.get();
        if (old != null) {
            // Detach the replaced view so only the newest one reports clicks.
            old.setListener(null);
        }
        viewRef = new WeakReference<CardArtSelectView>(view);
        view.setListener(this);
        view.setStepNames(approvalData.getTabNames());
        view.refreshText();
        view.setCards(approvalData.getCardArtItems());
        // Tracked on every view creation, so rebuilding the view counts again.
        Analytics2.track("Apply", "Card Art Selection");
        return view;
    }

    @Override
    public void onNextClick() {
        CardArtSelectView view = viewRef.get();
        if (view == null) {
            return;
        }

        CardArtSelectView.CardArtItem offer = view.getSelectedCard();
        // When configured, goes straight to terms review without reading a missing selection or
        // storing the chosen card.
        if (ScriptManager.isConfigured()){
            TermsReviewStep termsReviewStep = new TermsReviewStep(plugIn);
            plugIn.getView().navigateTo(FlowType.QUICK_SCREEN, termsReviewStep);
            return;
        }

        // Without a selection the click is ignored and the screen stays.
        if (offer == null) {
            return;
        }

        Analytics2.track("Apply", "Card Art Selection", "Next");
        approvalData.setSelectedOffer(offer);
        TermsReviewStep termsReviewStep = new TermsReviewStep(plugIn);
        plugIn.getView().navigateTo(FlowType.QUICK_SCREEN, termsReviewStep);
    }

    @Override
    public boolean hasToolbar() {
        return false;
    }
}
