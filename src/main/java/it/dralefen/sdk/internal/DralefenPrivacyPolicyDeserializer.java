/*
 * Parses a privacy policy JSON object into a DralefenPrivacyPolicyImpl with title, description,
 * consents and links. Raw strings go through parsePolicy, which returns null on null or malformed
 * input. readPolicy maps the top-level fields and delegates each consents entry to the consent
 * deserializer and each links entry to the link deserializer.
 */
package it.dralefen.sdk.internal;

import it.dralefen.sdk.DralefenPrivacyPolicyConsent;
import it.dralefen.sdk.DralefenPrivacyPolicyLink;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class DralefenPrivacyPolicyDeserializer extends BaseResponseDeserializer {

    DralefenPrivacyPolicyImpl parsePolicy(String json) {
        DralefenPrivacyPolicyImpl privacyPolicy = null;

        if (json != null){
            try {
                final JSONObject jsonObject = new JSONObject(json);

                privacyPolicy = readPolicy(jsonObject);
            } catch (JSONException e) {
                // no-op
            }
        }

        return privacyPolicy;
    }

    DralefenPrivacyPolicyImpl readPolicy(JSONObject jsonObject) {
        DralefenPrivacyPolicyImpl privacyPolicy = null;

        if (jsonObject != null) {
            // Missing text keys become empty strings, and missing or non-array consents and links
            // become empty lists, so the lists passed in are never null.
            privacyPolicy = new DralefenPrivacyPolicyImpl(
                    jsonObject.optString("title"),
                    jsonObject.optString("description"),
                    readConsents(jsonObject.optJSONArray("consents")),
                    readLinks(jsonObject.optJSONArray("links"))
            );
        }

        return privacyPolicy;
    }

    private List<DralefenPrivacyPolicyConsent> readConsents(JSONArray jsonArray) {
        final List<DralefenPrivacyPolicyConsent> consents = new ArrayList<>();

        if (jsonArray != null) {
            // One deserializer instance serves every entry in the array.
            final DralefenPrivacyPolicyConsentDeserializer deserializer = new DralefenPrivacyPolicyConsentDeserializer();

            for (int i = 0; i < jsonArray.length(); i++) {
                // Entries that are not JSON objects give null here and are skipped; for
                // [{"title":"a"}, 5], only one consent results.
                final JSONObject jsonObject = jsonArray.optJSONObject(i);

                if (jsonObject != null) {
                    final DralefenPrivacyPolicyConsent consent = deserializer.readConsent(jsonObject);

                    if (consent != null) {
                        consents.add(consent);
                    }
                }
            }
        }

        return consents;
    }

    private List<DralefenPrivacyPolicyLink> readLinks(JSONArray jsonArray) {
        final List<DralefenPrivacyPolicyLink> links = new ArrayList<>();

        if (jsonArray != null) {
            // One deserializer instance serves every link entry.
            final DralefenPrivacyPolicyLinkDeserializer deserializer = new DralefenPrivacyPolicyLinkDeserializer();

            for (int i = 0; i < jsonArray.length(); i++) {
                // Non-object entries are skipped, so the list can be shorter than the array.
                final JSONObject jsonObject = jsonArray.optJSONObject(i);

                if (jsonObject != null) {
                    final DralefenPrivacyPolicyLink link = deserializer.readLink(jsonObject);

                    if (link != null) {
                        links.add(link);
                    }
                }
            }
        }

        return links;
    }

    /**
     * Generic deserializer entry point returning the parsed policy, or null.
     */
    @Override
    Object deserialize(String response) {
        return parsePolicy(response);
    }
}
