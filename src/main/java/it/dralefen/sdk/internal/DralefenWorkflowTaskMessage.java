/*
 * A plain holder for one workflow socket message, carrying its msg_type, job_id and optional data
 * object; DralefenWorkflowTaskMessageDeserializer fills it and the workflow task reads it.
 */
package it.dralefen.sdk.internal;

import org.json.JSONObject;

class DralefenWorkflowTaskMessage {

    private String msgType;

    private String jobId;
    private JSONObject data;

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }
}
