package it.dralefen.sdk.internal;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.annotation.VisibleForTesting;

import it.dralefen.sdk.internal.util.Logger;

import java.util.Map;

/**
 * <p>
 * This class handles interfacing with Dralefen's analytics services.
 * It uses a {@link CountDownTimer} to ensure events are uploaded at reasonable intervals after
 * one or multiple events have been sent to be stored by
 * {@link #trackEvent(AnalyticsEvent)} or {@link #trackEventWithParams(AnalyticsEvent, Map)}.
 * </p>
 * <p>
 * The {@link CountDownTimer} is started when an event is tracked, unless it is already running.
 * When the timer finally runs out and there are pending events, we launch a service to handle
 * the actual upload process for us and start the timer again (see {@link #onFinish()}).
 * </p>
 */
@VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
class AnalyticsCoordinator extends CountDownTimer {
    private static final long MILLISECONDS_IN_SECOND = 1000L;

    @DralefenInject
    public Logger logger;
    @DralefenInject
    public DralefenGDPRComplianceManagerImpl gdprManager;
    @DralefenInject
    public Context context;
    @DralefenInject
    public AnalyticsStorageManager storageManager;

    // We allow package access so we can do tricky things with the timer in tests
    @VisibleForTesting
    boolean timerActive;

    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    AnalyticsCoordinator(Context context) {
        // A 30-second countdown with 10-second ticks. Ticks are ignored and only onFinish acts, so
        // uploads start at most about once every 30 seconds while events are pending.
        super(30L * MILLISECONDS_IN_SECOND, 10L * MILLISECONDS_IN_SECOND);
        new DralefenInjector(context).withModule(new AnalyticsCoordinatorModule()).inject(this);
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onFinish() {
        logger.d("Dralefen.Analytics", "onFinish");

        // Cleared before startTimer below, otherwise startTimer would see the timer as running and
        // would not restart it.
        timerActive = false;

        // With no pending events the timer stays stopped until the next tracked event starts it
        // again.
        if (context != null && storageManager.hasEvents()) {
            startUploadService(context);
            startTimer();
        }
    }

    public void trackEvent(AnalyticsEvent event) {
        logger.d("Dralefen.Analytics", "trackEvent: " + (event != null ? event.toString() : "null"));
        storeEvent(event, null);
        startTimer();
    }

    public void trackEventWithParams(AnalyticsEvent event, Map<String, Object> params) {
        logger.d("Dralefen.Analytics", "trackEvent (with params): " + (event != null ? event.toString() : "null"));
        storeEvent(event, params);
        startTimer();
    }

    /**
     * A failure to start the upload service is swallowed. The events stay in storage and the timer
     * keeps running.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    void startUploadService(Context context) {
        try {
            AnalyticsUploadService.start(context);
        } catch (IllegalStateException e) {
            // The upload service may not be startable at this point (e.g. while the app is in
            // the background); the events stay stored for a later attempt
        }
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    void startTimer() {
        // We only start the timer if the compliance manager allows it and it isn't running already
        if (gdprManager.isAnalyticsEnabled() && !timerActive) {
            timerActive = true;

            start();
        }
    }

    void storeEvent(final AnalyticsEvent event, final Map<String, Object> params) {
        // A null event stores nothing, although the track methods still start the timer.
        if (event != null) {
            // Storing touches the database, so we shouldn't run it on the main thread
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Null values are skipped. Keys that are not in the event's allowed list are
                    // dropped by putIfAllowed.
                    if (params != null) {
                        for (String key : params.keySet()) {
                            Object value = params.get(key);
                            if (value != null) {
                                event.putIfAllowed(key, value);
                            }
                        }
                    }

                    storageManager.store(event);
                }
            }).start();
        }
    }
}
