/*
 * Reads a lens object's localDetectors array and workflow_id into a LensSpec. ConfigDeserializer
 * calls parseLensSpecJson once for each lens entry.
 */
package it.dralefen.sdk.internal;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class LensSpecDeserializer extends BaseResponseDeserializer {

    @Override
    Object deserialize(String responseData) {
        return parseLensSpec(responseData);
    }

    /**
     * Unlike the catalog and config parsers, this returns an empty LensSpec, not null, for null or
     * malformed text. The default is replaced only after parsing succeeds.
     */
    LensSpec parseLensSpec(String jsonResponse) {
        LensSpec lensSpec = new LensSpec();
        if (jsonResponse != null) {
            try {
                JSONObject lensSpecJson = new JSONObject(jsonResponse);
                lensSpec = parseLensSpecJson(lensSpecJson);
            } catch (JSONException e) {
                // ignore
            }
        }
        return lensSpec;
    }

    LensSpec parseLensSpecJson(JSONObject lensSpecJson) {
        LensSpec lensSpec = null;
        if (lensSpecJson != null) {
            lensSpec = new LensSpec();

            JSONArray localDetectorsJson = lensSpecJson.optJSONArray("localDetectors");
            List<String> localDetectors = parseStringList(localDetectorsJson);
            lensSpec.setLocalDetectors(localDetectors);

            // optString gives an empty string when workflow_id is missing, and ConfigHelper treats
            // that as no workflow.
            String workflowId = lensSpecJson.optString("workflow_id");
            lensSpec.setWorkflowId(workflowId);
        }
        return lensSpec;
    }

    /**
     * A missing array gives an empty list, and empty strings are dropped, so ["1D","","2D"]
     * becomes ["1D","2D"].
     */
    private List<String> parseStringList(JSONArray stringArrayJson) {
        List<String> stringList = new ArrayList<>();
        if (stringArrayJson != null) {
            for (int i = 0; i < stringArrayJson.length(); i++) {
                String value = stringArrayJson.optString(i);
                if (!TextUtils.isEmpty(value)) {
                    stringList.add(value);
                }
            }
        }
        return stringList;
    }

}
