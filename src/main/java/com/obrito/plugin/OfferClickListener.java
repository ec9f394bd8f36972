package com.obrito.plugin;

import com.obrito.plugin.model.Offer;

/**
 * Gets the offer whose row was tapped in the offers list.
 */
public interface OfferClickListener
{
    void showOffer(Offer offer);
}
