/*
 * Sends a user's rating of a search result to the feedback endpoint as a JSON POST and reports
 * whether the server accepted it. The payload combines the search ids, the item's image URL and
 * position, the rating and a fixed source value. The URL comes from the inherited descriptor.
 */
package it.dralefen.sdk.internal;

import androidx.annotation.VisibleForTesting;

import it.dralefen.sdk.internal.config.ConfigManager;
import it.dralefen.sdk.internal.util.Logging;

import java.net.URL;

import org.json.JSONObject;

public class DralefenUserFeedbackNetworkClient extends BaseNetworkClient {

    /**
     * These keys are the JSON field names sent to the server, so renaming one changes the request
     * body.
     */
    private static final String KEY_DATASET_ID = "dataset_id";
    private static final String KEY_IMAGE_ID = "image_id";
    private static final String KEY_ITEM_IMAGE_URL = "item_image_url";
    private static final String KEY_JOB_ID = "job_id";
    private static final String KEY_OPERATION = "operation";
    private static final String KEY_POSITION = "position";
    private static final String KEY_RATING = "rating";
    private static final String KEY_SOURCE = "source";
    private static final String VALUE_SOURCE = "android_sdk";

    public DralefenUserFeedbackNetworkClient(BaseNetworkDescriptor networkDescriptor, ConfigManager configManager) {
        super(networkDescriptor, configManager);
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public boolean postRating(
            String datasetId,
            String imageId,
            String jobId,
            String itemImageUrl,
            String operation,
            int position,
            int rating
    ) {
        // -1 remains whenever anything throws before post returns, and the result is then decided
        // by isSuccess(-1).
        int statusCode = -1;
        try {
            JSONObject payload = new JSONObject();
            payload.put(KEY_IMAGE_ID, imageId);
            payload.put(KEY_ITEM_IMAGE_URL, itemImageUrl);
            payload.put(KEY_OPERATION, operation);
            payload.put(KEY_DATASET_ID, datasetId);
            payload.put(KEY_POSITION, position);
            payload.put(KEY_JOB_ID, jobId);
            payload.put(KEY_SOURCE, VALUE_SOURCE);
            payload.put(KEY_RATING, rating);

            // toString(4) pretty-prints with an indent of four, and it is used only for this log
            // line.
            Logging.getInstance().d("Dralefen", "postRating: " + payload.toString(4));
            // The descriptor must be a DralefenUserFeedbackNetworkDescriptor. Any other type throws
            // here, and the catch below handles it.
            final URL url = buildRequestUrl(((DralefenUserFeedbackNetworkDescriptor) descriptor).getUserFeedbackEndpoint());
            statusCode = post(url, payload);
        } catch (Exception e) {
            Logging.getInstance().e("Dralefen", "error posting rating", e);
        }
        // Success is judged only from the status code through the inherited isSuccess.
        return isSuccess(statusCode);
    }

}
