package com.welsavel.sdk.network.response;

import com.welsavel.sdk.network.model.SdkResponse;

/**
 * Base of the responses that Gson reads.
 */
public abstract class SdkAbsGsonResponse implements SdkResponse {
    @Override
    public void onInflationComplete() {
    }
}
