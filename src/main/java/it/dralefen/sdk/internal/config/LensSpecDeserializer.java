/*
 * Builds a LensSpec for one lens, whose id is fixed when the deserializer is created. It reads
 * workflow_id and the localDetectors array from the lens's JSON. ConfigDeserializer creates a new
 * instance for each lens key, so each instance serves exactly one id.
 */
package it.dralefen.sdk.internal.config;

import android.text.TextUtils;

import it.dralefen.sdk.internal.BaseResponseDeserializer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class LensSpecDeserializer extends BaseResponseDeserializer {

    private static final String KEY_LOCAL_DETECTORS = "localDetectors";
    private static final String KEY_WORKFLOW_ID = "workflow_id";

    private final String lensId;

    public LensSpecDeserializer(String lensId) {
        this.lensId = lensId;
    }

    @Override
    public Object deserialize(String jsonAsString) {
        return parseLensSpec(jsonAsString);
    }

    @Override
    public Object deserialize(JSONObject jsonObject) {
        return parseLensSpec(jsonObject);
    }

    /**
     * Unlike the sibling parsers, null or malformed text still returns a spec. That spec carries
     * only the lens id, with no detectors and no workflow.
     */
    public LensSpec parseLensSpec(String jsonAsString) {
        LensSpec lensSpec = new LensSpec(lensId);
        try {
            if (jsonAsString != null) {
                JSONObject jsonObject = new JSONObject(jsonAsString);
                lensSpec = parseLensSpec(jsonObject);
            }
        } catch (JSONException e) {
            // do nothing
        }

        return lensSpec;
    }

    public LensSpec parseLensSpec(JSONObject jsonObject) {
        LensSpec lensSpec = null;
        if (jsonObject != null) {
            JSONArray localDetectorsJsonArray = jsonObject.optJSONArray(KEY_LOCAL_DETECTORS);
            // A missing workflow_id gives an empty string, not null.
            String workflowId = jsonObject.optString(KEY_WORKFLOW_ID);

            List<String> localDetectors = parseLocalDetectors(localDetectorsJsonArray);

            lensSpec = new LensSpec(lensId);
            lensSpec.setLocalDetectors(localDetectors);
            lensSpec.setWorkflow(workflowId);
        }

        return lensSpec;
    }

    /**
     * Keeps the non-empty strings in array order. optString also converts numbers, so ["cam", "",
     * 3] yields "cam" and "3".
     */
    private List<String> parseLocalDetectors(JSONArray jsonArray) {
        List<String> localDetectors = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                String localDetector = jsonArray.optString(i);
                if (!TextUtils.isEmpty(localDetector)) {
                    localDetectors.add(localDetector);
                }
            }
        }

        return localDetectors;
    }

}
