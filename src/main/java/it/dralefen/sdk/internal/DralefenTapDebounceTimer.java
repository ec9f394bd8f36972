package it.dralefen.sdk.internal;

import android.os.CountDownTimer;

/**
 * One-second tap debounce window. Every debounced tap restarts the window.
 */
class DralefenTapDebounceTimer extends CountDownTimer {
    private boolean pending;

    public DralefenTapDebounceTimer() {
        super(1000, 1000);
    }

    /**
     * Returns:
     * {@code false} if this is the first call AKA not a debounce within the interval
     * {@code true} if this IS a debounce within the interval
     */
    public boolean debounce() {
        // Repeated taps keep returning true until a full second passes with no tap.
        if (pending) {
            cancel();
            start();
            return true;
        } else {
            pending = true;
            start();
            return false;
        }
    }

    @Override
    public void onTick(long l) {

    }

    @Override
    public void onFinish() {
        pending = false;
    }
}
