/*
 * Defines the event store used for analytics uploads: storing events, reading pending ones,
 * marking them sent or failed, and removing either expired events or the events in a given list.
 */
package it.dralefen.sdk.internal.analytics;

import java.util.List;

public interface AnalyticsStorageManager {
    void clear();

    void store(AnalyticsEvent event);

    void deleteEvents(List<AnalyticsEvent> mEvents);

    void updateStatus(List<AnalyticsEvent> mEvents, boolean sent);

    void deleteExpired();

    void markFailed(List<AnalyticsEvent> mEvents);

    List<AnalyticsEvent> getEvents();

    boolean hasEvents();
}
