package com.welsavel.sdk.network;

import com.google.gson.JsonObject;

/**
 * Keeps each response's JSON and hands it on as the result; subclasses handle the outcome.
 *
 * @param <R> the result that subclasses work with
 */
@SuppressWarnings("rawtypes")
public abstract class BaseCallback<R> implements GpCallbackApi {
    protected JsonObject jsonResp = null;

    @Override
    public JsonObject getJsonResponse() {
        return jsonResp;
    }

    @Override
    public Object processAndSerializeResponse(GpNetworkResponse response) {
        jsonResp = response.getResponseObject();
        return jsonResp;
    }
}
