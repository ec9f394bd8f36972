package com.welsavel.sdk.metrics;

import android.content.Context;

import com.google.gson.JsonObject;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.SdkFeature;
import com.welsavel.sdk.metrics.model.TrackingEvent;
import com.welsavel.sdk.metrics.model.TrackingEvent.Builder;
import com.welsavel.sdk.metrics.requests.LegacyTrackingEventRequest;
import com.welsavel.sdk.metrics.requests.TrackingEventRequest;
import com.welsavel.sdk.network.response.SdkGsonDefaultResponse;
import com.welsavel.sdk.utility.GsonParserUtils;
import com.welsavel.sdk.utility.SdkUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

/**
 * <p>
 * This Class is used for sending out Metrics to the Welsavel servers
 * </p>
 */
public class Metrics {

    /*=================================================
     // Debug Logging
     ==================================================*/
    private static final String logTag = Metrics.class.getSimpleName();

    /*=================================================
     // Constants
     ==================================================*/
    public static final DateFormat METRICS_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /*=================================================
     // Declarations
     ==================================================*/
    private Context context;
    private ExecutorService executorService;
    private final WelsavelSdk sdk;

    private boolean initialized;

    /**
     * Takes the application context and the shared executor from WelsavelSdk, and marks the
     * instance initialized so later initialize(...) calls change nothing.
     */
    public Metrics(WelsavelSdk gdk) {
        context = gdk.getApplicationContext();
        executorService = WelsavelSdk.getExecutorService();
        initialized = true;
        this.sdk = gdk;
    }

    /**
     * @see WelsavelSdk#getDefaultInstance()
     * @param sectionNames Section names to pass to the metrics server.
     * @deprecated Please use {@link com.welsavel.sdk.WelsavelSdk#getMetrics()} & the metrics tool instead.
     */
    @Deprecated
    public static void trackSections(String... sectionNames) {
        // Resolves through the default SDK instance, so this can only run after that instance
        // exists.
        Metrics metrics = getInstance();
        metrics.track(sectionNames);
    }

    /**
     * @see WelsavelSdk#getDefaultInstance()
     * @see com.welsavel.sdk.WelsavelSdk#getMetrics()
     *
     * @return The default SDK's instance of the Metrics
     * @deprecated Use {@link WelsavelSdk#getMetrics()} instead.
     */
    @Deprecated
    public static Metrics getInstance() {
        return WelsavelSdk.getDefaultInstance().getMetrics();
    }

    public void track(String... sectionNames) {
        String currentDateTime = METRICS_DATE_FORMAT.format(new Date());
        // Section event carries type "section", the names as a breadcrumb list, and the local time
        // in METRICS_DATE_FORMAT. With null or no names the list key is left out, but the event is
        // still sent.
        Builder builder = new Builder()
            .addEventField("type", "section")
            .addBreadcrumbEntry("sectionNames", sectionNames)
            .addEventField("datetime", currentDateTime);
        // Dropped without notice when the context or executor is missing.
        sendTrackingEvent(builder);
    }

    /**
     * DO NOT USE
     *
     * @param executorService Your instance of the Executor Service
     */
    void setExecutorService(ExecutorService executorService) {
        this.executorService = executorService;
    }

    /**
     * DO NOT USE
     *
     * <p>
     * This method is not meant for general use. Stores the application context of the given context.
     * </p>
     *
     * @param context Your Application Context
     */
    void setContext(Context context) {
        // Only the application context is kept, so a shorter-lived context passed here is not
        // held.
        this.context = context.getApplicationContext();
    }

    /**
     * This method should be called when the context is being destroyed. It removes the context reference and shuts
     * down and removes the executor service.
     *
     * @see #setContext(Context)
     */
    void tearDown() {
        // After this call isReady() is false and every send method ignores its events.
        if(context != null) {
            context = null;
        }

        if(executorService != null) {
            // Queued events that have not started are discarded and running sends are interrupted.
            executorService.shutdownNow();
            executorService = null;
        }
    }

    /**
     * Only fills a context or executor that is still null. The flag flips only once both are
     * present, so a partial call can be completed by a later one. Returns this for chaining.
     */
    public synchronized Metrics initialize(Context context, ExecutorService executorService) {
        if(!initialized) {
            if(this.context == null) {
                this.context = context == null ? null : context.getApplicationContext();
            }

            if(this.executorService == null) {
                this.executorService = executorService == null ? null : executorService;
            }

            if(isReady()) {
                initialized = true;
            }
        }

        return this;
    }

    public synchronized Metrics initialize(SdkFeature<?> feature) {
        // Returns null instead of this when the feature is null. The executor always comes from
        // WelsavelSdk, not from the feature.
        return feature != null ? initialize(feature.getContext(), WelsavelSdk.getExecutorService()) : null;
    }

    private boolean isReady() {
        return context != null && executorService != null;
    }

