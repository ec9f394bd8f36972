package com.welsavel.sdk.network.model;

/**
 * Receives the outcome of a {@link SdkRequest}.
 *
 * @param <R> the response type
 */
public interface SdkRequestCallback<R extends SdkResponse> {
    void onComplete(R response);

    void onError(int code, String message);

    void onError(int code, String message, Exception exception);

    /**
     * The request could not be made or its response could not be read.
     */
    void onFatalError(Exception exception);
}
