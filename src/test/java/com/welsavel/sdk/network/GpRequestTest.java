package com.welsavel.sdk.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.welsavel.sdk.SdkRun;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.pushnotification.PushNotificationTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Requests to the API: posted [infoPacket, requestPacket] with their signature, answered on the
 * main thread; the signature made with the client key; text encrypted with the served key.
 */
@RunWith(RobolectricTestRunner.class)
public class GpRequestTest
{
    @Test
    public void aRequestIsPostedAndItsAnswerComesOnTheMainThread() throws Exception
    {
        WelsavelSdk sdk = SdkRun.plugInSdk();
        final AtomicReference<JsonObject> answer = new AtomicReference<>();
        final AtomicReference<Thread> answeredOn = new AtomicReference<>();
        GpCallback<JsonObject> callback = new GpCallback<JsonObject>(JsonObject.class)
        {
            @Override
            public void onComplete(JsonObject result)
            {
                answeredOn.set(Thread.currentThread());
                answer.set(result);
            }

            @Override
            public void onError(int code, String message, Exception e)
            {
            }
        };
        PushNotificationTools.buildDeviceProfileSave(sdk, "push-token").make(callback);
        SdkRun.waitUntil(() -> answer.get() != null);

        assertSame(Looper.getMainLooper().getThread(), answeredOn.get());
        assertEquals("push-token", answer.get().get("gcm_android_reg_id").getAsString());
        String deviceId = sdk.getConfigManager().getCredentialData().getDeviceId();
        assertEquals(deviceId, answer.get().get("device_id").getAsString());
        assertEquals("push-token", SdkRun.servers().store.findDevice(deviceId).pushToken);
    }

    @Test
    public void onlyRequestsSignedWithTheClientKeyAreAnswered() throws Exception
    {
        final WelsavelSdk wrongKey = SdkRun.builder("another-key").build();
        assertTrue(SdkRun.offMain(() -> PushNotificationTools.buildDeviceProfileSave(wrongKey, "t").blockThreadGetResponse()).hasApiError());

        final WelsavelSdk rightKey = SdkRun.builder(SdkRun.CLIENT_KEY).build();
        assertFalse(SdkRun.offMain(() -> PushNotificationTools.buildDeviceProfileSave(rightKey, "t").blockThreadGetResponse()).hasApiError());
    }

    @Test
    public void textEncryptedAtStartIsReadWithTheServedCertificatesKey() throws Exception
    {
        WelsavelSdk sdk = SdkRun.plugInSdk();
        assertEquals("4111 1111", SdkRun.servers().api.decrypt(sdk.getEncrypter().getEncodedString("4111 1111")));
    }
}
