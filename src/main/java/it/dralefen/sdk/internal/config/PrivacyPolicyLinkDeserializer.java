/*
 * Turns one privacy-policy link, made of a call-to-action label and a url, into a
 * DralefenPrivacyPolicyLink. The text form parses and delegates. Null or malformed text gives
 * null, while any non-null object gives a link.
 */
package it.dralefen.sdk.internal.config;

import it.dralefen.sdk.DralefenPrivacyPolicyLink;
import it.dralefen.sdk.internal.BaseResponseDeserializer;

import org.json.JSONException;
import org.json.JSONObject;

class PrivacyPolicyLinkDeserializer extends BaseResponseDeserializer {

    private static final String KEY_CALL_TO_ACTION = "call_to_action";
    private static final String KEY_URL = "url";

    @Override
    public Object deserialize(String jsonAsString) {
        return parseLink(jsonAsString);
    }

    @Override
    public Object deserialize(JSONObject jsonObject) {
        return parseLink(jsonObject);
    }

    public DralefenPrivacyPolicyLink parseLink(String jsonAsString) {
        DralefenPrivacyPolicyLink link = null;
        try {
            if (jsonAsString != null) {
                JSONObject jsonObject = new JSONObject(jsonAsString);
                link = parseLink(jsonObject);
            }
        } catch (JSONException e) {
            // do nothing
        }

        return link;
    }

    public DralefenPrivacyPolicyLink parseLink(JSONObject jsonObject) {
        DralefenPrivacyPolicyLink link = null;
        if (jsonObject != null) {
            String callToAction = jsonObject.optString(KEY_CALL_TO_ACTION);
            // Missing keys become empty strings, so {} still produces a link with a blank label
            // and url.
            String url = jsonObject.optString(KEY_URL);
            link = new DralefenPrivacyPolicyLink(callToAction, url);
        }

        return link;
    }

}
