/*
 * Shows the list of offers, or, when the repository holds exactly one offer, skips the list and
 * shows that offer's details through a reused OfferDetailPage. It listens for plug-in OFFERS
 * events and pushes the refreshed list into the OffersView currently held by a weak reference.
 * Showing a chosen offer opens a fresh detail page as a tab in the offers flow.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.obrito.plugin.model.Offer;

import java.lang.ref.WeakReference;
import java.util.List;

public class OffersPage implements PlugInEventListener, ScreenFactory<View>, OfferClickListener {

    private final ScriptManager host;
    private final OfferDetailPage offerDetailPage;
    private WeakReference<OffersView> viewRef = new WeakReference<>(null);

    public OffersPage(@NonNull ScriptManager host) {
        this.host  = host;
        // Built with id -1 and given a real offer through setOffer only in the single-offer case
        // of createView.
        offerDetailPage = new OfferDetailPage(host, -1);
        // Registered once, so that offers loaded while the list shows reach it.
        host.addEventListener(this);
    }

    @Override
    public boolean hasToolbar() {
        return true;
    }

    @Override
    public View createView(Context context) {
        OffersManager offerRepository = host.getOffersManager();
        List<Offer> offers = offerRepository.getOffersList();
        // With exactly one offer, its detail view is returned instead of a list.
        if (offers.size() == 1) {
            offerDetailPage.setOffer(offers.get(0));
            return offerDetailPage.createView(context);
        }

        OffersView v = new OffersView(context);
        OffersView old = viewRef.get();
        // The previous view's filter is cleared so a stale view no longer calls back into this
        // page.
        if (old != null) {
            old.setFilter(null);
        }
        viewRef = new WeakReference<>(v);
        v.setFilter(this);
        v.applyTheme(host);

        v.setOffers(offers);

        return v;
    }

    @Override
    public void onEvent(PlugInEventListener.PlugInEvent event) {

        if (event != PlugInEventListener.PlugInEvent.OFFERS) {
            return;
        }
        OffersManager offerRepository = host.getOffersManager();
        List<Offer> offers = offerRepository.getOffersList();
        // With a single offer the list is not refreshed, since createView shows the detail view in
        // that case.
        if (offers.size() == 1) {
            return;
        }
        OffersView view = viewRef.get();
        if (view != null) {
            view.setOffers(offers);
        }
    }

    /**
     * Show the details about an offer
     * @param offer the offer to view
     */
    public void showOffer(Offer offer) {
        if (offer == null) {
            return;
        }
        OfferDetailPage page = new OfferDetailPage(host, offer);
        host.getView().openTab(FlowType.OFFERS, page);
    }

}
