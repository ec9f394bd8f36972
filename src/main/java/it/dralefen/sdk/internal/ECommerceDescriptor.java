package it.dralefen.sdk.internal;

import it.dralefen.sdk.internal.analytics.BaseEventDescriptor;

/**
 * The host's commerce events under "E-Commerce", each with the dimension keys that
 * DralefenEventTrackerImpl puts for it.
 */
class ECommerceDescriptor extends BaseEventDescriptor {

    private ECommerceDescriptor(String action, String... keys) {
        super(action, keys);
    }

    static ECommerceDescriptor viewProductInformationTap() {
        return new ECommerceDescriptor("View Product Information - tap", KEY_ITEM_ID, KEY_ITEM_URL);
    }

    static ECommerceDescriptor viewProductReviewsTap() {
        return new ECommerceDescriptor("View Product Reviews - tap", KEY_ITEM_ID, KEY_ITEM_URL);
    }

    static ECommerceDescriptor addToListTap() {
        return new ECommerceDescriptor("Add To List - tap", KEY_ITEM_ID, KEY_ITEM_URL);
    }

    static ECommerceDescriptor itemQuantityTap() {
        return new ECommerceDescriptor("Item Quantity - tap", KEY_ITEM_ID, KEY_ITEM_REVENUE, KEY_ITEM_QUANTITY);
    }

    static ECommerceDescriptor addToCartTap() {
        return new ECommerceDescriptor("Add To Cart - tap", KEY_ITEM_ID, KEY_ITEM_REVENUE, KEY_TRANSACTION_CURRENCY, KEY_ITEM_QUANTITY);
    }

    static ECommerceDescriptor checkoutTap() {
        return new ECommerceDescriptor("Checkout - tap", KEY_ITEM_ID, KEY_ITEM_REVENUE, KEY_TRANSACTION_CURRENCY, KEY_ITEM_QUANTITY);
    }

    static ECommerceDescriptor orderSuccessfullyCompleted() {
        return new ECommerceDescriptor("Order - success", KEY_ITEM_ID, KEY_ITEM_REVENUE, KEY_TRANSACTION_CURRENCY,
                KEY_TRANSACTION_ID, KEY_TRANSACTION_REVENUE, KEY_TRANSACTION_SHIPPING, KEY_TRANSACTION_TAX,
                KEY_ITEM_QUANTITY);
    }

    @Override
    public String getCategory() {
        return "E-Commerce";
    }
}
