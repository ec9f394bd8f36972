package com.welsavel.sdk.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonObject;
import com.welsavel.sdk.SdkRun;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.network.GpNetworkResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.Store;

/**
 * The session: a device session at start, made a user session, ended by logout and followed by a
 * new device session; its id comes from the JSESSIONID cookie and its token from "_csrf".
 */
@RunWith(RobolectricTestRunner.class)
public class SdkSessionManagerTest
{
    @Test
    public void theDeviceSessionBecomesAUserSessionAndLogoutStartsANewOne() throws Exception
    {
        WelsavelSdk sdk = SdkRun.plugInSdk();
        final SdkSessionManager sessions = sdk.getSdkSessionManager();
        Store store = SdkRun.servers().store;
        String deviceSessionId = sessions.getSessionId();
        assertNull(store.findSession(deviceSessionId).userId);

        assertEquals(deviceSessionId, SdkRun.offMain(() -> sessions.convertToUserSessionSync(42L)));
        Store.Session session = store.findSession(deviceSessionId);
        assertEquals(Long.valueOf(42), session.userId);
        assertEquals(session.csrfToken, sessions.token.get());

        final AtomicBoolean loggedOut = new AtomicBoolean();
        SdkSessionManager.SessionEventListener listener = new SdkSessionManager.SessionEventListener()
        {
            @Override
            public void onLogoutComplete()
            {
                loggedOut.set(true);
            }

            @Override
            public void onLogoutError(int statusCode, String message, Exception e)
            {
            }

            @Override
            public void onFatalLogoutError(Exception e)
            {
            }

            @Override
            public void onSessionRefreshComplete(SdkSessionManager.SessionType sessionType, String sessionId, String token, long timestamp)
            {
            }

            @Override
            public void onSessionRefreshError(SdkSessionManager.SessionType sessionType, int statusCode, String message, Exception e)
            {
            }

            @Override
            public void onFatalSessionRefreshError(SdkSessionManager.SessionType sessionType, Exception e)
            {
            }
        };
        sessions.addSessionEventListener(listener);
        sessions.logoutUserAsync();
        SdkRun.waitUntil(() -> loggedOut.get() && sessions.getSessionId() != null);

        assertNull(store.findSession(deviceSessionId));
        assertNotEquals(deviceSessionId, sessions.getSessionId());
        assertNull(store.findSession(sessions.getSessionId()).userId);
    }

    @Test
    public void theSessionIdIsTheJsessionidCookieAndTheTokenIsCsrf() throws Exception
    {
        WelsavelSdk sdk = SdkRun.builder(SdkRun.CLIENT_KEY).build();
        JsonObject body = new JsonObject();
        body.addProperty("_csrf", "token-1");
        // OkHttp hands the header names over in lower case
        GpNetworkResponse answer = new GpNetworkResponse(body,
            Map.of("set-cookie", List.of("other=1; Path=/", "JSESSIONID=abc123; Path=/mobile; Secure; HttpOnly")));

        SessionResponse response = (SessionResponse) new SessionRequest(sdk).getGpRequest().getCallback().processAndSerializeResponse(answer);
        assertEquals("abc123", response.getSessionCookie());
        assertEquals("token-1", response.getCsrfToken());
    }
}
