/*
 * Builds a privacy policy from JSON holding a title, a description, an array of consents and an
 * array of links. Text is parsed and handed to the object form, and null or malformed text yields
 * null. Consents and links are each handed, element by element, to their own deserializers. The
 * results all go into the DralefenPrivacyPolicyImpl constructor, and a missing array produces an
 * empty list, never null.
 */
package it.dralefen.sdk.internal.config;

import it.dralefen.sdk.DralefenPrivacyPolicyConsent;
import it.dralefen.sdk.DralefenPrivacyPolicyLink;
import it.dralefen.sdk.internal.BaseResponseDeserializer;
import it.dralefen.sdk.internal.DralefenPrivacyPolicyImpl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This deserializer is typed, unlike the others in this package, so deserialize returns
 * DralefenPrivacyPolicyImpl directly and ConfigDeserializer needs no cast.
 */
public class DralefenPrivacyPolicyDeserializer extends BaseResponseDeserializer<DralefenPrivacyPolicyImpl> {

    private static final String KEY_TITLE = "title";
    private static final String KEY_DESCRIPTION = "description";
    private static final String KEY_CONSENTS = "consents";
    private static final String KEY_LINKS = "links";

    @Override
    public DralefenPrivacyPolicyImpl deserialize(String jsonAsString) {
        DralefenPrivacyPolicyImpl privacyPolicy = null;
        try {
            if (jsonAsString != null) {
                JSONObject jsonObject = new JSONObject(jsonAsString);
                privacyPolicy = deserialize(jsonObject);
            }
        } catch (JSONException e) {
            // do nothing
        }

        return privacyPolicy;
    }

    @Override
    public DralefenPrivacyPolicyImpl deserialize(JSONObject jsonObject) {
        DralefenPrivacyPolicyImpl privacyPolicy = null;
        if (jsonObject != null) {
            String title = jsonObject.optString(KEY_TITLE);
            String description = jsonObject.optString(KEY_DESCRIPTION);
            // optJSONArray gives null when the key is missing or is not an array, and the helpers
            // below turn that null into an empty list.
            JSONArray consentsJsonArray = jsonObject.optJSONArray(KEY_CONSENTS);
            JSONArray linksJsonArray = jsonObject.optJSONArray(KEY_LINKS);
            List<DralefenPrivacyPolicyConsent> consents = parseConsents(consentsJsonArray);
            List<DralefenPrivacyPolicyLink> links = parseLinks(linksJsonArray);
            privacyPolicy = new DralefenPrivacyPolicyImpl(title, description, consents, links);
        }

        return privacyPolicy;
    }

    /**
     * Walks the array by index and skips elements that are not objects. For example,
     * [{"title":"A"}, "x", null] gives one consent. A single deserializer instance serves the
     * whole array.
     */
    private List<DralefenPrivacyPolicyConsent> parseConsents(JSONArray jsonArray) {
        List<DralefenPrivacyPolicyConsent> consents = new ArrayList<>();
        if (jsonArray != null) {
            PrivacyPolicyConsentDeserializer deserializer = new PrivacyPolicyConsentDeserializer();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject consentJsonObject = jsonArray.optJSONObject(i);
                if (consentJsonObject != null) {
                    DralefenPrivacyPolicyConsent consent = deserializer.parseConsent(consentJsonObject);
                    if (consent != null) {
                        consents.add(consent);
                    }
                }
            }
        }

        return consents;
    }

    /**
     * Walks the links array the same way as parseConsents.
     */
    private List<DralefenPrivacyPolicyLink> parseLinks(JSONArray jsonArray) {
        List<DralefenPrivacyPolicyLink> links = new ArrayList<>();
        if (jsonArray != null) {
            PrivacyPolicyLinkDeserializer deserializer = new PrivacyPolicyLinkDeserializer();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject linkJsonObject = jsonArray.optJSONObject(i);
                if (linkJsonObject != null) {
                    DralefenPrivacyPolicyLink link = deserializer.parseLink(linkJsonObject);
                    if (link != null) {
                        links.add(link);
                    }
                }
            }
        }

        return links;
    }

}
