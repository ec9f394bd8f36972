/*
 * Holds the process-wide singleton through which SDK internals share the current theme and event
 * reporter. getInstance creates the instance lazily under the class lock, so concurrent first
 * calls still yield one instance. Both fields start out null and are plain unsynchronized fields,
 * so they must be set before readers such as layer fragments fetch them.
 */
package it.dralefen.sdk.internal;

import it.dralefen.sdk.DralefenTheme;
import it.dralefen.sdk.internal.analytics.EventReporter;

public class SharedInstanceManager {

    private static SharedInstanceManager sharedInstanceManager;

    private DralefenTheme dralefenTheme;

    private EventReporter eventReporter;

    public static synchronized SharedInstanceManager getInstance() {
        if (sharedInstanceManager == null) {
            sharedInstanceManager = new SharedInstanceManager();
        }

        return sharedInstanceManager;
    }

    /**
     * Internal use only.
     */
    public DralefenTheme getDralefenTheme() {
        return dralefenTheme;
    }

    /**
     * Internal use only.
     */
    public void setDralefenTheme(DralefenTheme dralefenTheme) {
        this.dralefenTheme = dralefenTheme;
    }

    /**
     * Internal use only.
     */
    public EventReporter getEventReporter() {
        return eventReporter;
    }

    /**
     * Internal use only.
     */
    public void setEventReporter(EventReporter eventReporter) {
        this.eventReporter = eventReporter;
    }
}
