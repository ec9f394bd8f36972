package com.obrito.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obrito.example.ExampleHostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import it.dralefen.sdk.DralefenSearchRequest;

import java.util.Arrays;

/**
 * The plug-in initializes from the example host's start, which opens image search too; the config
 * rules it rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class PlugInStartTest {

    @Test
    public void fetchesStoresAndUsesTheConfigThenTellsTheHost() throws Exception {
        ExampleHostActivity host = PlugInRun.start();

        JsonObject stored = JsonParser.parseString(SharedPrefsHelper.loadString("SynchronyPlugIn.ConfigPrefKey", "{}")).getAsJsonObject();
        assertEquals(PlugInRun.servers.store.plugInConfig(), stored);
        assertEquals("Sign in", PlugInRun.text(R.id.loginButton));
        assertEquals(Arrays.asList("configUpdated", "initializeComplete true"), PlugInRun.events);
        assertEquals("Plug-in ready, logged out", host.getSupportActionBar().getSubtitle().toString());

        // the host opens image search as well, and its task listener hears a search end
        PlugInRun.waitUntil(() -> !host.imageSearchEvents.isEmpty());
        host.searchImages(new DralefenSearchRequest.Builder().barcode("0012345678905").build(), "Barcode lookup");
        PlugInRun.waitUntil(() -> host.imageSearchEvents.size() == 2);
        assertEquals(Arrays.asList("open", "found 1 under [sneaker]"), host.imageSearchEvents);
    }

    @Test
    public void aConfigWithNoButtonColourIsRefusedUntilOneHasEither() throws Exception {
        JsonObject noButtonColour = new JsonObject();
        noButtonColour.add("button_color", JsonNull.INSTANCE);
        noButtonColour.add("button_color_sec", JsonNull.INSTANCE);
        PlugInRun.servers().store.publishPlugInConfig(noButtonColour);
        PlugInRun.launch();

        assertEquals(Arrays.asList("initializeComplete false"), PlugInRun.events);
        assertEquals("", SharedPrefsHelper.loadString("SynchronyPlugIn.ConfigPrefKey", ""));
        assertTrue(PlugInRun.view(R.id.btnRetrySypi).isShown());
        assertEquals("Service unavailable. Please try again later.", PlugInRun.text(R.id.tvSypiError));

        JsonObject secondaryOnly = new JsonObject();
        secondaryOnly.addProperty("button_color_sec", "#FFFFFF");
        PlugInRun.servers.store.publishPlugInConfig(secondaryOnly);
        PlugInRun.tap(PlugInRun.view(R.id.btnRetrySypi));
        PlugInRun.waitUntil(() -> PlugInRun.view(R.id.loginButton) != null);
        PlugInRun.settle();

        assertFalse(PlugInRun.view(R.id.retryFrame).isShown());
        assertEquals("Sign in", PlugInRun.text(R.id.loginButton));
    }

    @Test
    public void theNextLaunchUsesTheStoredConfigWhenTheServedOneIsRefused() throws Exception {
        PlugInRun.start();
        JsonObject refused = new JsonObject();
        refused.add("button_color", JsonNull.INSTANCE);
        refused.add("button_color_sec", JsonNull.INSTANCE);
        refused.addProperty("login_signin_button_text", "Log on");
        PlugInRun.servers.store.publishPlugInConfig(refused);

        PlugInRun.launch();

        assertEquals(Arrays.asList("initializeComplete false"), PlugInRun.events);
        assertEquals("Sign in", PlugInRun.text(R.id.loginButton));
        assertEquals(View.VISIBLE, PlugInRun.view(R.id.sleevedLayout).getVisibility());
    }

    @Test
    public void aLaunchAfterARunInAnotherEnvironmentDropsWhatThatRunStored() throws Exception {
        PlugInRun.start();
        // the last run of the app was in another environment, and a user id of it was kept
        int environment = SharedPrefsHelper.getPrefs().getInt("sypi.jqdhz.ctid", 0);
        SharedPrefsHelper.editor().putInt("sypi.jqdhz.ctid", environment + 1).putString("UserId", "ana***").commit();

        PlugInRun.launch();

        assertFalse(SharedPrefsHelper.getPrefs().contains("UserId"));
        assertEquals(environment, SharedPrefsHelper.getPrefs().getInt("sypi.jqdhz.ctid", 0));
    }
}
