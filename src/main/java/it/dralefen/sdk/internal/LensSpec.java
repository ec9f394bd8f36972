/*
 * Plain holder for a lens's detector codes and workflow id, filled by LensSpecDeserializer and
 * read by DetectorProvider and ConfigHelper.
 */
package it.dralefen.sdk.internal;

import java.util.List;

class LensSpec {

    private List<String> localDetectors;
    /**
     * Empty, not null, when the JSON has no workflow_id; ConfigHelper then falls back to the lens
     * id.
     */
    private String workflowId;

    public List<String> getLocalDetectors() {
        return localDetectors;
    }

    public void setLocalDetectors(List<String> localDetectors) {
        this.localDetectors = localDetectors;
    }

    public String getWorkflowId() {
        return workflowId;
    }

    public void setWorkflowId(String workflowId) {
        this.workflowId = workflowId;
    }

}
