/*
 * Sends one analytics message at a time to the endpoint named in the current configuration,
 * without queuing or retry. postEventMessage reduces the result to a boolean through the inherited
 * isSuccess check on the HTTP status. postEventMessageForResponse also decodes the body with
 * AnalyticsResponseDeserializer. Both look up the URL through getAnalyticsUrl on every call, so a
 * changed config applies to the next send, and both catch and log any exception.
 */
package it.dralefen.sdk.internal.analytics;

import android.text.TextUtils;

import androidx.annotation.VisibleForTesting;

import it.dralefen.sdk.internal.DynamicEndpointNetworkDescriptor;
import it.dralefen.sdk.internal.NetworkResponse;
import it.dralefen.sdk.internal.config.Config;
import it.dralefen.sdk.internal.config.ConfigManager;
import it.dralefen.sdk.internal.util.Logging;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Simple publisher which does not handle queuing, scheduling or reattempts
 */
public class AnalyticsEventPublisher extends BaseEventPublisher {
    protected static final String TAG = "Dralefen.Analytics";

    public AnalyticsEventPublisher(DynamicEndpointNetworkDescriptor descriptor, ConfigManager configManager) {
        super(descriptor, configManager);
    }

    /**
     * Post an AnalyticsMessage to the Analytics backend endpoint.
     * @param analyticsMessage
     * @return
     */
    @Override
    public boolean postEventMessage(AnalyticsMessage analyticsMessage) {
        // Stays -1 when the message is null, no URL is configured or the post throws, and that
        // value is still passed to isSuccess.
        int status = -1;

        if (analyticsMessage != null) {
            try {
                URL url = getAnalyticsUrl();
                if (url != null) {
                    status = post(url, analyticsMessage);
                    Logging.getInstance().d(TAG, formatMessage(analyticsMessage, isSuccess(status)));
                }
            } catch (Exception e) {
                Logging.getInstance().e(TAG, formatMessage(analyticsMessage, false), e);
            }
        }

        return isSuccess(status);
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public NetworkResponse<AnalyticsResponse> postEventMessageForResponse(AnalyticsMessage analyticsMessage) {
        // Stays null for a null message, a missing URL or any exception during the post.
        NetworkResponse<AnalyticsResponse> networkResponse = null;

        if (analyticsMessage != null) {
            try {
                URL url = getAnalyticsUrl();
                if (url != null) {
                    networkResponse = post(url, new AnalyticsResponseDeserializer(), analyticsMessage);
                    Logging.getInstance().d(TAG, formatMessage(analyticsMessage, isSuccess(networkResponse)));
                }
            } catch (Exception e) {
                Logging.getInstance().e(TAG, formatMessage(analyticsMessage, false), e);
            }
        }

        return networkResponse;
    }

    @SuppressWarnings("WeakerAccess")
    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public URL getAnalyticsUrl() throws MalformedURLException {
        // Null when the config, its analytics section or the endpoint is missing or empty. A
        // malformed endpoint throws MalformedURLException, which both post methods catch.
        URL url = null;

        Config config = configManager.getConfig();
        if (config != null) {
            Analytics analytics = config.getAnalytics();
            if (analytics != null) {
                String path = analytics.getEndpoint();
                if (!TextUtils.isEmpty(path)) {
                    url = new URL(path);
                }
            }
        }

        return url;
    }
}
