/*
 * Writes a search response back to JSON in the shape the deserializer reads: job_id at the top and
 * the results array inside a data object. serialize wraps convertToJsonObject and turns its result
 * into a string. Each result is converted by DralefenSearchResultSerializer.
 */
package it.dralefen.sdk.internal;

import it.dralefen.sdk.DralefenSearchResponse;
import it.dralefen.sdk.DralefenSearchResult;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DralefenSearchResponseSerializer extends BaseResponseSerializer<DralefenSearchResponse> {

    private static final String KEY_JOB_ID = "job_id";
    private static final String KEY_DATA = "data";
    private static final String KEY_RESULTS = "results";

    @Override
    public JSONObject convertToJsonObject(DralefenSearchResponse obj) {
        // A null response yields null here and from serialize.
        if (obj == null) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            // A null job id leaves job_id out, because org.json removes a key that is put with a
            // null value.
            jsonObject.put(KEY_JOB_ID, obj.getJobId());
            // A JSONException is swallowed, so the object comes back with whatever keys were
            // already put.
            jsonObject.put(KEY_DATA, serializeData(obj));
        } catch (JSONException e) {
        }
        return jsonObject;
    }

    @Override
    public String serialize(DralefenSearchResponse obj) {
        JSONObject jsonObject = convertToJsonObject(obj);
        return jsonObject != null ? jsonObject.toString() : null;
    }

    private JSONObject serializeData(DralefenSearchResponse response) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put(KEY_RESULTS, serializeResults(response.getResults()));
        } catch (JSONException e) {
        }

        return jsonObject;
    }

    private JSONArray serializeResults(List<DralefenSearchResult> results) {

        JSONArray jsonArray = new JSONArray();

        // Null results become an empty array rather than a missing key.
        if (results != null) {
            DralefenSearchResultSerializer serializer = new DralefenSearchResultSerializer();

            for (DralefenSearchResult result : results) {
                jsonArray.put(serializer.toJsonObject(result));
            }
        }

        return jsonArray;
    }
}
