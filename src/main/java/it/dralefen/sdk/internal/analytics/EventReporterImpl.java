/*
 * Turns descriptor-based track calls into AnalyticsEvent objects and passes them to
 * AnalyticsCoordinator. Most calls go through dispatchEvent, which drops events unless analytics
 * are enabled in ConfigManager and shows a debug toast when debug toasts are on. The app-launch
 * success action is instead stored directly through storeEventAsync.
 */
package it.dralefen.sdk.internal.analytics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.Nullable;

import it.dralefen.sdk.internal.DralefenDebug;
import it.dralefen.sdk.internal.config.ConfigManager;

import java.util.Map;

import org.json.JSONException;

public class EventReporterImpl implements EventReporter {
    private final AnalyticsCoordinator coordinator;
    private final ConfigManager configManager;
    private final Context context;

    public EventReporterImpl(Context context, ConfigManager configManager, AnalyticsCoordinator coordinator) {
        assert context != null;
        assert configManager != null;
        assert coordinator != null;
        this.context = context;
        this.configManager = configManager;
        this.coordinator = coordinator;
    }

    @Override
    public void stop() {
        // Stopping cancels the coordinator's countdown, and the next tracked event starts it again.
        this.coordinator.cancel();
        this.coordinator.timerRunning = false;
    }

    @Override
    public void track(BaseEventDescriptor eventDescriptor) {
        // The app-launch success action skips dispatchEvent. It is stored even when analytics are
        // disabled, carries no dimensions and never shows a debug toast.
        if ("App Launch - success".equals(eventDescriptor.getAction())) {
            AnalyticsEvent event = AnalyticsEvent.initWithDescriptor(eventDescriptor);
            coordinator.storeEventAsync(event, null);
        } else {
            dispatchEvent(AnalyticsEvent.initWithDescriptor(eventDescriptor), null);
        }
    }

    @Override
    public void track(BaseEventDescriptor eventDescriptor, String jobId, @Nullable Map<String, Object> parameters) {
        AnalyticsEvent event = AnalyticsEvent.initWithDescriptor(eventDescriptor);
        // The job id is set on the event before dispatch, so it reaches the coordinator together
        // with the event.
        event.setJobId(jobId);
        dispatchEvent(event, parameters);
    }

    @Override
    public void track(BaseEventDescriptor eventDescriptor, @Nullable Map<String, Object> dimensions) {
        dispatchEvent(AnalyticsEvent.initWithDescriptor(eventDescriptor), dimensions);
    }

    /**
     * Events are dropped silently when analytics are disabled. The event check guards against a
     * null from AnalyticsEvent.initWithDescriptor.
     */
    private void dispatchEvent(AnalyticsEvent event, @Nullable Map<String, Object> dimensions) {
        if (configManager != null && configManager.isAnalyticsEnabled()) {
            if (event != null) {
                coordinator.trackEvent(event, dimensions);
                if (DralefenDebug.getInstance().areDebugToastsEnabled()) {
                    showDebugToast(event);
                }
            }
        }
    }

    /**
     * The toast is posted to the main looper, so track can be called from any thread. Its text is
     * the event's JSON indented by four spaces, and a JSONException just means no toast is shown.
     */
    private void showDebugToast(final AnalyticsEvent event) {
        if (this.context != null) {
            Handler handler = new Handler(Looper.getMainLooper());
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        Toast toast = Toast.makeText(context, event.toString(4), Toast.LENGTH_SHORT);
                        toast.show();
                    } catch (JSONException e) {

                    }
                }
            };
            handler.post(runnable);
        }
    }
}
