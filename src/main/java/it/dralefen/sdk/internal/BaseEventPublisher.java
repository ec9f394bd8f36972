/*
 * Base for network clients that send an AnalyticsMessage. The boolean from publish decides whether
 * AnalyticsUploadService deletes a batch or marks it failed.
 */
package it.dralefen.sdk.internal;

import android.support.annotation.NonNull;

import org.json.JSONException;

abstract class BaseEventPublisher extends BaseNetworkClient {

    protected BaseEventPublisher(BaseNetworkDescriptor networkDescriptor) {
        super(networkDescriptor);
    }

    abstract boolean publish(AnalyticsMessage message);

    /**
     * Prefixes SUCCESS or FAILURE and pretty-prints the message with indent 2, falling back to
     * plain toString when that throws JSONException.
     */
    String formatLog(@NonNull AnalyticsMessage message, boolean wasSuccessful) {
        String tag = wasSuccessful ? "SUCCESS:\n\n" : "FAILURE:\n\n";
        String messageString;
        try {
            messageString = message.toString(2);
        } catch (JSONException e){
            messageString = message.toString();
        }
        return tag + messageString;
    }

}
