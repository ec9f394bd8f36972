/*
 * Turns a JSON response body into an Analytics value that holds only the upload endpoint. Null or
 * unparsable input yields null. A parsed object without an endpoint field still yields an
 * Analytics, with an empty endpoint because optString returns its default.
 */
package it.dralefen.sdk.internal;

import org.json.JSONException;
import org.json.JSONObject;

class AnalyticsDeserializer extends BaseResponseDeserializer {

    AnalyticsDeserializer() {
        super();
    }

    @Override
    Object deserialize(String input) {
        return parse(input);
    }

    Analytics parse(String jsonStr) {
        Analytics analytics = null;
        if (jsonStr != null) {
            try {
                JSONObject json = new JSONObject(jsonStr);
                analytics = parseObject(json);
            } catch (JSONException e) {}
        }
        return analytics;
    }

    Analytics parseObject(JSONObject json) {
        Analytics analytics = null;
        if (json != null) {
            analytics = new Analytics();
            analytics.setEndpoint(json.optString("endpoint"));
        }
        return analytics;
    }
}
