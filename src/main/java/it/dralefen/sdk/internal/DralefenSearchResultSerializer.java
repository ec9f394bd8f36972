/*
 * Converts a search result to JSON shaped as {"type": ..., "data": {"cursor", "items",
 * "dataset_id"}}, serving both the base serializer's object entry point and its string entry
 * point. A JSONException from any put is swallowed, so the keys after a failing put are left out
 * and the partly filled object is still returned.
 */
package it.dralefen.sdk.internal;

import it.dralefen.sdk.DralefenSearchResult;

import org.json.JSONException;
import org.json.JSONObject;

class DralefenSearchResultSerializer extends BaseResponseSerializer {

    @Override
    public JSONObject convertToJsonObject(Object obj) {
        // Throws ClassCastException for anything other than a DralefenSearchResult.
        return toJsonObject((DralefenSearchResult) obj);
    }

    @Override
    public String serialize(Object obj) {
        return toJsonString((DralefenSearchResult) obj);
    }

    public JSONObject toJsonObject(DralefenSearchResult result) {
        // Stays null for a null result, and convertToJsonObject passes that null on to its caller.
        JSONObject dataJson = null;

        if ((result != null)) {
            dataJson = new JSONObject();
            try {
                dataJson.put("type", result.getType());
                dataJson.put("data", toDataJson(result));
            } catch (JSONException e) {
                //NOP
            }
        }
        return dataJson;
    }

    public String toJsonString(DralefenSearchResult result) {
        return toJsonObject(result).toString();
    }

    private JSONObject toDataJson(DralefenSearchResult result) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("cursor", result.getCursor());
            // JSONObject.put accepts any Object, so the items value is stored as returned and
            // encoded when the JSON is written out.
            jsonObject.put("items", result.getItems());
            jsonObject.put("dataset_id", result.getMappingId());
        } catch (JSONException e) {
            // no op
        }
        return jsonObject;
    }
}
