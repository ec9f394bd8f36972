/*
 * Builds a DralefenSearchResult from one result's JSON: items, cursor and dataset_id come from the
 * nested data object, and type comes from the top level. Both deserialize overloads delegate to
 * parseResult; the string form parses the JSON first.
 */
package it.dralefen.sdk.internal;

import it.dralefen.sdk.DralefenSearchResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class DralefenSearchResultDeserializer extends BaseResponseDeserializer {

    @Override
    public Object deserialize(String json) {
        return parseResult(json);
    }

    @Override
    public Object deserialize(JSONObject json) {
        return parseResult(json);
    }

    public DralefenSearchResult parseResult(String json) {
        if (json != null) {
            try {
                JSONObject jsonObject = new JSONObject(json);

                return parseResult(jsonObject);
            } catch (JSONException e) {
            }
        }

        // Null or malformed JSON gives null, without any logging.
        return null;
    }

    public DralefenSearchResult parseResult(JSONObject result) {
        // Without a data object, items, cursor and dataset id are all null, while type is still
        // read.
        return result != null ? new DralefenSearchResult(getItems(result.optJSONObject("data")), getCursor(result.optJSONObject("data")), getDatasetId(result.optJSONObject("data")), result.optString("type")) : null;
    }

    private String getCursor(JSONObject data) {
        return data != null ? data.optString("cursor") : null;
    }

    private String getDatasetId(JSONObject data) {
        return data != null ? data.optString("dataset_id") : null;
    }

    private JSONArray getItems(JSONObject data) {
        return data != null ? data.optJSONArray("items") : null;
    }
}
