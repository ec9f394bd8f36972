package com.welsavel.sdk.utility;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main (UI) thread: the main-thread twin of {@link BGLooperThreadSrvc}. Posted
 * work always goes through the main looper's queue, in the order it was posted, even when the
 * caller is already on the main thread.
 */
public class UiThreadUtil
{
    private static Handler handler;
    private static final Object lock = new Object();

    /**
     * Creates the main-looper handler; posting creates it too when this was not called.
     */
    public static void initialize()
    {
        getHandler();
    }

    private static Handler getHandler()
    {
        synchronized (lock)
        {
            if (handler == null)
            {
                handler = new Handler(Looper.getMainLooper());
            }
            return handler;
        }
    }

    public static void post(Runnable r)
    {
        if (r == null)
        {
            return;
        }
        getHandler().post(r);
    }

    public static void postDelayed(Runnable r, long delayMillis)
    {
        if (r == null)
        {
            return;
        }
        getHandler().postDelayed(r, delayMillis);
    }

    public static boolean isOnMainThread()
    {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * @throws IllegalStateException when called off the main thread
     */
    public static void checkIfOnMainThread()
    {
        if (!isOnMainThread())
        {
            throw new IllegalStateException("Must be called on the main thread, not on " + Thread.currentThread().getName());
        }
    }
}
