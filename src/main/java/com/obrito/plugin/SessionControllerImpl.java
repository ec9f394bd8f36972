/*
 * Builds session and logout requests for the SDK's session controller, tying session requests to
 * the SDK instance given at construction.
 */
package com.obrito.plugin;

import android.content.Context;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.session.LogoutRequest;
import com.welsavel.sdk.session.SdkSessionController;
import com.welsavel.sdk.session.SessionRequest;

public class SessionControllerImpl implements SdkSessionController {

    private final WelsavelSdk sdk;

    public SessionControllerImpl(WelsavelSdk sdk) {
        this.sdk = sdk;
    }

    @Override
    public SessionRequest createSessionRequest(Context context, boolean isUserSession) {
        SessionRequest request = new SessionRequest(sdk);
        // The context argument is not used; only the user-session flag is set.
        request.setUserSessionRequest(isUserSession);
        return request;
    }

    @Override
    public LogoutRequest createLogoutRequest(WelsavelSdk sdk) {
        // Uses the sdk passed in, not the one stored by the constructor.
        return new LogoutRequest(sdk);
    }
}