    /**
     * This method will submit a Tracking Event to the Welsavel API
     *
     * @param events Events to submit to the Welsavel API
     */
    public void sendTrackingEvent(Builder... events) {
        // A null or empty event array submits nothing.
        if(isReady()) {
            if(events != null && events.length > 0) {
                submitTrackingEvents(events);
            }
        }
    }

    /**
     * This method will submit a Tracking Event to the Welsavel API
     *
     * @deprecated Use the {@link #sendTrackingEvent(Builder...)} method instead. This method exists to provide an
     *             upgrade path for legacy API users.
     * @param events Events to submit to the Welsavel API
     */
    @Deprecated
    public void sendLegacyTrackingEvent(Builder... events) {
        if(isReady()) {
            if(events != null && events.length > 0) {
                submitLegacyTrackingEvents(events);
            }
        }
    }

    @Deprecated
    public void sendLegacyTrackingEvent(String eventType, String objectType, String objectId, int userId) {
        if(isReady()) {
            // Sends exactly one event built from the four values.
            submitLegacyTrackingEvents(createLegacyTrackingEvent(eventType, objectType, objectId, userId));
        }
    }

    /**
     * All builders go into one request. The legacy path sends one request per builder. Returns
     * null when the executor rejects the task, for example after shutdown.
     */
    private Future<?> submitTrackingEvents(final Builder... events) {
        try {
            // Builders are built on the worker thread, so fields added to them before the task
            // runs are included.
            return executorService.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        TrackingEventRequest eventRequest = new TrackingEventRequest(sdk);
                        eventRequest.addEvent(events);
                        // Failures are only logged here. The send methods discard the returned
                        // Future, so nothing else reports them.
                        SdkGsonDefaultResponse eventResponse = (SdkGsonDefaultResponse) eventRequest.getResponse(context);
                        if(eventResponse != null) {
                            WelsavelSdk.getLogger().d(logTag, "Tracking event received successfully.");
                        }
                    } catch (Exception e) {
                        WelsavelSdk.getLogger().e(logTag, "Failed to send tracking events: " + e.getMessage(), e);
                    }
                }
            });
        } catch (RejectedExecutionException e) {
            WelsavelSdk.getLogger().w(logTag, "Could not send Tracking Events because our Executor has rejected them.");
            return null;
        }
    }

    /**
     * Reads each field back using the keys written by createLegacyTrackingEvent. Empty values are
     * left out by the request's setters.
     */
    private Future<?> submitLegacyTrackingEvents(final Builder... events) {
        try {
            return executorService.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        if(events != null && events.length > 0) {
                            for(Builder e : events) {
                                JsonObject event = e.build().getOutgoingTrackingEvent();
                                LegacyTrackingEventRequest eventRequest = new LegacyTrackingEventRequest(sdk);
                                eventRequest.setEventType(GsonParserUtils.getAsString(event, "eventType"));
                                // The event's "bannerType" field is sent as the object type.
                                eventRequest.setObjectType(GsonParserUtils.getAsString(event, "bannerType"));
                                eventRequest.setObjectId(GsonParserUtils.getAsString(event, "objectId"));
                                eventRequest.setActorId(GsonParserUtils.getAsString(event, "userId"));
                                SdkGsonDefaultResponse eventResponse = eventRequest.getResponse(context);
                                if(eventResponse != null) {
                                    // A reported error is only logged. The event is not retried.
                                    String error = eventResponse.getString("error", null);
                                    if(!SdkUtils.isNullOrEmpty(error)) {
                                        WelsavelSdk.getLogger().d(logTag, "Got back error message: " + error);
                                    } else {
                                        WelsavelSdk.getLogger()
                                                .d(logTag, "No errors reported. Tracking Event received successfully.");
                                    }
                                    WelsavelSdk.getLogger().d(logTag, "Tracking event received successfully.");
                                }
                            }
                        }
                    } catch (Exception e) {
                        WelsavelSdk.getLogger().e(logTag, "Failed to send tracking events: " + e.getMessage(), e);
                    }
                }
            });
        } catch (RejectedExecutionException e) {
            WelsavelSdk.getLogger().w(logTag, "Could not send Tracking Events because our Executor has rejected them.");
            return null;
        }
    }

    /**
     * Creates a new tracking event from the given data
     *
     * @param eventType event type
     * @param bannerType banner type
     * @param objectId object id
     * @param userId user id
     * @return Builder with the provided data
     * @deprecated This method exists temporarily to migrate legacy API users
     */
    @Deprecated
    public TrackingEvent.Builder createLegacyTrackingEvent(String eventType, String bannerType, String objectId,
        int userId) {
        // The int user id becomes text, e.g. 42 gives "42", so the actor id is never empty.
        return new TrackingEvent.Builder()
            .addEventField("eventType", eventType)
            .addEventField("bannerType", bannerType)
            .addEventField("objectId", objectId)
            .addEventField("userId", String.valueOf(userId));
    }
}
