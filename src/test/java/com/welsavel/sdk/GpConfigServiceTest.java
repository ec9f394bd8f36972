package com.welsavel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Store;

/**
 * The remote app config: fetched at start over GET, merged into the local one only when its
 * lastUpdated is newer, refreshed when its interval is up; and the visit id sent with requests.
 */
@RunWith(RobolectricTestRunner.class)
public class GpConfigServiceTest
{
    private static JsonObject json(String text)
    {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    @Test
    public void theServedConfigIsMergedOnlyWhenItIsNewer() throws Exception
    {
        Store store = SdkRun.servers().store;
        store.publishAppConfig(json("{'lastUpdated':'1800000000','Offers':{'banner':'a'},"
            + "'GDKConfig':{'refreshInterval':0,'willAddDeviceId':['app_config']}}"));
        final WelsavelSdk sdk = SdkRun.builder(SdkRun.CLIENT_KEY).build();
        SdkRun.offMain(() -> {
            sdk.blockAndDoLiteInitialization();
            return null;
        });
        JsonObject config = sdk.getGpConfigService().getCurrentConfiguration();
        assertEquals("a", config.getAsJsonObject("Offers").get("banner").getAsString());
        // the local default's members stay beside the served ones
        assertEquals(1800, config.getAsJsonObject("GDKConfig").get("visitID_timeout_interval").getAsInt());
        assertEquals(0, config.getAsJsonObject("GDKConfig").get("refreshInterval").getAsInt());

        store.publishAppConfig(json("{'lastUpdated':'1799999999','Offers':{'banner':'older'}}"));
        SdkRun.offMain(() -> {
            sdk.getGpConfigService().fetchNow();
            return null;
        });
        assertEquals("a", sdk.getGpConfigService().getCurrentConfiguration().getAsJsonObject("Offers").get("banner").getAsString());

        store.publishAppConfig(json("{'lastUpdated':'1800000001','Offers':{'tile':'b'}}"));
        SdkRun.offMain(() -> {
            sdk.getGpConfigService().fetchNow();
            return null;
        });
        assertEquals(json("{'banner':'a','tile':'b'}"), sdk.getGpConfigService().getCurrentConfiguration().getAsJsonObject("Offers"));
        // the config asked for the device id on its GET, so the server knows the device
        assertNotNull(store.findDevice(sdk.getConfigManager().getCredentialData().getDeviceId()));
    }

    @Test
    public void eachRequestCarriesTheVisitIdOfThisDevice() throws Exception
    {
        WelsavelSdk sdk = SdkRun.plugInSdk();
        String deviceId = sdk.getConfigManager().getCredentialData().getDeviceId();
        String visitId = sdk.getGpConfigService().getVisitID();

        assertTrue(visitId.startsWith(deviceId + ":"));
        assertEquals(visitId, SdkRun.servers().store.findDevice(deviceId).infoPacket.get("visit_id").getAsString());
    }
}
