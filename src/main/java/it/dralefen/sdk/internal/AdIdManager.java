package it.dralefen.sdk.internal;

/**
 * Holds the device advertising identifier. AdIdService sets it in the background, and
 * AnalyticsMessage reads it when building a message.
 */
interface AdIdManager {
    /**
     * This setter is thread-safe since it is used by a background service.
     */
    void setAdId(String adId);

    /**
     * This getter is thread-safe since it is used by a background service and because it may be nonexistent until
     * the service finishes execution.
     *
     * @return the advertising identifier for this device, or null if nonexistent
     */
    String getAdId();
}
