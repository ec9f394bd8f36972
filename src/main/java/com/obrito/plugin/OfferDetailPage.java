package com.obrito.plugin;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.utility.UiThreadUtil;
import com.obrito.plugin.model.Offer;

import java.lang.ref.WeakReference;

/**
 * Controller responsible for creating OfferDetailsView instances and displaying offer details.
 * This class supports being reused across multiple views, it also allows an invalid offer id.
 */
public class OfferDetailPage implements ScreenFactory<View> {

    private final ScriptManager host;
    private Offer offer;
    private final OffersManager offerRepository;

    private long offerId;
    /**
     * Held weakly so this page never keeps a discarded view alive. Each createView call replaces
     * it.
     */
    private WeakReference<OfferDetailsView> viewRef = new WeakReference<>(null);

    /**
     * Create a new presenter for the offer with the given id.
     *
     * @param host the plugin core
     * @param offerId the id of the offer to load
     */
    public OfferDetailPage(@NonNull ScriptManager host, long offerId) {
        this.host = host;
        this.offerId = offerId;
        this.offerRepository = host.getOffersManager();
    }

    /**
     * Create a new presenter for the given offer.
     *
     * @param host the plugin core
     * @param offer the offer to display
     */
    public OfferDetailPage(@NonNull ScriptManager host, @NonNull Offer offer) {
        this.host = host;
        this.offer = offer;
        this.offerId = offer.getId();
        this.offerRepository = host.getOffersManager();
    }

    @Override
    public View createView(Context context) {
        OfferDetailsView v = new OfferDetailsView(context);
        OfferDetailsView old = viewRef.get();
        // Clears the listener on the previous view, so only the newest view reports back to this
        // page.
        if (old != null) {
            old.setListener(null);
        }
        viewRef = new WeakReference<>(v);
        v.setListener(this);
        v.applyTheme(host);
        // When only an id is known, the offer is loaded in the background first. Otherwise the
        // view is bound right away.
        if (offer == null) {
            loadOffer();
        } else {
            populateView();
        }
        return v;
    }


    /**
     * Set the offer to display
     *
     * @param offer the offer to display
     */
    void setOffer(@NonNull Offer offer) {
        // The id is kept in step with the offer, so a later reload looks up this same offer.
        offerId = offer.getId();
        this.offer = offer;
    }

    @Override
    public boolean hasToolbar() {
        return true;
    }

    /**
     * Open up the current offer
     */
    void openOffer() {
        // The analytics label includes the SKU only when one is present. The same pattern is used
        // for every event on this page.
        String sku = offer.getSku();
        if (TextUtils.isEmpty(sku)) {
            Analytics2.track("Offers", "Offer Detail View", offer.getName(),
                    "See Offer Code");
        } else {
            Analytics2.track("Offers", "Offer Detail View", offer.getName(), sku,
                    "See Offer Code");
        }

        PerkCodeViewFactory factory = new PerkCodeViewFactory(host, offer);
        host.getView().openTab(FlowType.OFFERS, factory);
    }

    /**
     * Opens the current offer's product Url
     */
    void openProductUrl() {
        // Nothing opens while the offer is still unloaded or has no product URL.
        if (offer == null) {
            return;
        }
        String productUrl = offer.getProductUrl();
        if (TextUtils.isEmpty(productUrl)) {
            return;
        }

        InfoPage page = new InfoPage("", productUrl);
        host.getView().openTab(FlowType.OFFERS, page);
    }

    /**
     * Tracks a tap on a location's phone number and dials it.
     *
     * @param phone the phone number to dial, also used as tracking label
     * @param locationId the location id on which action occurred
     */
    void trackAction(String phone, long locationId) {
        // The location id is sent to analytics as a string label.
        String scopedLocation = String.valueOf(locationId);
        String sku = offer.getSku();
        if (TextUtils.isEmpty(sku)) {
            Analytics2.track("Offers", "Offer Detail View", offer.getName(),
                    phone, scopedLocation);
        } else {
            Analytics2.track("Offers", "Offer Detail View", offer.getName(), sku,
                    phone, scopedLocation);
        }
        ViewUtils.dial(phone);
    }

    /**
     * Open directions to the given coordinates in maps
     *
     * @param lat the latitude
     * @param lng the longitude
     * @param locationId location id on which action occurred
     */
    void openDirections(String lat, String lng, long locationId) {
        String scopedLocation = String.valueOf(locationId);
        String sku = offer.getSku();
        if (TextUtils.isEmpty(sku)) {
            Analytics2.track("Offers", "Offer Detail View", offer.getName(),
                    "Get Directions", scopedLocation);
        } else {
            Analytics2.track("Offers", "Offer Detail View", offer.getName(), sku,
                    "Get Directions", scopedLocation);
        }
        // The coordinates become the destination, e.g. "daddr=40.7, -74.0".
        ViewUtils.openUrl(String.format("http://maps.google.com/maps?daddr=%s, %s", lat, lng));
    }

    /**
     * Reapplies current offer to the displayed view
     */
    private void populateView() {
        // The view may already be collected, or the lookup may have yielded no offer. In either
        // case nothing is bound or tracked.
        final OfferDetailsView view = viewRef.get();
        if (view == null || offer == null) {
            return;
        }

        String sku = offer.getSku();
        if (TextUtils.isEmpty(sku)) {
            Analytics2.track( "Offers", "Offer Detail View", offer.getName());
        } else {
            Analytics2.track( "Offers", "Offer Detail View", offer.getName(), sku);
        }
        // populateView also runs on the background thread from loadOffer, so binding is posted to
        // the UI thread.
        UiThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                view.bind(host, offer);
            }
        });
    }

    /**
     * Common handler for reloading data
     */
    private void loadOffer() {
        host.getView().beginProgress();
        // The refresh and the lookup run off the main thread. If the id matches nothing, offer
        // stays null and populateView skips binding.
        WelsavelSdk.execute(new Runnable() {
            @Override
            public void run() {
                offerRepository.refresh();
                offer = offerRepository.findOfferById(offerId);
                populateView();
                host.getView().hideOverlay();
            }
        });
    }
}
