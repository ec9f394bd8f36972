package com.welsavel.sdk.utility.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Local broadcasts: an ordered one goes from the highest priority down until a receiver consumes
 * it; a plain one reaches every receiver in the order they registered.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderedLocalBroadcastManagerTest
{
    private final List<String> heard = new ArrayList<>();

    private void register(OrderedLocalBroadcastManager manager, final String name, int priority, final boolean consume)
    {
        IntentFilter filter = new IntentFilter("refresh");
        filter.setPriority(priority);
        manager.registerReceiver(new OrderedLocalBroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                heard.add(name);
                if (consume)
                {
                    consumeBroadcast();
                }
            }
        }, filter);
    }

    @Test
    public void anOrderedBroadcastStopsAtTheReceiverThatConsumesIt()
    {
        OrderedLocalBroadcastManager manager = OrderedLocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        register(manager, "low", 0, false);
        register(manager, "high", 10, false);
        register(manager, "middle", 5, true);

        manager.sendOrderedBroadcast(new Intent("refresh"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("high", "middle"), heard);

        heard.clear();
        manager.sendBroadcastSync(new Intent("refresh"));
        assertEquals(List.of("low", "high", "middle"), heard);
    }
}
