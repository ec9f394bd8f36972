package com.obrito.plugin;

import com.google.gson.JsonObject;

import java.io.IOException;

/**
 * Callback for request results; all handlers do nothing by default.
 */
public abstract class ResponseCallback {

    /**
     * Called with the response object on success.
     *
     * @param jsonResponse The response object
     */
    public  void onSuccess(JsonObject jsonResponse) {
    }

    /**
     * Called with the cause on failure.
     *
     * @param error The root cause
     */
    public void onFailure(Exception error) {
    }

    /**
     * Like the handlers above, these do nothing unless overridden. onResponse may throw
     * IOException to its caller.
     */
    public void onResponse(JsonObject jsonResponse) throws IOException {};

    public void onResponseFailure(Exception error) {};

}
