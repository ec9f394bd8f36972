package com.obrito.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.google.android.gms.common.ConnectionResult;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.obrito.example.ExampleHostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.ShadowGooglePlayServicesUtil;

/**
 * The plug-in's shell: tabs by config, the section each shows, a step back through the host;
 * the states that keep it shut.
 */
@RunWith(RobolectricTestRunner.class)
public class PlugInShellTest {

    @Test
    public void showsTheTabsTheConfigEnablesAndTheSectionOfTheTabPicked() throws Exception {
        JsonObject tabs = new JsonObject();
        tabs.addProperty("offers_enabled", false);
        tabs.addProperty("rewards_enabled", true);
        tabs.addProperty("nav_more_tab_label_text", "Menu");
        PlugInRun.servers().store.publishPlugInConfig(tabs);
        ExampleHostActivity host = PlugInRun.launch();

        TabLayout tabLayout = PlugInRun.view(R.id.sypi_fragment_container_tabs);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            labels.add(tabLayout.getTabAt(i).getText().toString());
        }
        assertEquals(Arrays.asList("Account", "Activity", "Payments", "Rewards", "Menu"), labels);
        assertTrue(PlugInRun.view(R.id.loginButton).isShown());
        assertFalse(PlugInRun.view(R.id.sypi_fragment_progress).isShown());

        tabLayout.getTabAt(4).select();
        PlugInRun.settle();
        assertTrue(PlugInRun.view(R.id.moreTermsAndCond).isShown());
        assertEquals(null, PlugInRun.view(R.id.loginButton));

        PlugInRun.tap(PlugInRun.view(R.id.moreContactUs));
        assertTrue(PlugInRun.view(R.id.sypi_contact_text_title).isShown());
        host.onBackPressed();
        PlugInRun.settle();
        assertTrue(PlugInRun.view(R.id.moreTermsAndCond).isShown());
        assertFalse(host.isFinishing());
    }

    @Test
    public void withoutPlayServicesOnlyAnErrorShows() throws Exception {
        PlugInRun.servers();
        ShadowGooglePlayServicesUtil.availability = ConnectionResult.SERVICE_MISSING;
        PlugInRun.launch();

        assertEquals("Version of OS not supported", PlugInRun.text(R.id.tvSypiError));
        assertFalse(PlugInRun.view(R.id.btnRetrySypi).isShown());
        assertFalse(PlugInRun.view(R.id.sleevedLayout).isShown());
    }

    @Test
    public void onARootedDeviceTheConfigsMessageShows() throws Exception {
        ShadowBuild.setTags("release-keys,test-keys");
        PlugInRun.start();

        assertEquals("This app can not be used on a rooted device.", PlugInRun.text(R.id.tvSypiError));
        assertFalse(PlugInRun.view(R.id.sleevedLayout).isShown());
    }
}
