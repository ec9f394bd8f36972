/*
 * Turns an analytics JSON block, given as text or as a parsed object, into an Analytics that holds
 * only its endpoint. The string form parses the text and hands it to the object form. Null or
 * malformed text yields null rather than an exception.
 */
package it.dralefen.sdk.internal.config;

import it.dralefen.sdk.internal.BaseResponseDeserializer;
import it.dralefen.sdk.internal.analytics.Analytics;

import org.json.JSONException;
import org.json.JSONObject;

class AnalyticsDeserializer extends BaseResponseDeserializer {

    private static final String KEY_ENDPOINT = "endpoint";

    @Override
    public Object deserialize(String jsonAsString) {
        return parseAnalytics(jsonAsString);
    }

    @Override
    public Object deserialize(JSONObject jsonObject) {
        return parseAnalytics(jsonObject);
    }

    public Analytics parseAnalytics(String jsonAsString) {
        Analytics analytics = null;
        try {
            if (jsonAsString != null) {
                JSONObject jsonObject = new JSONObject(jsonAsString);
                analytics = parseAnalytics(jsonObject);
            }
        } catch (JSONException e) {
            // do nothing
        }

        return analytics;
    }

    public Analytics parseAnalytics(JSONObject jsonObject) {
        Analytics analytics = null;
        if (jsonObject != null) {
            // A missing "endpoint" key gives an empty string, not null, so any non-null object
            // produces an Analytics.
            String endpoint = jsonObject.optString(KEY_ENDPOINT);
            analytics = new Analytics();
            analytics.setEndpoint(endpoint);
        }

        return analytics;
    }

}
