/*
 * Posts a batch message to the analytics endpoint taken from the current configuration and reports
 * whether the response code counts as a success. resolveUrl goes from the config to its analytics
 * section to the endpoint, returning null at the first missing or empty step, and then nothing is
 * sent.
 */
package it.dralefen.sdk.internal;

import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import java.net.MalformedURLException;
import java.net.URL;

class AnalyticsEventPublisher extends BaseEventPublisher {

    AnalyticsEventPublisher(DynamicEndpointNetworkDescriptor networkDescriptor) {
        super(networkDescriptor);
    }

    @Override
    boolean publish(AnalyticsMessage data) {
        // Stays -1 when the data is null, no URL resolves or post throws, so the result is then
        // isSuccessful(-1).
        int responseCode = -1;

        if (data != null) {
            try {
                URL uploadUrl = resolveUrl();
                if (uploadUrl != null) {
                    responseCode = post(uploadUrl, data);
                    logger.d("Dralefen.Analytics", formatLog(data, isSuccessful(responseCode)));
                }
            } catch (Exception e) {
                logger.e("Dralefen.Analytics", formatLog(data, false), e);
            }
        }

        return isSuccessful(responseCode);
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    URL resolveUrl() throws MalformedURLException {
        URL result = null;

        Config config = configProvider.getConfig();
        if (config != null) {
            Analytics analytics = config.getAnalytics();
            if (analytics != null) {
                String analyticsEndpoint = analytics.getEndpoint();
                if (!TextUtils.isEmpty(analyticsEndpoint)) {
                    // A malformed endpoint throws here, and publish catches and logs the
                    // exception.
                    result = new URL(analyticsEndpoint);
                }
            }
        }

        return result;
    }
}
