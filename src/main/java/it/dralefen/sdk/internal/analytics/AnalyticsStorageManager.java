package it.dralefen.sdk.internal.analytics;

import java.util.List;

/**
 * Keeps analytics events on the device until they are uploaded.
 */
public interface AnalyticsStorageManager {

    void deleteAllEvents();

    void deleteEvents(List<AnalyticsEvent> events);

    void deleteInvalidEvents();

    List<AnalyticsEvent> getEvents();

    boolean hasValidEvents();

    void incrementFailCount(List<AnalyticsEvent> events);

    void storeEvent(AnalyticsEvent event);

    void updateStatus(List<AnalyticsEvent> events, boolean queued);
}
