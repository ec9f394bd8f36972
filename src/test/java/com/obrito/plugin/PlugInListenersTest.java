package com.obrito.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obrito.example.ExampleHostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The host's listener hears the plug-in start and the user log in, and out when the host logs the user out. */
@RunWith(RobolectricTestRunner.class)
public class PlugInListenersTest {

    @Test
    public void theHostHearsTheStartAndEachChangeOfLogin() throws Exception {
        ExampleHostActivity host = PlugInRun.start();
        assertEquals("Plug-in ready, logged out", host.getSupportActionBar().getSubtitle().toString());

        // two listeners that leave on hearing the log-in: the others still hear it
        for (int i = 0; i < 2; i++) {
            SynchronyPlugIn.addConfigListener(new SynchronyPlugIn.ConfigListener() {
                @Override
                public void onConfigUpdated() {
                }

                @Override
                public void onLogInStatusChanged(boolean loggedIn) {
                    SynchronyPlugIn.removeConfigListener(this);
                }

                @Override
                public void onPluginInitializeComplete(boolean success) {
                }
            });
        }
        String session = PlugInRun.logIn(PlugInRun.USER, PlugInRun.PASSWORD);
        assertEquals("Plug-in ready, logged in", host.getSupportActionBar().getSubtitle().toString());

        SynchronyPlugIn.logOut();
        PlugInRun.waitUntil(() -> PlugInRun.servers.store.findSession(session) == null);
        PlugInRun.settle();
        assertNull(PlugInRun.servers.store.findSession(session));
        assertEquals("Plug-in ready, logged out", host.getSupportActionBar().getSubtitle().toString());
        assertEquals(Arrays.asList("configUpdated", "initializeComplete true", "logInStatusChanged true",
                "logInStatusChanged false"), PlugInRun.events);
    }
}
