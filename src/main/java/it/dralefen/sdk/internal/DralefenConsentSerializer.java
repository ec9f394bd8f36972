/*
 * Turns a privacy-policy consent into JSON with the keys body, call_to_action and title. The
 * Object overloads cast and delegate to the typed methods, and a null consent yields null from
 * both.
 */
package it.dralefen.sdk.internal;

import it.dralefen.sdk.DralefenPrivacyPolicyConsent;

import org.json.JSONException;
import org.json.JSONObject;

class DralefenConsentSerializer extends BaseResponseSerializer {

    @Override
    public JSONObject convertToJsonObject(Object dralefenPrivacyPolicyConsent) {
        // Passing any other type throws ClassCastException from the cast.
        return toJsonObject((DralefenPrivacyPolicyConsent) dralefenPrivacyPolicyConsent);
    }

    @Override
    public String serialize(Object dralefenPrivacyPolicyConsent) {
        return toJsonString((DralefenPrivacyPolicyConsent) dralefenPrivacyPolicyConsent);
    }

    public JSONObject toJsonObject(DralefenPrivacyPolicyConsent dralefenPrivacyPolicyConsent) {
        JSONObject obj = null;

        if (dralefenPrivacyPolicyConsent != null) {
            obj = new JSONObject();
            // A JSONException is swallowed, so a partially filled object can be returned. org.json
            // drops a key whose value is null, so a null getter leaves that key out.
            try {
                obj.put("body", dralefenPrivacyPolicyConsent.getBody());
                obj.put("call_to_action", dralefenPrivacyPolicyConsent.getCallToAction());
                obj.put("title", dralefenPrivacyPolicyConsent.getTitle());
            } catch (JSONException ignore) {
            }
        }
        return obj;
    }

    public String toJsonString(DralefenPrivacyPolicyConsent dralefenPrivacyPolicyConsent) {
        JSONObject obj = toJsonObject(dralefenPrivacyPolicyConsent);

        if (obj != null) {
            return obj.toString();
        } else {
            return null;
        }
    }


}
