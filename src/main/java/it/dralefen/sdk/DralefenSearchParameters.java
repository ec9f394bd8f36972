package it.dralefen.sdk;

import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Values that go with every search request built from them: country and language codes, demo
 * mode and extra workflow options.
 */
public class DralefenSearchParameters {

    private String countryCode;
    private String languageCode;
    private JSONObject workflowOptions;
    private boolean demoMode;

    public DralefenSearchParameters() {
    }

    /**
     * Copies another set, its workflow options included; null gives the empty set.
     */
    public DralefenSearchParameters(@Nullable DralefenSearchParameters other) {
        if (other != null) {
            countryCode = other.countryCode;
            languageCode = other.languageCode;
            demoMode = other.demoMode;
            if (other.workflowOptions != null) {
                try {
                    workflowOptions = new JSONObject(other.workflowOptions.toString());
                } catch (JSONException e) {
                    workflowOptions = null;
                }
            }
        }
    }

    @Nullable
    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(@Nullable String countryCode) {
        this.countryCode = countryCode;
    }

    @Nullable
    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(@Nullable String languageCode) {
        this.languageCode = languageCode;
    }

    @Nullable
    public JSONObject getWorkflowOptions() {
        return workflowOptions;
    }

    public void setWorkflowOptions(@Nullable JSONObject workflowOptions) {
        this.workflowOptions = workflowOptions;
    }

    public boolean isDemoMode() {
        return demoMode;
    }

    public void setDemoMode(boolean demoMode) {
        this.demoMode = demoMode;
    }
}
