/*
 * Builds the execute-workflow request message as a JSONObject whose keys are all filled once, in
 * the private constructor. Callers set values on Builder and call build, which passes every field
 * to that constructor; msg_type is always "execute-workflow". Putting a null value into Android's
 * JSONObject removes the key, so any unset string, option object or anchor is absent from the
 * message. The fingerprint is replaced by an empty string, so its key is always present, and
 * demo_mode is always written, false unless set.
 */
package it.dralefen.sdk.internal;

import androidx.annotation.Nullable;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Workflow execution request message
 */
@SuppressWarnings("CanBeFinal")
class WorkflowRequest extends JSONObject {

    private WorkflowRequest(Float[] anchor, JSONObject workflowOptions, String countryCode,
                            String fingerprint, String imageBytes, String imageUrl,
                            String languageCode, boolean demoMode, String jobId) {

        try {
            put("anchor", buildAnchorObject(anchor));
            put("demo_mode", demoMode);
            put("country_code", countryCode);
            put("fingerprint", fingerprint == null ? "" : fingerprint);
            put("image_bytes", imageBytes);
            put("image_url", imageUrl);
            put("job_id", jobId);
            put("language_code", languageCode);
            put("msg_type", "execute-workflow");
            put("workflow_options", workflowOptions);
        } catch (JSONException e) {
        }
    }

    @Nullable
    private JSONObject buildAnchorObject(Float[] anchor) {

        // Anchor is optional, if it's missing just return null.
        if (anchor == null || anchor.length != 2 || anchor[0] == null || anchor[1] == null) {
            return null;
        }

        // A valid anchor such as {0.5f, 0.25f} becomes {"x":0.5,"y":0.25}. An array of any other
        // length, or one with a null element, returns null above, so the message has no anchor
        // key.
        JSONObject anchorJson = new JSONObject();
        try {
            anchorJson.put("x", anchor[0]);
            anchorJson.put("y", anchor[1]);
        } catch (JSONException e) {
        }
        return anchorJson;
    }

    /**
     * Holds plain fields with no validation. build can be called more than once, and each call
     * creates a new request from the current values.
     */
    static class Builder {

        private Float[] anchor;
        private String countryCode;
        private String fingerprint;
        private String imageBytes;
        private String imageUrl;
        private String languageCode;
        private String jobId;
        private JSONObject workflowOptions;

        private boolean demoMode;

        public Builder setAnchor(Float[] anchor) {
            this.anchor = anchor;
            return this;
        }

        public Builder setCountryCode(String countryCode) {
            this.countryCode = countryCode;
            return this;
        }

        public Builder setFingerprint(String fingerprint) {
            this.fingerprint = fingerprint;
            return this;
        }

        public Builder setImageBytes(String imageBytes) {
            this.imageBytes = imageBytes;
            return this;
        }

        public Builder setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public Builder setDemoMode(boolean demoMode) {
            this.demoMode = demoMode;
            return this;
        }

        /**
         * The job id is kept as its DralefenShortUUID encoding, not as the UUID string.
         */
        public Builder setJobId(UUID jobId) {
            this.jobId = new DralefenShortUUID(jobId).encode();
            return this;
        }

        public Builder setLanguageCode(String languageCode) {
            this.languageCode = languageCode;
            return this;
        }

        public Builder setWorkflowOptions(JSONObject workflowOptions) {
            this.workflowOptions = workflowOptions;
            return this;
        }

        public WorkflowRequest build() {

            return new WorkflowRequest(anchor, workflowOptions, countryCode, fingerprint, imageBytes, imageUrl, languageCode, demoMode, jobId);
        }
    }
}
