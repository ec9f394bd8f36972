package com.welsavel.sdk.session;

import com.google.gson.annotations.SerializedName;
import com.welsavel.sdk.network.response.SdkAbsGsonResponse;

/**
 * The answer to a {@link SessionRequest}: the session id from its JSESSIONID cookie and the CSRF
 * token from its "_csrf" member.
 */
public class SessionResponse extends SdkAbsGsonResponse {
    @SerializedName("_csrf")
    private String csrfToken;

    /**
     * Set by the request from the response's cookies, after Gson has read the body
     */
    private transient String sessionCookie;

    public String getSessionCookie() {
        return sessionCookie;
    }

    void setSessionCookie(String sessionCookie) {
        this.sessionCookie = sessionCookie;
    }

    public String getCsrfToken() {
        return csrfToken;
    }
}
