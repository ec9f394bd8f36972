package com.welsavel.sdk.config;

import static org.junit.Assert.assertEquals;

import android.location.Location;

import com.google.gson.JsonObject;
import com.welsavel.sdk.SdkRun;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.pushnotification.PushNotificationTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Store;

/**
 * The credential data behind every request's info packet, the one device id of this install, and
 * the location that the location provider reports.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest
{
    @Test
    public void theInfoPacketCarriesTheCredentialsAndTheDeviceIdOfThisInstall() throws Exception
    {
        WelsavelSdk sdk = SdkRun.plugInSdk();
        String deviceId = sdk.getConfigManager().getCredentialData().getDeviceId();

        JsonObject info = SdkRun.servers().store.findDevice(deviceId).infoPacket;
        assertEquals(10, info.get("platform_id").getAsInt());
        assertEquals(5100, info.get("release_id").getAsInt());
        assertEquals(SdkRun.CLIENT_ID, info.get("clienttype_id").getAsInt());
        assertEquals(SdkRun.CLIENT_NAME, info.get("dev_name").getAsString());
        assertEquals("4.7.0", info.get("sdk_version").getAsString());
        // a new SDK in the same install keeps the device id
        assertEquals(deviceId, SdkRun.plugInSdk().getConfigManager().getCredentialData().getDeviceId());
    }

    @Test
    public void aReportedLocationGoesWithTheNextRequestsAndIsKept() throws Exception
    {
        final WelsavelSdk sdk = SdkRun.plugInSdk();
        // the device metrics that ignition sends are built without the location; let them arrive first
        final Store.Device device = SdkRun.servers().store.findDevice(sdk.getConfigManager().getCredentialData().getDeviceId());
        SdkRun.waitUntil(() -> device.events.size() > 0);
        Location here = new Location("fused");
        here.setLatitude(40.5);
        here.setLongitude(-74.25);
        new ConfigManager.LocationEventRelay(sdk.getConfigManager()).onProviderEvent(
            new LocationProviderEvent.Builder(LocationProviderEvent.Type.LOCATION_CHANGED).location(here).create());

        SdkRun.offMain(() -> PushNotificationTools.buildDeviceProfileSave(sdk, "token").blockThreadGetResponse());
        JsonObject info = device.infoPacket;
        assertEquals(40.5, info.get("latitude").getAsDouble(), 0);
        assertEquals(-74.25, info.get("longitude").getAsDouble(), 0);
        assertEquals(40.5, SdkRun.plugInSdk().getConfigManager().getLatitude(), 0);
    }
}
