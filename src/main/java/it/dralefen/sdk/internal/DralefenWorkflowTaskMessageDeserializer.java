/*
 * Turns workflow socket text into DralefenWorkflowTaskMessage objects; both deserialize overrides
 * delegate to the matching parse method.
 */
package it.dralefen.sdk.internal;

import org.json.JSONException;
import org.json.JSONObject;

class DralefenWorkflowTaskMessageDeserializer extends BaseResponseDeserializer<DralefenWorkflowTaskMessage>{

    @Override
    public DralefenWorkflowTaskMessage deserialize(String json) {
        return parse(json);
    }

    @Override
    public DralefenWorkflowTaskMessage deserialize(JSONObject jsonObject) {
        return parse(jsonObject);
    }

    /**
     * Returns null for null input, and also for text that is not a JSON object after printing the
     * parse error.
     */
    public DralefenWorkflowTaskMessage parse(String json) {
        DralefenWorkflowTaskMessage result = null;
        if (json != null) {
            try {
                result = parse(new JSONObject(json));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Uses opt lookups, so a missing job_id or msg_type becomes an empty string and a missing or
     * non-object data becomes null; a null object yields null.
     */
    public  DralefenWorkflowTaskMessage parse(JSONObject json) {
        DralefenWorkflowTaskMessage message = null;
        if (json != null) {
            message = new DralefenWorkflowTaskMessage();
            message.setJobId(json.optString("job_id"));
            message.setData(json.optJSONObject("data"));
            message.setMsgType(json.optString("msg_type"));
        }

        return message;
    }
}
