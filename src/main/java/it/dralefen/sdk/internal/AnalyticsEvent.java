package it.dralefen.sdk.internal;

import android.text.TextUtils;

import it.dralefen.sdk.internal.util.DateUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event is itself a JSON object, and its toString() is what gets stored and later uploaded.
 */
class AnalyticsEvent extends JSONObject {

    /**
     * The set of keys allowed for this specific event. Optional parameters must be added via
     * {@link AnalyticsEvent#putIfAllowed(String, Object)}.
     */
    private List<String> allowedKeys;

    /**
     * Constructs an analytics event by using the event descriptor (which determines mandatory
     * fields and the allowed optional parameters).
     *
     * @param descriptor
     *              __required__ The object representing the analytics event to be created
     * @return
     *              The event that was built
     */
    public static AnalyticsEvent fromDescriptor(BaseEventDescriptor descriptor) {
        // Action, category and timestamp are always set. Any other key can only be added through
        // putIfAllowed.
        return new AnalyticsEvent()
                .putValue("event_action", descriptor.getAction())
                .putValue("event_category", descriptor.getName())
                .putValue("hit_timestamp", timestamp())
                // We determine the set of optional params from the descriptor
                .setAllowedKeys(descriptor.getOptionalParams());
    }

    /**
     * Rebuilds a stored event and tags it with its row id as hit_number. Returns null for empty or
     * malformed JSON. Allowed keys are not restored, so putIfAllowed adds nothing to a rebuilt
     * event.
     */
    public static AnalyticsEvent fromJson(String json, int hitNumber) {
        if (!TextUtils.isEmpty(json)) {
            try {
                return new AnalyticsEvent(json)
                        .putValue("hit_number", hitNumber);
            } catch (JSONException e) {
            }
        }
        return null;
    }

    private static String timestamp() {
        return DateUtils.getIso8601UtcStringForNow();
    }

    private AnalyticsEvent() {
        super();
    }

    private AnalyticsEvent(String json) throws JSONException {
        super(json);
    }

    /**
     * Exceptions from put are ignored so that the builder chain keeps going. The key is then
     * simply absent.
     */
    private AnalyticsEvent putValue(String key, Object value) {
        try {
            put(key, value);
        } catch (JSONException e) {
            // Can't do anything with this
        }
        return this;
    }

    /**
     * Configures the internal set of allowed keys, thus allowing us to put any optional parameters
     * we need besides the required ones defined by the {@link BaseEventDescriptor}
     *
     * @param allowedKeys
     *              __optional__ The list of keys that should be recognized for this type of event
     * @return
     *              The same instance of the event, for method chaining
     */
    private AnalyticsEvent setAllowedKeys(List<String> allowedKeys) {
        this.allowedKeys = allowedKeys;
        return this;
    }

    /**
     * Cross-references the given key with the list of allowed keys, and puts the value only if
     * the key is allowed; otherwise it is skipped.
     *
     * @param key
     *              __required__ The name of the field being added to the parameter list
     * @param value
     *              __required__ The value being put in the parameter list
     * @return
     *              The same instance of the event, for method chaining
     */
    public AnalyticsEvent putIfAllowed(String key, Object value) {
        // With no allowed list, every optional key is dropped.
        if (allowedKeys != null && allowedKeys.contains(key)) {
            try {
                put(key, value);
            } catch (JSONException e) {
                // Can't do anything with this
            }
        }
        return this;
    }

    public int getHitNumber() {
        // Returns 0 when hit_number is absent, which means the event was not read back from
        // storage.
        return optInt("hit_number");
    }

    public String getHitTimestamp() {
        return optString("hit_timestamp");
    }
}
