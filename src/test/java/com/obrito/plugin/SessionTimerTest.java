package com.obrito.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obrito.example.ExampleHostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import standin.Store;

/**
 * After a login the session timer keeps the user's session alive and logs the user out when
 * idle. The stand-in's config gives a 3-minute session: a 2-minute timeout and a keep-alive 90 s
 * after the last request. The plug-in's clock is Robolectric's (robolectric.properties), which the
 * test moves on.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTimerTest {

    @Test
    public void keepsTheUsersSessionAliveThenLogsOutWhenIdle() throws Exception {
        ExampleHostActivity host = PlugInRun.start();
        String sessionId = PlugInRun.logIn(PlugInRun.USER, PlugInRun.PASSWORD);
        Store.Session session = PlugInRun.servers.store.findSession(sessionId);
        long loggedInAt = session.lastActive;

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91));
        PlugInRun.waitUntil(() -> session.lastActive > loggedInAt);
        assertTrue(session.lastActive > loggedInAt);
        assertTrue(ScriptManager.sharedInstance().isAuthenticated());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        PlugInRun.waitUntil(() -> PlugInRun.servers.store.findSession(sessionId) == null);
        PlugInRun.settle();
        assertNull(PlugInRun.servers.store.findSession(sessionId));
        assertEquals("Plug-in ready, logged out", host.getSupportActionBar().getSubtitle().toString());
        assertTrue(PlugInRun.view(R.id.loginButton).isShown());
    }
}
