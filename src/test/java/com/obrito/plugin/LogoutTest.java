package com.obrito.plugin;

import static org.junit.Assert.assertEquals;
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

/**
 * The user logs out from the more menu (the host's logout: PlugInListenersTest; the logout on
 * timeout: SessionTimerTest).
 */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @Test
    public void theMoreMenusLogoutEndsTheSessionAndShowsTheLogin() throws Exception {
        ExampleHostActivity host = PlugInRun.start();
        String session = PlugInRun.logIn(PlugInRun.USER, PlugInRun.PASSWORD);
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
}
