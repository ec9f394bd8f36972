/*
 * Parses a privacy policy link from JSON, reading its call to action and URL. parseLink takes a
 * raw string and returns null on null or malformed input. readLink maps a parsed object and is
 * reused by the policy deserializer for each links entry.
 */
package it.dralefen.sdk.internal;

import it.dralefen.sdk.DralefenPrivacyPolicyLink;

import org.json.JSONException;
import org.json.JSONObject;

class DralefenPrivacyPolicyLinkDeserializer extends BaseResponseDeserializer {

    DralefenPrivacyPolicyLink parseLink(String json) {
        DralefenPrivacyPolicyLink link = null;

        if (json != null){
            try {
                final JSONObject jsonObject = new JSONObject(json);

                link = readLink(jsonObject);
            } catch (JSONException e) {
                // no-op
            }
        }

        return link;
    }

    /**
     * Missing keys become empty strings, so a link is always built for a non-null object.
     */
    DralefenPrivacyPolicyLink readLink(JSONObject jsonObject) {
        DralefenPrivacyPolicyLink link = null;

        if (jsonObject != null) {
            link = new DralefenPrivacyPolicyLink(
                    jsonObject.optString("call_to_action"),
                    jsonObject.optString("url")
            );
        }

        return link;
    }

    /**
     * Generic deserializer entry point returning the parsed link, or null.
     */
    @Override
    Object deserialize(String response) {
        return parseLink(response);
    }

}
