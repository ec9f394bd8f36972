/*
 * Holds the sections of a parsed configuration: analytics settings, a privacy policy, and four
 * name-keyed maps of catalogs, lens specs, mapping specs and workflows. Each getter returns the
 * stored reference, so a caller that changes a returned map changes this holder's state.
 */
package it.dralefen.sdk.internal.config;

import it.dralefen.sdk.DralefenPrivacyPolicy;
import it.dralefen.sdk.internal.Catalog;
import it.dralefen.sdk.internal.MappingSpec;
import it.dralefen.sdk.internal.Workflow;
import it.dralefen.sdk.internal.analytics.Analytics;

import java.util.Map;

/**
 * Holder for the parsed configuration. When built by ConfigDeserializer, the maps are never null
 * but may be empty, while analytics and privacyPolicy are null if their sections are missing.
 * Setters keep the given references.
 */
public class Config {

    private Analytics analytics;
    private Map<String, Catalog> catalogs;
    /**
     * Read and written through getLensSpecs and setLensSpecs, not under the field's own name.
     */
    private Map<String, LensSpec> lenses;
    /**
     * Read and written through getMappingSpecs and setMappingSpecs.
     */
    private Map<String, MappingSpec> mappings;
    private Map<String, Workflow> workflows;
    private DralefenPrivacyPolicy privacyPolicy;

    public Analytics getAnalytics() {
        return analytics;
    }

    public void setAnalytics(Analytics analytics) {
        this.analytics = analytics;
    }

    public Map<String, Catalog> getCatalogs() {
        return catalogs;
    }

    public void setCatalogs(Map<String, Catalog> catalogs) {
        this.catalogs = catalogs;
    }

    /**
     * On a Config made with the default constructor this stays null until setLensSpecs is called;
     * the other map getters behave the same way.
     */
    public Map<String, LensSpec> getLensSpecs() {
        return lenses;
    }

    public void setLensSpecs(Map<String, LensSpec> lenses) {
        this.lenses = lenses;
    }

    public Map<String, MappingSpec> getMappingSpecs() {
        return mappings;
    }

    public void setMappingSpecs(Map<String, MappingSpec> mappings) {
        this.mappings = mappings;
    }

    public Map<String, Workflow> getWorkflows() {
        return workflows;
    }

    public void setWorkflows(Map<String, Workflow> workflows) {
        this.workflows = workflows;
    }

    public DralefenPrivacyPolicy getPrivacyPolicy() {
        return privacyPolicy;
    }

    public void setPrivacyPolicy(DralefenPrivacyPolicy privacyPolicy) {
        this.privacyPolicy = privacyPolicy;
    }
}
