package com.obrito.plugin;

import android.content.Context;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Card art selection step of the apply flow.
 */
public final class CardArtScreen implements CardArtSelectView.CardArtListener {
    private final ApplyManager controller;
    private WeakReference<CardArtSelectView> viewRef = new WeakReference<>(null);

    public CardArtScreen(ApplyManager controller) {
        this.controller = controller;
    }

    @Override
    public View createView(Context context) {
        return buildView(context);
    }

    /**
     * Same single-listener rule as the other screens. Each build sends a "Card Art Selection"
     * tracking event.
     */
    public synchronized CardArtSelectView buildView(Context context) {
        final CardArtSelectView view = new CardArtSelectView(context);
        final CardArtSelectView oldView = viewRef.get();
        if (oldView != null) {
            oldView.setListener(null);
        }
        viewRef = new WeakReference<>(view);
        view.setListener(this);
        view.setStepNames(controller.getTabNames());
        view.refreshText();
        view.setCards(controller.getCardArtItems());

        Analytics2.track("Apply", "Card Art Selection");
        return view;
    }

    /**
     * Reloads the card art items into the current view.
     */
    public void refreshCardArt() {
        final CardArtSelectView view = viewRef.get();
        if (view != null) {
            view.setCards(controller.getCardArtItems());
        }
    }

    /**
     * Stores the selected card art and moves on to the results.
     */
    @Override
    public void onNextClick() {
        final CardArtSelectView view = viewRef.get();
        if (view == null) {
            return;
        }

        final CardArtSelectView.CardArtItem item = view.getSelectedCard();
        // With no card selected, the screen stays and nothing is tracked.
        if (item == null) {
            return;
        }
        Analytics2.track("Apply", "Card Art Selection", "Next");
        // The selection is stored before moving on, so the results flow can read it.
        controller.setSelectedOffer(item);
        controller.showResultsFlow();
    }

    @Override
    public boolean hasToolbar() {
        return false;
    }
}
