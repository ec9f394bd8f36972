/*
 * Turns one consent entry, with body, call-to-action and title text, into a
 * DralefenPrivacyPolicyConsent from raw text or a parsed object. The text form parses and
 * delegates, and returns null when the text is null or not a JSON object.
 */
package it.dralefen.sdk.internal.config;

import it.dralefen.sdk.DralefenPrivacyPolicyConsent;
import it.dralefen.sdk.internal.BaseResponseDeserializer;

import org.json.JSONException;
import org.json.JSONObject;

class PrivacyPolicyConsentDeserializer extends BaseResponseDeserializer {

    private static final String KEY_BODY = "body";
    /**
     * This key is snake_case, unlike the camelCase keys found in the catalog and mapping sections.
     */
    private static final String KEY_CALL_TO_ACTION = "call_to_action";
    private static final String KEY_TITLE = "title";

    @Override
    public Object deserialize(String jsonAsString) {
        return parseConsent(jsonAsString);
    }

    @Override
    public Object deserialize(JSONObject jsonObject) {
        return parseConsent(jsonObject);
    }

    public DralefenPrivacyPolicyConsent parseConsent(String jsonAsString) {
        DralefenPrivacyPolicyConsent consent = null;
        try {
            if (jsonAsString != null) {
                JSONObject jsonObject = new JSONObject(jsonAsString);
                consent = parseConsent(jsonObject);
            }
        } catch (JSONException e) {
            // do nothing
        }

        return consent;
    }

    /**
     * Missing fields become empty strings. Any non-null object produces a consent, so the null
     * check in DralefenPrivacyPolicyDeserializer only filters out null input.
     */
    public DralefenPrivacyPolicyConsent parseConsent(JSONObject jsonObject) {
        DralefenPrivacyPolicyConsent consent = null;
        if (jsonObject != null) {
            String body = jsonObject.optString(KEY_BODY);
            String callToAction = jsonObject.optString(KEY_CALL_TO_ACTION);
            String title = jsonObject.optString(KEY_TITLE);
            // The constructor takes body, call to action, then title, which differs from the order
            // of the key constants above. Keep that order when editing.
            consent = new DralefenPrivacyPolicyConsent(body, callToAction, title);
        }

        return consent;
    }

}
