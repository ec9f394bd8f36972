package com.welsavel.sdk.network;

import com.google.gson.JsonObject;

/**
 * A callback that does nothing with a response; subclasses override the parts they need.
 */
public abstract class GpEmptyCallback implements GpCallbackApi<Object> {
    @Override
    public JsonObject getJsonResponse() {
        return null;
    }

    @Override
    public Object processAndSerializeResponse(GpNetworkResponse response) {
        return null;
    }

    @Override
    public void onComplete(Object result) {
    }

    @Override
    public void onError(int code, String message, Exception e) {
    }
}
