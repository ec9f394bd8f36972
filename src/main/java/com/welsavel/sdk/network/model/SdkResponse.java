package com.welsavel.sdk.network.model;

/**
 * The result of a {@link SdkRequest}.
 */
public interface SdkResponse {
    /**
     * Called once the response has been read from the network.
     */
    void onInflationComplete();
}
