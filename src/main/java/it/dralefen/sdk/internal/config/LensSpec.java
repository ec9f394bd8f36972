/*
 * Describes one lens from the config: its id, fixed at construction; the names of its local
 * detectors; the workflow id it uses; and a local detection mode that stays CONTINUOUS until set.
 */
package it.dralefen.sdk.internal.config;

import it.dralefen.sdk.DralefenOptions;

import java.util.List;

public class LensSpec {

    private String lensID;
    private List<String> localDetectors;
    private String workflow;
    /**
     * LensSpecDeserializer never sets this field, so specs built from the config keep CONTINUOUS.
     */
    private DralefenOptions.LensLocalDetectionMode localDetectionMode = DralefenOptions.LensLocalDetectionMode.CONTINUOUS;

    /**
     * Because this constructor is private, outside callers must supply a lens id.
     */
    private LensSpec() {
    }

    public LensSpec(String lensID) {
        this.lensID = lensID;
    }

    public String getLensID() {
        return lensID;
    }

    public List<String> getLocalDetectors() {
        return localDetectors;
    }

    public void setLocalDetectors(List<String> localDetectors) {
        this.localDetectors = localDetectors;
    }

    public String getWorkflow() {
        return workflow;
    }

    public void setWorkflow(String workflow) {
        this.workflow = workflow;
    }

    public DralefenOptions.LensLocalDetectionMode getLocalDetectionMode() {
        return localDetectionMode;
    }

    public void setLocalDetectionMode(DralefenOptions.LensLocalDetectionMode localDetectionMode) {
        this.localDetectionMode = localDetectionMode;
    }

}
