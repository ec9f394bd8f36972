package com.obrito.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.tabs.TabLayout;
import com.obrito.example.ExampleHostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J5: the user logs out from the more menu; the host logs the user out. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    private static String logIn() throws Exception {
        PlugInRun.logIn(PlugInRun.USER, PlugInRun.PASSWORD);
        return ScriptManager.sharedInstance().getProfileJson().get("session").getAsString();
    }

    @Test
    public void theMoreMenusLogoutEndsTheSessionAndShowsTheLogin() throws Exception {
        ExampleHostActivity host = PlugInRun.start();
        String session = logIn();
        TabLayout tabs = PlugInRun.view(R.id.sypi_fragment_container_tabs);
        tabs.getTabAt(tabs.getTabCount() - 1).select();
        PlugInRun.settle();

        PlugInRun.tap(PlugInRun.view(R.id.moreLogout));
        AlertDialog prompt = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                prompt = (AlertDialog) dialog;
            }
        }
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PlugInRun.waitUntil(() -> PlugInRun.servers.store.findSession(session) == null);
        PlugInRun.settle();

        assertNull(PlugInRun.servers.store.findSession(session));
        assertEquals("Plug-in ready, logged out", host.getSupportActionBar().getSubtitle().toString());
        assertTrue(PlugInRun.view(R.id.loginButton).isShown());
        assertEquals(0, tabs.getSelectedTabPosition());
    }

    @Test
    public void theHostsLogoutEndsTheSessionAndStartsANewDeviceSession() throws Exception {
        PlugInRun.start();
        String session = logIn();

        SynchronyPlugIn.logOut();
        PlugInRun.waitUntil(() -> PlugInRun.servers.store.findSession(session) == null);
        PlugInRun.settle();

        assertNull(PlugInRun.servers.store.findSession(session));
        assertTrue(PlugInRun.view(R.id.loginButton).isShown());
        assertNotEquals(null, ScriptManager.sharedInstance().getSdk());
    }
}
