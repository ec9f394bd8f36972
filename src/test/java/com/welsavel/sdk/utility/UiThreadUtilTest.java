package com.welsavel.sdk.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class UiThreadUtilTest
{
    @Test
    public void workPostedFromABackgroundThreadRunsOnTheMainThread() throws Exception
    {
        final List<Thread> ranOn = new CopyOnWriteArrayList<>();
        Thread background = new Thread(() -> UiThreadUtil.post(() -> ranOn.add(Thread.currentThread())));
        background.start();
        background.join();
        assertTrue(ranOn.isEmpty());

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(Looper.getMainLooper().getThread()), ranOn);
    }
}
