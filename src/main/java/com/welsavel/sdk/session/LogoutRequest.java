package com.welsavel.sdk.session;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.network.response.SdkGsonDefaultResponse;
import com.welsavel.sdk.utility.legacy.LegacyRequestAdapter;

/**
 * Ends the user's session.
 */
public class LogoutRequest extends LegacyRequestAdapter<SdkGsonDefaultResponse> {
    public LogoutRequest(WelsavelSdk sdk) {
        super(sdk, "logout", SdkGsonDefaultResponse.class);
    }
}
