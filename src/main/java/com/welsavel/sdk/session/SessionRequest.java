package com.welsavel.sdk.session;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.network.GpNetworkResponse;
import com.welsavel.sdk.utility.legacy.LegacyRequestAdapter;

import java.net.HttpCookie;

/**
 * Creates or refreshes the session: a device session keyed by the current session id, or a user
 * session keyed by the user id.
 */
public class SessionRequest extends LegacyRequestAdapter<SessionResponse> {
    private static final String SESSION_COOKIE_NAME = "JSESSIONID";

    /**
     * The response being read, which receives the session id from the cookies that follow it
     */
    private SessionResponse response;

    public SessionRequest(WelsavelSdk sdk) {
        super(sdk, "device_session", SessionResponse.class);
    }

    public void setUserSessionRequest(boolean userSession) {
        addElement("user_session", userSession);
    }

    /**
     * A null id is left out.
     */
    public void setUserId(Long userId) {
        if (userId != null) {
            addElement("user_id", userId);
        }
    }

    /**
     * A null or empty id is left out, so the server starts a new session.
     */
    public void setSessionId(String sessionId) {
        if (sessionId != null && !sessionId.isEmpty()) {
            addElement("session_id", sessionId);
        }
    }

    @Override
    public SessionResponse serializeResponse(GpNetworkResponse networkResponse) {
        response = super.serializeResponse(networkResponse);
        return response;
    }

    @Override
    public void onHandleIncomingCookie(String cookie) {
        if (response == null) {
            return;
        }
        try {
            for (HttpCookie httpCookie : HttpCookie.parse(cookie)) {
                if (SESSION_COOKIE_NAME.equals(httpCookie.getName())) {
                    response.setSessionCookie(httpCookie.getValue());
                }
            }
        } catch (IllegalArgumentException e) {
            WelsavelSdk.getLogger().w("SessionRequest", "Ignored a cookie that could not be read: " + cookie);
        }
    }
}
