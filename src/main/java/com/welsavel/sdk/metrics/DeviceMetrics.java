package com.welsavel.sdk.metrics;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.metrics.model.TrackingEvent;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The device's make, system and screen, sent as a "device_metrics" tracking event.
 */
public class DeviceMetrics {

    private DeviceMetrics() {
    }

    static TrackingEvent.Builder toTrackingEvent(Context context) {
        final DisplayMetrics display = context.getResources().getDisplayMetrics();
        return new TrackingEvent.Builder()
            .addEventField("type", "device_metrics")
            .addEventField("manufacturer", Build.MANUFACTURER)
            .addEventField("model", Build.MODEL)
            .addEventField("os_version", Build.VERSION.RELEASE)
            .addEventField("screen_width", String.valueOf(display.widthPixels))
            .addEventField("screen_height", String.valueOf(display.heightPixels));
    }

    /**
     * Sends the device metrics once the SDK has initialized, when the session and location they go
     * with are known, and again each time the app comes to the foreground after that.
     */
    public static class Tracker {
        private final WelsavelSdk sdk;
        private final AtomicBoolean sdkInitComplete = new AtomicBoolean(false);

        public Tracker(WelsavelSdk sdk) {
            this.sdk = sdk;
        }

        /**
         * Called on the main thread; the event is sent on the metrics executor. Does nothing before
         * {@link #onSdkInitComplete()}, which sends the first event.
         */
        public void trackDeviceMetrics() {
            if (sdkInitComplete.get()) {
                sdk.getMetrics().sendTrackingEvent(toTrackingEvent(sdk.getContext()));
            }
        }

        public void onSdkInitComplete() {
            sdkInitComplete.set(true);
            trackDeviceMetrics();
        }
    }
}
