/*
 * Batches analytics events and triggers their upload on a timer. Each trackEvent call stores the
 * event on a new background thread, adding any non-null params as custom dimensions. It then
 * starts a 10 s countdown if none is running and the GDPR compliance manager reports compliance.
 * When the countdown ends, timerRunning is cleared; if storage still reports events, the upload
 * service is started and the countdown starts again. Uploads therefore repeat every 10 s until
 * hasEvents returns false.
 */
package it.dralefen.sdk.internal.analytics;

import android.content.Context;
import android.os.CountDownTimer;

import androidx.annotation.VisibleForTesting;

import it.dralefen.sdk.internal.DralefenGDPRComplianceManagerInternal;
import it.dralefen.sdk.internal.util.Logging;

import java.util.Iterator;
import java.util.Map;

/**
 * Coordinates logging analytic events and schedule their upload
 */
@VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
public class AnalyticsCoordinator extends CountDownTimer {
    private static final String TAG = "Dralefen.Analytics";

    private static final long DURATION_MS = 10000; // Analytics initial countdown right when an event is sent in millis
    private static final long INCREMENT_MS = 2000; // Analytics countdown tick interval in millis

    private final Context context;
    private final AnalyticsStorageManager storageManager;
    private final DralefenGDPRComplianceManagerInternal gdprComplianceManager;

    /**
     * Set before start() and cleared in onFinish, so trackEvent calls made during a countdown do
     * not restart it.
     */
    @VisibleForTesting
    boolean timerRunning;

    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public AnalyticsCoordinator(Context context, AnalyticsStorageManager storageManager, DralefenGDPRComplianceManagerInternal gdprMgr) {
        super(DURATION_MS, INCREMENT_MS);

        this.context = context;
        this.storageManager = storageManager;
        this.gdprComplianceManager = gdprMgr;
    }

    /**
     * The 2 s ticks are not used; only onFinish acts.
     */
    @Override
    public void onTick(long l) {

    }

    @Override
    public void onFinish() {
        Logging.getInstance().d(TAG, "onFinish");

        timerRunning = false;

        // With a null context nothing is uploaded and the countdown is not restarted, so uploads
        // wait for the next trackEvent.
        if (context != null) {

            if (storageManager.hasEvents()) {
                startUploadService(context);
                startTimerIfNeeded();
            }
        }
    }

    /**
     * Start timer within AnalyticsCoordinator. Upon timer expiry, {@link AnalyticsUploadService}
     * will be initiated to upload all the currently cached analytics events.
     */
    public void trackEvent(AnalyticsEvent analyticsEvent) {
        Logging.getInstance().d(TAG, "trackEvent: " + (analyticsEvent != null ? analyticsEvent.toString() : "null"));

        storeEventAsync(analyticsEvent, null);
        startTimerIfNeeded();
    }

    /**
     * Start timer within AnalyticsCoordinator. Upon timer expiry, {@link AnalyticsUploadService}
     * will be initiated to upload all the currently cached analytics events.
     */
    public void trackEvent(AnalyticsEvent analyticsEvent, Map<String, Object> params) {
        Logging.getInstance().d(TAG, "trackEvent (with params): " + (analyticsEvent != null ? analyticsEvent.toString() : "null"));

        storeEventAsync(analyticsEvent, params);
        startTimerIfNeeded();
    }

    @VisibleForTesting
    void startUploadService(Context context) {
        // An IllegalStateException from starting the service is swallowed, so onFinish still goes
        // on to restart the countdown.
        try {
            AnalyticsUploadService.startUploadService(context);
        } catch (IllegalStateException e) {
            // ignored: the upload service could not be started
        }
    }

    @VisibleForTesting
    void startTimerIfNeeded() {
        // Without compliance the countdown never starts, but trackEvent has already called
        // storeEventAsync, so the event is still written to storage.
        if(!gdprComplianceManager.isGDPRCompliant()) {
            return;
        }

        if (!timerRunning) {
            timerRunning = true;
            start();
        }
    }

    /**
     * Storage runs on its own thread and is not awaited, so the countdown may start before the row
     * is written; hasEvents is checked only when the countdown ends. A null event stores nothing
     * and starts no thread.
     */
    void storeEventAsync(final AnalyticsEvent analyticsEvent, final Map<String, Object> params) {
        if (analyticsEvent != null) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    if (params != null) {
                        Iterator iterator = params.keySet().iterator();
                        while (iterator.hasNext()) {
                            // Keys with null values are skipped, and addCustomDimension also drops
                            // any key not in the event's list of valid dimension keys.
                            String key = (String) iterator.next();
                            Object value = params.get(key);
                            if (value != null) {
                                analyticsEvent.addCustomDimension(key, value);
                            }
                        }
                    }

                    storageManager.store(analyticsEvent);
                }
            });
            thread.start();
        }
    }
}
