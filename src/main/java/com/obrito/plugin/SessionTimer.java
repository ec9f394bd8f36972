/*
 * Runs one background thread that polls for two deadlines: a logout after a period without user
 * interaction, and a keep-alive request sent shortly before the server session would lapse.
 * start() reads the configured length, sets both intervals and starts the polling thread.
 * recordInteraction, onActiveRequest and onPassiveRequest move the timestamps forward, and
 * InteractionTouchListener feeds touches into recordInteraction. The timestamps and intervals are
 * read and written under lock, which the poll loop also holds while it checks them. The inactivity
 * deadline applies only after markInteracting has set the flag.
 */
package com.obrito.plugin;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This module is responsible for handling session timeout operations.
 * <p>Two timers are used:</p>
 * <ul>
 * <li>Save sypi session - API call to server periodically</li>
 * <li>Auto logout after a period without user interaction</li>
 * </ul>
 */
public final class SessionTimer {
    private final ScriptManager plugIn;
    private final Object lock = new Object();
    private Thread thread = null;

    private long timeoutMillis = 0;
    private long refreshMillis = 0;


    /**
     * lastInteraction drives the inactivity logout; lastWebTick drives the keep-alive request.
     */
    private long lastInteraction;
    private long lastWebTick;
    private AtomicBoolean interacting = new AtomicBoolean(false);

    SessionTimer(ScriptManager plugIn) {
        this.plugIn = plugIn;
    }

    /**
     * Indicate that the user is interacting with the plugin,
     * which enables the interaction timeout.
     */
    public void markInteracting() {
        // Until this is set, the loop never takes the timeout branch and only sends keep-alive
        // requests.
        interacting.set(true);
    }

    /**
     * Indicates user is not interacting with the plugin
     */
    void clearInteracting() {
        interacting.set(false);
    }

    void start() {
        synchronized (lock) {
            // The 14-minute default is kept when session_timeout is absent, unparseable, or at
            // most 2. For example, "15" gives 14, "30" gives 29, and "2" gives 1, which fails the
            // check and keeps 14.
            long offset = 14;

            try {
                String lengthStr = plugIn.getConfig()
                        .getString("session_timeout", "15");
                long parsed = Long.parseLong(lengthStr) - 1;
                // keep the default unless the configured value is above the minimum
                if (parsed > 1) {
                    offset = parsed;
                }
            } catch (NumberFormatException e) {
                Logger2.logWarning("Sypi Timer", "Unable to parse session_timeout");
            }
            timeoutMillis = TimeUnit.MINUTES.toMillis(offset);
            // The keep-alive fires 30 seconds before the timeout, so 14 minutes (840000 ms) gives
            // 810000 ms.
            refreshMillis = timeoutMillis - TimeUnit.SECONDS.toMillis(30);

            // Both timestamps are reset, so a restart does not find old timestamps already past
            // their deadlines.
            lastInteraction = lastWebTick = System.currentTimeMillis();

            // The thread is created only once; later calls only change the intervals that the
            // running loop reads.
            if (thread == null) {
                thread = new Thread(timerTask);
                thread.start();
            }
        }
    }

    void recordInteraction() {
        synchronized (lock) {
            lastInteraction = System.currentTimeMillis();
        }
        Logger2.logDebug("Sypi Timer", "update interaction timer");
    }

    /**
     * Updates the same timestamp as recordInteraction(), and the web tick as onPassiveRequest()
     * does.
     */
    void onActiveRequest() {
        synchronized (lock) {
            lastInteraction = System.currentTimeMillis();
        }
        Logger2.logDebug("Sypi Timer", "update session timer");
        // An active request counts both as user interaction and as server traffic.
        onPassiveRequest();
    }


    void onPassiveRequest() {
        synchronized (lock) {
            lastWebTick = System.currentTimeMillis();
        }
        Logger2.logDebug("Sypi Timer", "update webconnector timer");
    }

    private void sendSessionPing(boolean logged) {
        SypiRequest request;
        if (logged) {
            request = new SypiRequest("stayin_alive");
        } else {
            request = new SypiRequest("device_session");
        }
        request.make();
    }

    private final Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            try {
                while (true) {
                    Thread.sleep(50);
                    synchronized (lock) {
                        long now = System.currentTimeMillis();
                        // The timeout branch wins over the keep-alive for that pass. Resetting
                        // lastInteraction stops it from firing again 50 ms later. logOut and the
                        // event dispatch run while lock is held, so other threads calling
                        // recordInteraction wait until they return.
                        if (interacting.get() && now - lastInteraction > timeoutMillis) {
                            Logger2.logDebug("Sypi Timer", "Interaction timer timed out");
                            lastInteraction = now;
                            plugIn.getLoginManager().markLoginBlocked();
                            plugIn.logOut();
                            plugIn.dispatchEvent(PlugInEventListener.PlugInEvent.SESSION_TIMED_OUT);
                        } else if (now - lastWebTick > refreshMillis) {
                            boolean logged = plugIn.getAuthManager().isLoggedIn();
                            sendSessionPing(logged);
                            lastWebTick = now;
                        }
                    }
                }
            } catch (Throwable e) {
                // Any throwable, including an interrupt during sleep, ends the loop and the
                // thread.
                Logger2.logException(e);
            }
        }
    };

    /**
     * {@link android.view.View.OnTouchListener} implementation responsible for registering view interactions
     */
    static class InteractionTouchListener implements View.OnTouchListener {
        private final ScriptManager plugIn;

        public InteractionTouchListener(ScriptManager plugIn) {
            this.plugIn = plugIn;
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            plugIn.getSessionTimer().recordInteraction();
            // Returning false leaves the touch unconsumed, so the views underneath still receive
            // it.
            return false;
        }
    }

}
