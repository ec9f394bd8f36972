/*
 * Counts pending requests and shows a progress view that swallows touches while any are
 * outstanding. beginProgress and endProgress change pendingCount under lock from any thread and
 * post show or hide runnables to the UI thread, where visibility changes only while the host
 * screen is active. The count starts at one, like after reset, so a screen starts covered until an
 * endProgress or forceHide clears it.
 */
package com.obrito.plugin;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import com.welsavel.sdk.utility.UiThreadUtil;

/**
 * Manages progress overlay state for a screen.
 */
public final class ProgressOverlay {

    /**
     * Guards pendingCount, which callers change from their own threads and the runnables read on
     * the UI thread.
     */
    private final Object lock = new Object();
    private final View progressView;
    private int pendingCount = 1;





    /**
     * Sets the count to zero instead of decrementing, so every outstanding begin is discarded
     * before hiding.
     */
    private final Runnable hideAfterReset = new Runnable() {
        @Override
        public void run() {
            synchronized (lock) {
                pendingCount = 0;
            }
            if (host.isActive()) {
                progressView.setVisibility(View.GONE);
            }
        }
    };
    private final PlugInScreen host;

    ProgressOverlay(View rootView, PlugInScreen t) {
        host = t;
        if (rootView == null) {
            progressView = null;
        } else {
            progressView = rootView.findViewById(R.id.sypi_fragment_progress);

            // consume all touches so the views behind the overlay can't be used
            progressView.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
    }

    /**
     * Forces overlay hidden without waiting for pending requests to finish.
     */
    public void forceHide() {
        UiThreadUtil.post(hideAfterReset);
    }

    /**
     * Marks a request ended. If the request is the last request pending, the overlay disappears.
     */
    public void endProgress() {
        int p = 0;
        synchronized (lock) {
            pendingCount--;
            // Clamped so extra end calls can't drive the count negative; a stray endProgress at
            // zero leaves it at zero and still schedules a hide.
            if (pendingCount < 0) {
                pendingCount = 0;
            }
            p = pendingCount;
        }
        if (p == 0) {
            // The hide is posted with a 5 ms delay and hideRunnable checks the count again, so a
            // beginProgress arriving in between keeps the overlay up.
            UiThreadUtil.postDelayed(hideRunnable, 5);
        }
    }

    /**
     * Immediately shows the overlay.
     */
    public void showNow() {
        UiThreadUtil.post(showRunnable);
    }

    /**
     * Marks a request started. Overlay becomes forcibly visible.
     */
    public void beginProgress() {
        synchronized (lock) {
            pendingCount++;
        }
        UiThreadUtil.post(showRunnable);
    }

    /**
     * Resets the pending count to one and shows the overlay. Must run on the main thread.
     */
    void reset() {
        // Checked because this sets the view visible directly instead of posting to the UI thread.
        UiThreadUtil.checkIfOnMainThread();
        synchronized (lock) {
            pendingCount = 1;
        }
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
    }




    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (lock) {
                if (pendingCount > 0) {
                    return;
                }
            }
            if (host.isActive()) {
                progressView.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Shows without looking at the count; beginProgress and showNow both post it.
     */
    private final Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            if (host.isActive()) {
                progressView.setVisibility(View.VISIBLE);
            }
        }
    };
}
