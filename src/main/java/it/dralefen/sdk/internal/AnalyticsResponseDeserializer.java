/*
 * Maps a JSON response body onto an AnalyticsResponse, copying the string fields, two nested
 * objects and two timestamps converted through DateTimeUtils. Null or unparsable input yields
 * null. A parsed object with missing fields still yields a response: optString gives empty strings
 * and optJSONObject gives null.
 */
package it.dralefen.sdk.internal;

import org.json.JSONException;
import org.json.JSONObject;

class AnalyticsResponseDeserializer extends BaseResponseDeserializer {

    @Override
    Object deserialize(String input) {
        return parse(input);
    }

    AnalyticsResponse parse(String jsonStr) {
        AnalyticsResponse analyticsResponse = null;
        if (jsonStr != null) {
            try {
                JSONObject json = new JSONObject(jsonStr);
                analyticsResponse = parseObject(json);
            } catch (JSONException e) {}
        }
        return analyticsResponse;
    }

    AnalyticsResponse parseObject(JSONObject json) {
        AnalyticsResponse analyticsResponse = null;
        if (json != null) {
            // A new converter is created on each call, and both timestamp fields go through its
            // getDate.
            DateTimeUtils dTimeUtil =  new DateTimeUtils();

            analyticsResponse = new AnalyticsResponse();
            analyticsResponse.setCreatedAt(dTimeUtil.getDate(json.optString("created_at")));
            analyticsResponse.setCreatedBy(json.optString("created_by"));
            analyticsResponse.setId(json.optString("id"));
            analyticsResponse.setName(json.optString("name"));
            // The nested objects are kept as raw JSON and not mapped any further.
            analyticsResponse.setProcessStatus(json.optJSONObject("process_status"));
            analyticsResponse.setTasks(json.optJSONObject("tasks"));
            analyticsResponse.setUpdatedAt(dTimeUtil.getDate(json.optString("updated_at")));
            analyticsResponse.setUpdatedBy(json.optString("updated_by"));
        }
        return analyticsResponse;
    }

}
