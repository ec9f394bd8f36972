/*
 * Turns search response JSON into a DralefenSearchResponseImpl that holds the job id and the
 * parsed results. The string form parses into a JSONObject and hands it to the object form. The
 * object form reads job_id and passes the data object to parseResults. Each object in data's
 * results array goes through DralefenSearchResultDeserializer.
 */
package it.dralefen.sdk.internal;

import it.dralefen.sdk.DralefenSearchResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DralefenSearchResponseDeserializer extends BaseResponseDeserializer<DralefenSearchResponseImpl> {

    private static final String KEY_TAG = "tag";
    private static final String KEY_JOB_ID = "job_id";
    private static final String KEY_RESULTS = "results";
    private static final String KEY_DATA = "data";

    @Override
    public DralefenSearchResponseImpl deserialize(String json) {
        // Null input and malformed JSON both give null; a parse failure only prints its stack
        // trace.
        if (json == null) {
            return null;
        }

        try {
            return deserialize(new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public DralefenSearchResponseImpl deserialize(JSONObject json) {
        DralefenSearchResponseImpl response = null;
        if (json != null) {
            response = new DralefenSearchResponseImpl();

            response.setJobId(json.optString(KEY_JOB_ID));
            // A missing data object or results array still yields an empty result list, not null.
            response.setResults(parseResults(json.optJSONObject(KEY_DATA)));
        }
        return response;
    }

    String parseTag(DralefenWorkflowTaskMessage taskMessage) {
        // This check runs only when Java assertions are enabled; otherwise a tag is read from any
        // message type.
        assert taskMessage.getMsgType().equals("tag-found");

        return taskMessage.getData().optString(KEY_TAG);
    }

    List<DralefenSearchResult> parseResults(JSONObject json) {
        List<DralefenSearchResult> results = new ArrayList<>();
        if (json != null) {
            JSONArray resultsData = json.optJSONArray(KEY_RESULTS);

            if (resultsData != null) {
                DralefenSearchResultDeserializer resultDeserializer = new DralefenSearchResultDeserializer();

                for (int i = 0; i < resultsData.length(); i++) {
                    JSONObject data = resultsData.optJSONObject(i);
                    // Entries in results that are not JSON objects are skipped, so the list can be
                    // shorter than the array.
                    if (data != null) {
                        results.add(resultDeserializer.parseResult(data));
                    }
                }
            }
        }
        return results;
    }
}
