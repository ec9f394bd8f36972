/*
 * Serializes a privacy policy link to JSON using the same call_to_action and url keys the link
 * deserializer reads. serialize returns the JSON text, while convertToJsonObject returns the
 * object itself. Both go through toJson, which yields null for a null link.
 */
package it.dralefen.sdk.internal.config;

import it.dralefen.sdk.DralefenPrivacyPolicyLink;
import it.dralefen.sdk.internal.BaseResponseSerializer;

import org.json.JSONException;
import org.json.JSONObject;

public class DralefenPrivacyPolicyLinkSerializer extends BaseResponseSerializer<DralefenPrivacyPolicyLink> {

    @Override
    public String serialize(DralefenPrivacyPolicyLink item) {
        JSONObject object = toJson(item);
        // A null link serializes to null rather than to an empty object.
        return object != null ? object.toString() : null;
    }

    @Override
    public JSONObject convertToJsonObject(DralefenPrivacyPolicyLink item) {
        return toJson(item);
    }

    JSONObject toJson(DralefenPrivacyPolicyLink item) {
        JSONObject object = null;

        if (item != null) {
            object = new JSONObject();

            // In org.json, putting a null value removes the key, so a link without a URL produces
            // JSON with no url entry.
            try {
                object.put("call_to_action", item.getCallToAction());
                object.put("url", item.getUrl());
            } catch (final JSONException e) {
                // no-op
            }
        }

        return object;
    }

}
