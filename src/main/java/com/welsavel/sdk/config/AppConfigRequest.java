package com.welsavel.sdk.config;

import com.google.gson.JsonObject;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.network.GpRequest;

/**
 * The request for the app's remote config.
 */
public class AppConfigRequest extends GpRequest<JsonObject> {
    public AppConfigRequest(WelsavelSdk sdk) {
        super(sdk, "app_config");
    }
}
