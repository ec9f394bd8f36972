package it.dralefen.sdk.internal.analytics;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import it.dralefen.sdk.internal.util.DateUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turn {@link BaseEventDescriptor} into JSON representation
 * @see #initWithDescriptor(BaseEventDescriptor)
 */
public class AnalyticsEvent extends JSONObject {
    private static final String KEY_CUSTOM_DIMENSIONS = "custom_dimensions";
    private static final String KEY_EVENT_ACTION = "event_action";
    private static final String KEY_EVENT_CATEGORY = "event_category";
    private static final String KEY_HIT_TIMESTAMP = "hit_timestamp";
    private static final String KEY_JOB_ID = "job_id";
    private static final String KEY_HIT_NUMBER = "hit_number";

    /**
     * This stays null unless the event is built by initWithDescriptor. Events read back through
     * initWithJson accept no custom dimensions.
     */
    private List<String> validCustomDimensionKeys;

    private AnalyticsEvent() {
    }

    private AnalyticsEvent(String json) throws JSONException {
        super(json);
    }

    /**
     * @param descriptor BaseEventDescriptor of the event.
     * @return The analytics event with the constructed parameters, ready for log.
     */
    @NonNull
    public static AnalyticsEvent initWithDescriptor(@NonNull BaseEventDescriptor descriptor) {
        AnalyticsEvent generatedEvent = new AnalyticsEvent();
        generatedEvent.putValue(KEY_EVENT_ACTION, descriptor.getAction());
        generatedEvent.putValue(KEY_EVENT_CATEGORY, descriptor.getCategory());
        // The timestamp is ISO 8601 UTC at the moment of creation.
        generatedEvent.putValue(KEY_HIT_TIMESTAMP, getCurrentTimestamp());
        generatedEvent.setValidCustomDimensionKeys(descriptor.getValidCustomDimensionKeys());

        return generatedEvent;
    }

    /**
     * Creates the event directly from its stored JSON string and sets its hit number.
     */
    @Nullable
    public static AnalyticsEvent initWithJson(String jsonString, int hitNumber) {
        // A null or empty string, or malformed JSON, returns null.
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                AnalyticsEvent generatedEvent = new AnalyticsEvent(jsonString);
                // The hit number is overwritten from the row id, so it matches the KEY_ID used for
                // delete and update.
                generatedEvent.putValue(KEY_HIT_NUMBER, hitNumber);

                return generatedEvent;
            } catch (JSONException e) {
                // do nothing
            }
        }

        return null;
    }

    /**
     * Add custom dimension values
     * @param key The string key value of the custom dimension.
     * @param value The value of the custom dimension.
     * @return The analytics event with the custom dimension.
     */
    @NonNull
    @SuppressWarnings("UnusedDeclaration")
    public AnalyticsEvent addCustomDimension(String key, Object value) {
        // Keys outside the descriptor's list are ignored. The custom_dimensions object is created
        // on the first accepted key.
        if (validCustomDimensionKeys != null && validCustomDimensionKeys.contains(key)) {
            try {
                if (!has(KEY_CUSTOM_DIMENSIONS)) {
                    put(KEY_CUSTOM_DIMENSIONS, new JSONObject());
                }

                optJSONObject(KEY_CUSTOM_DIMENSIONS).put(key, value);
            } catch (JSONException e) {
                // do nothing - shouldn't reach this case because it's just simple JSON key values
            }
        }

        return this;
    }

    /**
     * The hit number of the event.
     * @return The hit number.
     */
    public int getHitNumber() {
        // optInt parses a numeric string set by setHitNumber. An absent or unparsable value gives
        // 0.
        return this.optInt(KEY_HIT_NUMBER);
    }

    @VisibleForTesting
    public void setHitNumber(String hitNumber) {
        putValue(KEY_HIT_NUMBER, hitNumber);
    }

    /**
     * The timestamp when the event was generate.
     * @return The ISO 8601 date and time when the event was generated.
     */
    public String getHitTimestamp() {
        return this.optString(KEY_HIT_TIMESTAMP);
    }

    /**
     * Set the job id the event is being uploaded with.
     * @param jobId
     */
    public void setJobId(String jobId) {
        // Can be null.
        if (jobId != null) {
            putValue(KEY_JOB_ID, jobId);
        }
    }

    private AnalyticsEvent putValue(String key, Object value) {
        try {
            // A rejected put is swallowed and leaves the key unchanged.
            put(key, value);
        } catch (JSONException e) {
            // do nothing
        }

        return this;
    }

    private static String getCurrentTimestamp() {
        return DateUtils.getIso8601UtcStringForNow();
    }

    private AnalyticsEvent setValidCustomDimensionKeys(List<String> keys) {
        this.validCustomDimensionKeys = keys;
        return this;
    }
}
