/*
 * Base for network clients that send AnalyticsMessage batches. Subclasses implement
 * postEventMessage and can use formatMessage to build a log line for the outcome.
 */
package it.dralefen.sdk.internal.analytics;

import it.dralefen.sdk.internal.BaseNetworkClient;
import it.dralefen.sdk.internal.BaseNetworkDescriptor;
import it.dralefen.sdk.internal.config.ConfigManager;

import org.json.JSONException;

public abstract class BaseEventPublisher extends BaseNetworkClient {

    protected static final String PREFIX_SUCCESS = "SUCCESS:\n\n";
    protected static final String PREFIX_FAILURE = "FAILURE:\n\n";

    protected BaseEventPublisher(BaseNetworkDescriptor networkDescriptor, ConfigManager configManager) {
        super(networkDescriptor, configManager);
    }

    /**
     * Posts an AnalyticsMessage batch.
     * @return true if the batch was posted successfully
     */
    public abstract boolean postEventMessage(AnalyticsMessage message);



    /**
     * Prefixes the message with SUCCESS or FAILURE and two newlines, then adds its JSON indented
     * by two spaces. If pretty-printing throws JSONException, the compact toString form is used
     * instead.
     */
    String formatMessage(AnalyticsMessage message, boolean isSuccess) {
        String logPrefix;
        if (isSuccess) {
            logPrefix = PREFIX_SUCCESS;
        } else {
            logPrefix = PREFIX_FAILURE;
        }

        String logMessage;
        try {
            logMessage = logPrefix + message.toString(2);
        } catch (JSONException e) {
            logMessage = logPrefix + message.toString();
        }

        return logMessage;
    }
}
