package com.welsavel.sdk.config;

import android.content.Intent;

/**
 * Finds the device's location and reports it, and its own state, to its consumer as
 * {@link LocationProviderEvent}s.
 */
public interface ConfigLocationProvider {
    void injectLocationConsumer(ConfigLocationConsumer consumer);

    void fetchLocation();

    /**
     * Blocks until a location is reported or the provider gives up waiting.
     */
    void awaitLocation() throws Exception;

    /**
     * Fetches again after a fetch failed, e.g. once the location permission is granted.
     */
    void retryFailedLocationFetch();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    boolean connectedToProvider();
}
