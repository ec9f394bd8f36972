package com.welsavel.sdk.network;

import com.google.gson.JsonObject;

/**
 * Receives the outcome of a {@link GpRequest}. The response is turned into the result on the
 * request's background thread; onComplete and onError run on the UI thread.
 *
 * @param <T> the result of a response
 */
public interface GpCallbackApi<T> {
    /**
     * @return the JSON of the last response handled, if it kept one
     */
    JsonObject getJsonResponse();

    T processAndSerializeResponse(GpNetworkResponse response);

    void onComplete(T result);

    void onError(int code, String message, Exception e);
}
