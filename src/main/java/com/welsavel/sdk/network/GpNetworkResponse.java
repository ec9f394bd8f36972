/*
 * Holds one web response as either a parsed JSON object or a raw input stream, always together
 * with its headers. The JSON constructor also turns an embedded "apiError" member into an ApiError
 * with Gson. Only responses built from JSON that carries that key can report an error through
 * hasApiError.
 */
package com.welsavel.sdk.network;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.welsavel.sdk.network.response.ApiError;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * Wraps the response to a web request.  For non-generic requests a json object will
 * return.  For generic requests the inputstream will be returned via getInputStream().
 */
@SuppressWarnings("WeakerAccess")
public class GpNetworkResponse {
    public static String UNKNOWN_OBJECT_KEY = "gpsUnknownObjectKey";

    protected final JsonObject responseObject;
    protected final Map<String, List<String>> headers;
    protected final InputStream inStream;
    protected final ApiError apiError;

    public GpNetworkResponse(@Nullable JsonObject json, @NonNull Map<String, List<String>> headers) {
        this.responseObject = json;
        this.headers = headers;
        this.inStream = null;

        // A JSON null stored under the key still gives a null apiError, because Gson maps JsonNull
        // to null.
        if (json != null && json.has("apiError")) {
            apiError = new Gson().fromJson(json.get("apiError"), ApiError.class);
        } else {
            apiError = null;
        }
    }

    /**
     * Leaves responseObject and apiError null, so the body can only be read through
     * getInputStream.
     */
    public GpNetworkResponse(@Nullable InputStream in, @NonNull Map<String, List<String>> headers) {
        this.responseObject = null;
        this.headers = headers;
        this.inStream = in;
        this.apiError = null;
    }

    @Nullable
    public JsonObject getResponseObject() { return responseObject; }

    @NonNull
    public Map<String, List<String>> getHeaders() { return headers; }

    @Nullable
    public InputStream getInputStream() { return inStream; }

    @Nullable
    public ApiError getApiError() { return apiError; }

    /**
     * True only when the JSON constructor found and parsed an apiError member.
     */
    public boolean hasApiError() { return (apiError != null); }
}
