/*
 * Contract for reporting analytics events, with or without parameters, and for cancelling, which
 * EventReporterImpl forwards to its coordinator.
 */
package it.dralefen.sdk.internal;

import java.util.Map;

/*package*/ interface EventReporter {

    void cancel();

    void report(BaseEventDescriptor eventDescriptor);

    void report(BaseEventDescriptor eventDescriptor, Map<String,Object> params);
}
