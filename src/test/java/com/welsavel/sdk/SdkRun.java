package com.welsavel.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.obrito.plugin.HttpConfigProvider;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.Standins;

/**
 * Starts the stand-in servers and the SDK for a test: the SDK is built and started as the plug-in
 * does it, against the stand-in API, with the client that stubs/standin/data registers.
 */
public final class SdkRun
{
    public static final int CLIENT_ID = 7;
    public static final String CLIENT_KEY = "standin-client-key";
    public static final String CLIENT_NAME = "standin";

    private SdkRun()
    {
    }

    public static Standins servers() throws Exception
    {
        return Standins.start(true);
    }

    /** A builder for a fresh SDK (the last test's default instance is gone) aimed at the stand-in. */
    public static WelsavelSdk.Builder builder(String clientKey) throws Exception
    {
        WelsavelSdk.tearDown();
        WelsavelSdk.Builder builder = new WelsavelSdk.Builder(RuntimeEnvironment.getApplication())
            .hostName(servers().apiHostName()).clientKey(clientKey).clientName(CLIENT_NAME).clientId(CLIENT_ID);
        WelsavelSdk.removeInstance(new GpEnvironment(CLIENT_ID, clientKey, CLIENT_NAME, servers().apiHostName()));
        return builder;
    }

    /** As the plug-in's initializer: built, then lite init and features on a worker thread. */
    public static WelsavelSdk plugInSdk(SdkFeature... features) throws Exception
    {
        WelsavelSdk.Builder builder = builder(CLIENT_KEY).doNotFetchAppConfig();
        builder.addConnectionConfiguration(HttpConfigProvider.getInstance().createConnectionConfig());
        builder.handlePermissionsFlowManually();
        for (SdkFeature feature : features)
        {
            builder.addFeature(feature);
        }
        final WelsavelSdk sdk = builder.build();
        offMain(() -> {
            sdk.blockAndDoLiteInitialization();
            sdk.initializeFeatures();
            return null;
        });
        return sdk;
    }

    /** Waits, running the main looper's posted work, until the condition holds (30 s at most). */
    public static void waitUntil(BooleanSupplier condition) throws Exception
    {
        offMain(() -> {
            for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++)
            {
                Thread.sleep(10);
            }
            return null;
        });
    }

    /** Runs work on a worker thread, running the main looper's posted work until it is done. */
    public static <T> T offMain(Callable<T> work) throws Exception
    {
        Future<T> result = WelsavelSdk.getExecutorService().submit(work);
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(60);
        while (!result.isDone() && System.currentTimeMillis() < end)
        {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return result.get(1, TimeUnit.SECONDS);
    }
}
