/*
 * Contract for recording analytics events from descriptors, optionally with a job id and a
 * dimension map, plus a stop call.
 */
package it.dralefen.sdk.internal.analytics;

import androidx.annotation.Nullable;

import java.util.Map;

public interface EventReporter {

   void stop();

   void track(BaseEventDescriptor descriptor);

   void track(BaseEventDescriptor descriptor, String jobId, @Nullable Map<String, Object> params);

   void track(BaseEventDescriptor descriptor, @Nullable Map<String, Object> params);
}
