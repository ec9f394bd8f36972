/*
 * Builds a Workflow from JSON holding a name and an endpoints object that maps string keys to
 * string values. The text form parses and delegates, and returns null on null or malformed input.
 * The id is not read here; ConfigDeserializer assigns it from the workflow's key.
 */
package it.dralefen.sdk.internal.config;

import android.text.TextUtils;

import it.dralefen.sdk.internal.BaseResponseDeserializer;
import it.dralefen.sdk.internal.Workflow;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class WorkflowDeserializer extends BaseResponseDeserializer {

    private static final String KEY_ENDPOINTS = "endpoints";
    private static final String KEY_NAME = "name";

    @Override
    public Object deserialize(String jsonAsString) {
        return parseWorkflow(jsonAsString);
    }

    @Override
    public Object deserialize(JSONObject jsonObject) {
        return parseWorkflow(jsonObject);
    }

    public Workflow parseWorkflow(String jsonAsString) {
        Workflow workflow = null;
        try {
            if (jsonAsString != null) {
                JSONObject jsonObject = new JSONObject(jsonAsString);
                workflow = parseWorkflow(jsonObject);
            }
        } catch (JSONException e) {
            // do nothing
        }

        return workflow;
    }

    public Workflow parseWorkflow(JSONObject jsonObject) {
        Workflow workflow = null;
        if (jsonObject != null) {
            JSONObject endpoints = jsonObject.optJSONObject(KEY_ENDPOINTS);
            // A missing name gives an empty string.
            String name = jsonObject.optString(KEY_NAME);

            Map<String, String> endpointsMap = parseEndpoints(endpoints);

            workflow = new Workflow();
            workflow.setEndpoints(endpointsMap);
            workflow.setName(name);
        }

        return workflow;
    }

    /**
     * Copies each entry whose key and value are both non-empty, and optString converts non-string
     * values to text. For example, {"ws": "/w", "http": "", "n": 1} yields entries for ws and n
     * and drops http. ConfigHelper later reads the "ws" entry.
     */
    private Map<String, String> parseEndpoints(JSONObject jsonObject) {
        Map<String, String> endpoints = new HashMap<>();
        if (jsonObject != null) {
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = jsonObject.optString(key);
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    endpoints.put(key, value);
                }
            }
        }

        return endpoints;
    }

}
