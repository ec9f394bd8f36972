/*
 * Turns event descriptors into AnalyticsEvent objects and hands them to the AnalyticsCoordinator
 * supplied through EventReporterModule. Ordinary events are tracked only while the injected config
 * manager reports enabled, while the app-launch event is stored directly. When debug toasts are
 * on, each tracked event is also shown as indented JSON on the main thread.
 */
package it.dralefen.sdk.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.widget.Toast;

import it.dralefen.sdk.DralefenDebug;

import java.util.Map;

import org.json.JSONException;

class EventReporterImpl implements EventReporter {

    @DralefenInject
    public ConfigManager configManager;

    @DralefenInject
    public AnalyticsCoordinator coordinator;

    @DralefenInject
    public Context context;

    EventReporterImpl(Context context) {
        new DralefenInjector(context)
                .withModule(new EventReporterModule())
                .inject(this);
    }

    @Override
    public void cancel() {
        coordinator.cancel();
    }

    @Override
    public void report(BaseEventDescriptor descriptor) {

        // Launch events go straight to storeEvent with no params and skip the isEnabled check and
        // the debug toast. They are therefore stored even while the config manager reports
        // disabled.
        boolean isLaunchEvent = "App Launch - success".equals(descriptor.getAction());

        if (isLaunchEvent) {
            AnalyticsEvent event = AnalyticsEvent.fromDescriptor(descriptor);
            coordinator.storeEvent(event, null);

        } else {
            if (configManager != null && configManager.isEnabled() && descriptor != null) {
                AnalyticsEvent event = AnalyticsEvent.fromDescriptor(descriptor);
                coordinator.trackEvent(event);
                if (DralefenDebug.areDebugToastsEnabled()) {
                    showDebugToast(event);
                }
            }

        }
    }

    @Override
    public void report(BaseEventDescriptor descriptor, @Nullable Map<String,Object> params) {
        // This overload has no launch special case. The params, possibly null, pass unchanged to
        // trackEventWithParams; nothing is tracked while disabled or for a null descriptor.
        if (configManager != null && configManager.isEnabled() && descriptor != null) {
            AnalyticsEvent event = AnalyticsEvent.fromDescriptor(descriptor);
            coordinator.trackEventWithParams(event, params);
            if (DralefenDebug.areDebugToastsEnabled()) {
                showDebugToast(event);
            }
        }
    }

    private void showDebugToast(final AnalyticsEvent event) {
        if (context != null) {
            // Posting to the main looper shows the toast from the main thread, whichever thread
            // report runs on.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // An indent of 4 pretty-prints the event; a JSONException just means no
                        // toast appears.
                        Toast.makeText(context, event.toString(4), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        // ignore
                    }
                }
            });
        }
    }

}
