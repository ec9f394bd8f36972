/*
 * Holds the fields of an analytics response as a mutable bean: the no-argument constructor creates
 * an empty instance, and each of the eight fields is filled through its own setter, with no
 * validation.
 */
package it.dralefen.sdk.internal.analytics;

import java.util.Date;

import org.json.JSONObject;

@SuppressWarnings("unused, NullableProblems")
public class AnalyticsResponse {
    private Date createdAt;
    private String createdBy;
    private String id;
    private String name;
    /**
     * processStatus and tasks hold the raw JSON objects and are null when absent from the
     * response.
     */
    private JSONObject processStatus;
    private JSONObject tasks;
    private Date updatedAt;
    private String updatedBy;

    /**
     * Leaves every field null until its setter is called.
     */
    public AnalyticsResponse() {
    }

    /**
     * Keeps the given Date reference rather than a copy, so later changes to that Date show
     * through this field.
     */
    public void setCreatedAt(Date created_at) {
        this.createdAt = created_at;
    }

    public void setUpdatedAt(Date updated_at) {
        this.updatedAt = updated_at;
    }

    /**
     * Stores the JSONObject reference as passed; passing null clears it.
     */
    public void setProcessStatus(JSONObject process_status) {
        this.processStatus = process_status;
    }

    public void setTasks(JSONObject tasks) {
        this.tasks = tasks;
    }

    public void setCreatedBy(String created_by) {
        this.createdBy = created_by;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUpdatedBy(String updated_by) {
        this.updatedBy = updated_by;
    }

}
