/*
 * Converts a DralefenPrivacyPolicy into a JSONObject with the keys consents, description, links
 * and title, or into its string form. The fragment uses toJsonString to pass a policy through its
 * arguments. Each consent and link is delegated to its own per-item serializer.
 */
package it.dralefen.sdk.internal;

import it.dralefen.sdk.DralefenPrivacyPolicy;
import it.dralefen.sdk.DralefenPrivacyPolicyConsent;
import it.dralefen.sdk.DralefenPrivacyPolicyLink;
import it.dralefen.sdk.internal.config.DralefenPrivacyPolicyLinkSerializer;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class DralefenPrivacyPolicySerializer extends BaseResponseSerializer {
    @Override
    public String serialize(Object object) {
        // The cast throws ClassCastException for anything other than a DralefenPrivacyPolicy. A
        // null object yields null.
        return toJsonString((DralefenPrivacyPolicy)object);
    }

    @Override
    public JSONObject convertToJsonObject(Object object) {
        return toJsonObject((DralefenPrivacyPolicy)object);
    }

    public JSONObject toJsonObject (DralefenPrivacyPolicy object) {
        if (object != null) {
            JSONObject ret = new JSONObject();

            // In org.json, putting a null value removes the key, so a null description or title is
            // simply absent. A JSONException leaves an object holding only the keys put before it.
            try {
                ret.put("consents", consentsToJsonArray(object.getConsents()));
                ret.put("description", object.getDescription());
                ret.put("links", linksToJsonArray(object.getLinks()));
                ret.put("title", object.getTitle());
            } catch (JSONException e) {

            }

            return ret;
        }

        return null;
    }

    public String toJsonString (DralefenPrivacyPolicy object) {
        JSONObject jsonObject = toJsonObject(object);
        return jsonObject != null ? jsonObject.toString() : null;
    }

    private JSONArray consentsToJsonArray(List<DralefenPrivacyPolicyConsent> consents) {
        JSONArray array = new JSONArray();

        // A null list yields an empty array, so the consents and links keys are present whenever
        // the policy itself is not null.
        if (consents != null)
        {
            DralefenConsentSerializer consentSerializer = new DralefenConsentSerializer();

            for (DralefenPrivacyPolicyConsent consent : consents) {
                array.put(consentSerializer.toJsonObject(consent));
            }
        }

        return array;
    }

    private JSONArray linksToJsonArray(List<DralefenPrivacyPolicyLink> links) {
        JSONArray array = new JSONArray();

        if (links != null) {
            DralefenPrivacyPolicyLinkSerializer linkSerializer = new DralefenPrivacyPolicyLinkSerializer();

            for (DralefenPrivacyPolicyLink link : links) {
                array.put(linkSerializer.convertToJsonObject(link));
            }
        }

        return array;
    }
}
