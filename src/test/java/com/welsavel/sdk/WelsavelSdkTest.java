package com.welsavel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.welsavel.sdk.concurrent.DependsOnFeatures;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.Store;

/**
 * The SDK's two starts: the plug-in's lite initialization with its features, and the full
 * initialize(), each running ignition (encrypter, device session, location, config) first.
 */
@RunWith(RobolectricTestRunner.class)
public class WelsavelSdkTest
{
    static final List<String> ran = new CopyOnWriteArrayList<>();

    static class First extends SdkFeature<String>
    {
        @Override
        protected String doInBackground()
        {
            ran.add("first after session " + getSdk().getSdkSessionManager().getSessionId());
            return "first";
        }
    }

    @DependsOnFeatures(First.class)
    static class Second extends SdkFeature<String>
    {
        @Override
        protected String doInBackground()
        {
            ran.add("second");
            return "second";
        }
    }

    @Test
    public void thePlugInsLiteStartRunsIgnitionThenItsFeatures() throws Exception
    {
        ran.clear();
        WelsavelSdk sdk = SdkRun.plugInSdk(new First());

        String sessionId = sdk.getSdkSessionManager().getSessionId();
        Store.Session session = SdkRun.servers().store.findSession(sessionId);
        assertEquals(sdk.getConfigManager().getCredentialData().getDeviceId(), session.device.id);
        assertTrue(sdk.getEncrypter().isCipherInitialized());
        SdkRun.waitUntil(() -> session.device.events.size() > 0);
        assertEquals("device_metrics", session.device.events.get(0).getAsJsonObject().get("type").getAsString());
        assertEquals(List.of("first after session " + sessionId), ran);
        assertTrue(WelsavelSdk.isInitialized());
        assertSame(sdk, WelsavelSdk.getDefaultInstance());
    }

    @Test
    public void theFullStartRunsFeaturesAfterIgnitionAndAfterTheFeaturesTheyDependOn() throws Exception
    {
        ran.clear();
        final CountDownLatch done = new CountDownLatch(1);
        final WelsavelSdk sdk = SdkRun.builder(SdkRun.CLIENT_KEY).features(new Second(), new First())
            .featureInitListener(new SdkFeatureInitListener<WelsavelSdk>()
            {
                @Override
                public void initSuccessful(WelsavelSdk result)
                {
                    done.countDown();
                }

                @Override
                public void initError(Exception exception)
                {
                }
            }).build();

        WelsavelSdk.setSdkInstance(sdk);
        SdkRun.offMain(() -> done.await(30, TimeUnit.SECONDS));

        String sessionId = sdk.getSdkSessionManager().getSessionId();
        assertNotNull(sessionId);
        assertEquals(List.of("first after session " + sessionId, "second"), ran);
        assertTrue(WelsavelSdk.isInitialized());
    }
}
