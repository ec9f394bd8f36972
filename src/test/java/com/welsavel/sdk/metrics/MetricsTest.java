package com.welsavel.sdk.metrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.welsavel.sdk.SdkRun;
import com.welsavel.sdk.WelsavelSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Store;

/**
 * Metrics: section and legacy tracking events sent to the server, and the device metrics sent at
 * start and each time the app comes to the foreground.
 */
@RunWith(RobolectricTestRunner.class)
public class MetricsTest
{
    @Test
    public void sectionAndLegacyEventsReachTheServer() throws Exception
    {
        WelsavelSdk sdk = SdkRun.plugInSdk();
        final Store.Device device = SdkRun.servers().store.findDevice(sdk.getConfigManager().getCredentialData().getDeviceId());
        SdkRun.waitUntil(() -> device.events.size() == 1);

        sdk.getMetrics().track("home", "offers");
        SdkRun.waitUntil(() -> device.events.size() == 2);
        sdk.getMetrics().sendLegacyTrackingEvent("click", "banner", "b1", 42);
        SdkRun.waitUntil(() -> device.events.size() == 3);

        assertEquals("section", device.events.get(1).getAsJsonObject().get("type").getAsString());
        assertEquals(JsonParser.parseString("['home','offers']"), device.events.get(1).getAsJsonObject().get("sectionNames"));
        assertEquals(JsonParser.parseString("{'event_type':'click','obj_type':'banner','obj_id':'b1','actorid':'42'}"),
            device.events.get(2));
    }

    @Test
    public void comingToTheForegroundSendsDeviceMetricsAndTracksTheActivity() throws Exception
    {
        WelsavelSdk sdk = SdkRun.plugInSdk();
        final Store.Device device = SdkRun.servers().store.findDevice(sdk.getConfigManager().getCredentialData().getDeviceId());
        SdkRun.waitUntil(() -> device.events.size() == 1);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkRun.waitUntil(() -> device.events.size() == 2);

        JsonArray events = device.events;
        assertEquals("device_metrics", events.get(1).getAsJsonObject().get("type").getAsString());
        assertSame(activity, sdk.getCurrentActivity());
    }
}
