package it.dralefen.sdk;

import androidx.annotation.Nullable;

/**
 * Lets the host report what the user does with the camera, the results and the products they lead to.
 */
public interface DralefenEventTracker {

    void trackZoomIn();

    void trackZoomOut();

    void trackTurnOnFlash();

    void trackTurnOffFlash();

    void trackTapToFocus();

    void trackCaptureImage();

    void trackShareFeedbackTap();

    void trackViewProductInformationTap(String productId, @Nullable String productIdType, @Nullable String productUrl);

    void trackViewProductReviewsTap(String productId, @Nullable String productIdType, @Nullable String productUrl);

    void trackAddToListTap(String productId, @Nullable String productIdType, @Nullable String productUrl);

    void trackItemQuantityTap(String productId, @Nullable String purchaseSKU, @Nullable String productRevenue, int itemQuantityDelta);

    void trackAddToCartTap(String productId, @Nullable String purchaseSKU, @Nullable String productRevenue, @Nullable String productCurrency, int quantity);

    void trackCheckoutTap(String productId, @Nullable String purchaseSKU, @Nullable String productRevenue, @Nullable String productCurrency, int itemQuantity);

    void trackOrderSuccessfullyCompleted(String orderId, @Nullable String purchaseSKU, @Nullable String productRevenue, @Nullable String productCurrency, @Nullable String order, @Nullable String tax, @Nullable String shipping, int itemQuantity);

    void trackDralefenCameraLaunch();

    void trackResultTapped(String sessionId, @Nullable String productId, @Nullable String productUrl, int resultPosition);
}
