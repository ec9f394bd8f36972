/*
 * Parses privacy policy consent entries from JSON. parseConsent handles raw strings and returns
 * null on null or malformed input. readConsent maps an already parsed object and is reused by the
 * policy deserializer for each consent entry.
 */
package it.dralefen.sdk.internal;

import it.dralefen.sdk.DralefenPrivacyPolicyConsent;

import org.json.JSONException;
import org.json.JSONObject;

class DralefenPrivacyPolicyConsentDeserializer extends BaseResponseDeserializer {

    DralefenPrivacyPolicyConsent parseConsent(String json) {
        DralefenPrivacyPolicyConsent consent = null;

        if (json != null){
            try {
                final JSONObject jsonObject = new JSONObject(json);

                consent = readConsent(jsonObject);
            } catch (JSONException e) {
                // no-op
            }
        }

        return consent;
    }

    /**
     * optString yields an empty string for missing keys, so a consent built from {} has three
     * empty fields rather than nulls.
     */
    DralefenPrivacyPolicyConsent readConsent(JSONObject jsonObject) {
        DralefenPrivacyPolicyConsent consent = null;

        if (jsonObject != null) {
            consent = new DralefenPrivacyPolicyConsent(
                    jsonObject.optString("body"),
                    jsonObject.optString("call_to_action"),
                    jsonObject.optString("title")
            );
        }

        return consent;
    }

    /**
     * Generic deserializer entry point; any response that is not a valid JSON object yields null.
     */
    @Override
    Object deserialize(String response) {
        return parseConsent(response);
    }

}
