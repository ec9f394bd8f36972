/*
 * Turns a raw JSON response into a Workflow holding a name and a map from endpoint keys to URLs.
 * The string entry point returns null for null input or malformed JSON, because the JSONException
 * is swallowed. The JSONObject overload does the actual building.
 */
package it.dralefen.sdk.internal;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class WorkflowDeserializer extends BaseResponseDeserializer {

    @Override
    Object deserialize(String rawResponse) {
        return parseWorkflow(rawResponse);
    }

    Workflow parseWorkflow(String rawWorkflowJson) {
        Workflow workflow = null;
        try {
            if (rawWorkflowJson != null) {
                JSONObject workflowJson = new JSONObject(rawWorkflowJson);
                workflow = parseWorkflow(workflowJson);
            }
        } catch (JSONException ex) {
            //explicitly ignore...
        }
        return workflow;
    }

    Workflow parseWorkflow(JSONObject workflowJson) {
        Workflow workflow = null;
        if (workflowJson != null) {
            workflow = new Workflow();
            // A missing or non-object "endpoints" field gives an empty map, not null.
            Map<String, String> endpoints = parseEndpoints(workflowJson.optJSONObject("endpoints"));
            // optString yields an empty string when "name" is absent.
            String name = workflowJson.optString("name");

            workflow.setEndpoints(endpoints);
            workflow.setName(name);
        }
        return workflow;
    }

    private Map<String, String> parseEndpoints(JSONObject endpointsJson) {
        Map<String, String> endpoints = new HashMap<>();
        if (endpointsJson != null) {
            Iterator<String> keys = endpointsJson.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String url = endpointsJson.optString(key);
                // Entries with an empty key or URL are skipped. For example,
                // {"search":"","upload":"u"} keeps only upload.
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(url)) {
                    endpoints.put(key, url);
                }
            }
        }
        return endpoints;
    }

}
