/*
 * Implements the public event-tracking interface by turning each call into an analytics descriptor
 * and handing it to the EventReporter. Descriptors come from the camera, feedback, e-commerce,
 * initialization and lens descriptor classes. Product and order events add a map of extra fields.
 * Every track method first checks the closed flag, so once close has been called all calls become
 * no-ops, and nothing resets the flag.
 */
package it.dralefen.sdk.internal;

import androidx.annotation.Nullable;

import it.dralefen.sdk.DralefenEventTracker;
import it.dralefen.sdk.internal.analytics.EventReporter;

import java.util.HashMap;
import java.util.Map;

/*
 * Forwards tracked events to the EventReporter until the instance is closed.
 */

public class DralefenEventTrackerImpl implements DralefenEventTracker {

    /**
     * Given at construction, this one reporter receives every event this tracker forwards.
     */
    private final EventReporter eventReporter;
    /**
     * Starts false and is set only by close, never cleared, so closing is one-way.
     */
    private boolean isClosed;

    public DralefenEventTrackerImpl(EventReporter eventReporter) {
        this.eventReporter = eventReporter;
    }


    @Override
    public void trackZoomIn() {
        // The flag is checked before any descriptor is built, so a closed tracker does no work at
        // all.
        if(isClosed){return;}

        eventReporter.track(CameraInteractionDescriptor.zoomIn());
    }

    @Override
    public void trackZoomOut() {
        if(isClosed){return;}

        eventReporter.track(CameraInteractionDescriptor.zoomOut());
    }

    @Override
    public void trackTurnOnFlash() {
        if(isClosed){return;}

        eventReporter.track(CameraInteractionDescriptor.flashOn());
    }

    @Override
    public void trackTurnOffFlash() {
        if(isClosed){return;}

        eventReporter.track(CameraInteractionDescriptor.flashOff());
    }

    @Override
    public void trackTapToFocus() {
        if(isClosed){return;}

        eventReporter.track(CameraInteractionDescriptor.focus());
    }

    @Override
    public void trackCaptureImage() {
        if(isClosed){return;}

        eventReporter.track(CameraInteractionDescriptor.captureImage());
    }

    @Override
    public void trackShareFeedbackTap() {
        if(isClosed){return;}

        eventReporter.track(FeedbackDescriptor.shareFeedbackTap());
    }

    @Override
    public void trackViewProductInformationTap(String productId, @Nullable String productIdType, @Nullable String productUrl) {
        if(isClosed){return;}

        // A fresh HashMap is built per call. HashMap accepts null values, so a null productUrl is
        // sent as an item_url entry holding null rather than being left out.
        Map<String, Object> augment = new HashMap<>();
        augment.put("item_id", productId);
        augment.put("item_url", productUrl);

        eventReporter.track(ECommerceDescriptor.viewProductInformationTap(), augment);
    }

    @Override
    public void trackViewProductReviewsTap(String productId, @Nullable String productIdType, @Nullable String productUrl) {
        if(isClosed){return;}

        Map<String, Object> augment = new HashMap<>();
        augment.put("item_id", productId);
        augment.put("item_url", productUrl);

        eventReporter.track(ECommerceDescriptor.viewProductReviewsTap(), augment);
    }

    @Override
    public void trackAddToListTap(String productId, @Nullable String productIdType, @Nullable String productUrl) {
        if(isClosed){return;}

        Map<String, Object> augment = new HashMap<>();
        augment.put("item_id", productId);
        augment.put("item_url", productUrl);

        eventReporter.track(ECommerceDescriptor.addToListTap(), augment);
    }

    @Override
    public void trackItemQuantityTap(
            String productId,
            @Nullable String purchaseSKU,
            @Nullable String productRevenue,
            int itemQuantityDelta)
    {
        if(isClosed){return;}

        Map<String, Object> augment = new HashMap<>();
        // The int quantity is autoboxed to Integer when stored, so this entry is never null,
        // unlike the String fields next to it.
        augment.put("item_id", purchaseSKU);
        augment.put("item_revenue", productRevenue);
        augment.put("item_quantity", itemQuantityDelta);

        eventReporter.track(ECommerceDescriptor.itemQuantityTap(), augment);
    }

    @Override
    public void trackAddToCartTap(
            String productId,
            @Nullable String purchaseSKU,
            @Nullable String productRevenue,
            @Nullable String productCurrency,
            int quantity)
    {
        if(isClosed){return;}

        Map<String, Object> augment = new HashMap<>();
        augment.put("item_id", purchaseSKU);
        augment.put("item_revenue", productRevenue);
        augment.put("transaction_currency", productCurrency);
        augment.put("item_quantity", quantity);

        eventReporter.track(ECommerceDescriptor.addToCartTap(), augment);
    }

    @Override
    public void trackCheckoutTap(
            String productId,
            @Nullable String purchaseSKU,
            @Nullable String productRevenue,
            @Nullable String productCurrency,
            int itemQuantity)
    {
        if(isClosed){return;}

        Map<String, Object> augment = new HashMap<>();
        augment.put("item_id", purchaseSKU);
        augment.put("item_revenue", productRevenue);
        augment.put("transaction_currency", productCurrency);
        augment.put("item_quantity", itemQuantity);

        eventReporter.track(ECommerceDescriptor.checkoutTap(), augment);
    }

    @Override
    public void trackOrderSuccessfullyCompleted(
            String orderId,
            @Nullable String purchaseSKU,
            @Nullable String productRevenue,
            @Nullable String productCurrency,
            @Nullable String order,
            @Nullable String tax,
            @Nullable String shipping,
            int itemQuantity)
    {
        if(isClosed){return;}

        // Order totals arrive as strings and are stored unchanged under the transaction keys, so
        // the reporter receives revenue, tax and shipping in whatever format the caller used. The
        // map ends with eight entries mixing item and transaction fields.
        Map<String, Object> augment = new HashMap<>();
        augment.put("item_id", purchaseSKU);
        augment.put("item_revenue", productRevenue);
        augment.put("transaction_currency", productCurrency);
        augment.put("transaction_id", orderId);
        augment.put("transaction_revenue", order);
        augment.put("transaction_shipping", shipping);
        augment.put("transaction_tax", tax);
        augment.put("item_quantity", itemQuantity);

        eventReporter.track(ECommerceDescriptor.orderSuccessfullyCompleted(), augment);
    }

    @Override
    public void trackDralefenCameraLaunch() {
        if(isClosed){return;}

        eventReporter.track(InitializationDescriptor.dralefenCameraLaunch());
    }

    @Override
    public void trackResultTapped(String sessionId, @Nullable String productId, @Nullable String productUrl, int resultPosition) {
        if(isClosed){return;}

        Map<String, Object> augment = new HashMap<>();
        augment.put("item_id", productId);
        augment.put("item_url", productUrl);
        augment.put("item_position", resultPosition);

        // Unlike the other events, this uses the reporter overload that also takes the session id,
        // which is passed alongside the descriptor and the map.
        eventReporter.track(LensInteractionDescriptor.itemResultTap(), sessionId, augment);
    }

    /*
     * After this call no further events are reported.
     */
    public void close() {
        isClosed = true;
    }

    /**
     * This reports the one-way flag set by close. True means every track call returns immediately.
     */
    public boolean isClosed() {
        return isClosed;
    }

    private DralefenEventTrackerImpl() {
        eventReporter = null;
    }
}
