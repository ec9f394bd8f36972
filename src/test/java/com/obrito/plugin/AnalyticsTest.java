package com.obrito.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.Store;

/** The sections the user sees are tracked to the stand-in (tracking_events). */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    private static List<String> sections(Store.Device device) {
        List<String> sections = new ArrayList<>();
        synchronized (device.events) {
            for (JsonElement event : device.events) {
                JsonObject object = event.getAsJsonObject();
                if (object.get("type").getAsString().equals("section")) {
                    assertTrue(object.get("datetime").getAsString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
                    sections.add(object.get("sectionNames").toString());
                }
            }
        }
        return sections;
    }

    @Test
    public void eachSectionShownIsTracked() throws Exception {
        PlugInRun.start();
        Store.Device device = PlugInRun.device();
        assertEquals("[\"Account\"]", sections(device).get(0));

        TabLayout tabs = PlugInRun.view(R.id.sypi_fragment_container_tabs);
        tabs.getTabAt(tabs.getTabCount() - 1).select();
        PlugInRun.waitUntil(() -> sections(device).contains("[\"More\"]"));

        assertTrue(sections(device).contains("[\"More\"]"));
    }
}
