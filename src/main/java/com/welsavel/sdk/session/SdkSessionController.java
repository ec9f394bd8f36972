package com.welsavel.sdk.session;

import android.content.Context;

import com.welsavel.sdk.WelsavelSdk;

/**
 * Builds the requests that {@link SdkSessionManager} makes.
 */
public interface SdkSessionController {
    SessionRequest createSessionRequest(Context context, boolean isUserSession);

    LogoutRequest createLogoutRequest(WelsavelSdk sdk);
}
