/*
 * Base callback that turns a response's JSON object into an instance of the given class with Gson.
 * It keeps the raw JSON so it can be read again later.
 */
package com.welsavel.sdk.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.welsavel.sdk.GpEnvironment;

public abstract class GpCallback<POJO> implements GpCallbackApi<POJO> {
    protected final Class<POJO> rClass;
    protected JsonObject jsonResp = null;
    protected Gson gson;
    protected final GpEnvironment environment;

    public GpCallback(Class<POJO> returnClass, GpEnvironment env) {
        if (returnClass == null)
            throw new IllegalArgumentException();

        this.environment = env;
        this.rClass = returnClass;

        GsonBuilder builder = new GsonBuilder();
        // This runs inside the superclass constructor, before any subclass field initializers, so
        // an override must not depend on subclass fields.
        registerTypeAdapters(builder);
        gson = builder.create();
    }

    public GpCallback(Class<POJO> returnClass) {
        this(returnClass, null);
    }

    @Override
    public JsonObject getJsonResponse() {
        return jsonResp;
    }

    @Override
    public POJO processAndSerializeResponse(GpNetworkResponse gnr) {
        // Overwritten on each call, so getJsonResponse returns the JSON of the latest processed
        // response. If the response has no object, Gson's fromJson returns null.
        jsonResp = gnr.getResponseObject();

        //deserialize transforms the json in to it's corresponding java representation
        return this.gson.fromJson(jsonResp, this.rClass);
    }

    public void registerTypeAdapters(GsonBuilder builder) {
        //do nothing by default
    }
}
