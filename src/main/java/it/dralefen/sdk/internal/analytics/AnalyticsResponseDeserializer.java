/*
 * Turns a JSON reply, given as text or as an object, into an AnalyticsResponse. Both deserialize
 * overloads delegate to parseResponse, and the String form parses the text and hands the resulting
 * object to the JSONObject form.
 */
package it.dralefen.sdk.internal.analytics;

import it.dralefen.sdk.internal.BaseResponseDeserializer;
import it.dralefen.sdk.internal.DateTimeUtils;

import org.json.JSONException;
import org.json.JSONObject;

class AnalyticsResponseDeserializer extends BaseResponseDeserializer {

    @Override
    public Object deserialize(String rawResponse) {
        return parseResponse(rawResponse);
    }

    @Override
    public Object deserialize(JSONObject rawJSON) {
        return parseResponse(rawJSON);
    }

    /**
     * Null input, or text that is not a valid JSON object, returns null rather than throwing.
     */
    public AnalyticsResponse parseResponse(String rawResponse) {
        if (rawResponse != null) {

            try {
                JSONObject responseObject = new JSONObject(rawResponse);
                return parseResponse(responseObject);

            } catch (JSONException err) {
                // swallow
            }
        }
        return null;
    }

    /**
     * Missing string keys become empty strings through optString rather than null. process_status
     * or tasks become null when absent or not objects. Both dates are converted by
     * DateTimeUtils.getDate.
     */
    public AnalyticsResponse parseResponse(JSONObject responseObject) {
        AnalyticsResponse response;
        if (responseObject != null) {
            DateTimeUtils dateTimeFormatter = new DateTimeUtils();
            response = new AnalyticsResponse();
            response.setCreatedAt(dateTimeFormatter.getDate(responseObject.optString("created_at")));
            response.setCreatedBy(responseObject.optString("created_by"));
            response.setId(responseObject.optString("id"));
            response.setName(responseObject.optString("name"));
            response.setProcessStatus(responseObject.optJSONObject("process_status"));
            response.setTasks(responseObject.optJSONObject("tasks"));
            response.setUpdatedAt(dateTimeFormatter.getDate(responseObject.optString("updated_at")));
            response.setUpdatedBy(responseObject.optString("updated_by"));
        } else {
            response = null;
        }

        return response;
    }
}
