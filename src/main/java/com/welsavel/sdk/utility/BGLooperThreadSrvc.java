package com.welsavel.sdk.utility;

import android.os.Handler;
import android.os.Looper;

/**
 * One process-wide background thread with its own Looper. Work posted here runs one item at a
 * time, in the order it was posted.
 */
public class BGLooperThreadSrvc 
{
	private static volatile Handler handler;
	private static Thread thread;
	private static final Object lock = new Object();
	
    public static void initialize()
    {
    	synchronized (lock)
    	{
	        // Checked under the lock, so concurrent callers start at most one thread and later
	        // calls do nothing.
	        if (thread != null)
	        {	        	
	            awaitHandler();
	            return; // BGHandler is already ready to handle posted actions
	        }
	        thread = new Thread(new Runnable()
	        {
	            @Override public void run()
	            {
	                runLooper();
	            }
	        });
	        thread.start();
	        awaitHandler();
    	}
    }
 
    // Called with lock held; waits until the looper thread has created the handler
    private static void awaitHandler()
    {
        boolean interrupted = false;
        while (handler == null)
        {
            try
            {
                lock.wait();
            }
            catch (InterruptedException e)
            {
                interrupted = true;
            }
        }
        if (interrupted)
        {
            Thread.currentThread().interrupt();
        }
    }

    // Runs on the background looper thread
    private static void runLooper()
    {
        try
        {
            // prepare() must come before creating the Handler. loop() then blocks for the life of
            // the thread.
            Looper.prepare(); // to be able to process messages in our queue
            synchronized (lock)
            {
                handler = new Handler(Looper.myLooper());
                lock.notifyAll();
            }
            while (true)
            {
                try
                {
                    Looper.loop();  // process messages in queue
                    break;
                }
                catch (Throwable t)
                {
                    // A failing runnable is printed and the loop resumes with the next message.
                    t.printStackTrace();
                }
            }
        }
        catch (Throwable t)
        {
           // A failure is only printed, and the thread then ends.
           t.printStackTrace();
        }
    }
 
    public static void postDelayed(Runnable r, long delayMillis)
    {
        if (handler == null)
        {
            throw new IllegalStateException("Service has not been intialized yet");
        }
        // A null runnable is ignored, but only after the initialization check, so an uninitialized
        // service still throws.
        if (r == null)
        {
            return;
        }

        // This call will return immediately, but the execution of this runnable
        // will happen later on BGLooperThread
        handler.postDelayed(r, delayMillis);
    }
 
    public static void post(Runnable r)
    {
		if (handler == null)
		{
			throw new IllegalStateException("Service has not been intialized yet");
		}
		if (r == null)
		{
			return;
		}

    	// this will become synchronous if the calling thread is the thread that the handler is attached to
    	if (handler.getLooper().getThread() == Thread.currentThread())
    	{
    		r.run();
    	}
    	else
    	{
    		// This call will return immediately, but the execution of this runnable
    		// will happen later on BGLooperThread
    		handler.post(r);
    	}
    }
}
