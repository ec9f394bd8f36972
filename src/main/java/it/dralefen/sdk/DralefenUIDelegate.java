package it.dralefen.sdk;

import it.dralefen.sdk.labs.DralefenLabsUIDelegate;

import java.util.List;

/**
 * The host's hooks into the lens UI: it hears when the UI opens its session, and decides whether
 * the UI shows its own list and detail layers or leaves the results to the host.
 */
public interface DralefenUIDelegate extends DralefenLabsUIDelegate {

    void didOpenSession(DralefenSession session);

    /**
     * Returning false keeps the detail layer for this item from showing.
     */
    boolean shouldDisplayDefaultItemDetailLayerForItem(DralefenItemDescriptor itemDescriptor);

    /**
     * Returning false keeps the list layer for these items from showing.
     */
    boolean shouldDisplayDefaultListLayerForItems(List<DralefenItemDescriptor> itemDescriptors);
}
