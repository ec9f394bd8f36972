/*
 * Parses the whole SDK configuration document into a Config. The root object is split into six
 * optional sections: analytics, catalogs, lenses, mappings, privacy policy and workflows. Each
 * section goes to its own deserializer in this package. Keyed sections become maps indexed by
 * their JSON key, and for mappings and workflows that key is also written into the parsed item as
 * its id. Absent sections give null for analytics and privacy policy and empty maps for the other
 * four, so a root of {} still yields a Config.
 */
package it.dralefen.sdk.internal.config;

import android.text.TextUtils;

import it.dralefen.sdk.internal.BaseResponseDeserializer;
import it.dralefen.sdk.internal.Catalog;
import it.dralefen.sdk.internal.MappingSpec;
import it.dralefen.sdk.internal.DralefenPrivacyPolicyImpl;
import it.dralefen.sdk.internal.Workflow;
import it.dralefen.sdk.internal.analytics.Analytics;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class ConfigDeserializer extends BaseResponseDeserializer {

    private static final String KEY_ANALYTICS = "analytics";
    private static final String KEY_CATALOGS = "catalogs";
    private static final String KEY_LENSES = "lenses";
    private static final String KEY_MAPPINGS = "mappings";
    private static final String KEY_PRIVACY_POLICY = "privacy_policy";
    private static final String KEY_WORKFLOWS = "workflows";

    @Override
    public Object deserialize(String jsonAsString) {
        return parseConfig(jsonAsString);
    }

    @Override
    public Object deserialize(JSONObject jsonObject) {
        return parseConfig(jsonObject);
    }

    /**
     * Returns null both for null text and for text that is not a JSON object. The JSONException is
     * swallowed, so callers cannot tell the two cases apart.
     */
    public Config parseConfig(String jsonAsString) {
        Config config = null;
        try {
            if (jsonAsString != null) {
                JSONObject jsonObject = new JSONObject(jsonAsString);
                config = parseConfig(jsonObject);
            }
        } catch (JSONException e) {
            // do nothing
        }

        return config;
    }

    public Config parseConfig(JSONObject jsonObject) {
        Config config = null;
        if (jsonObject != null) {
            // optJSONObject returns null when a key is missing or holds a non-object value. For
            // example, "lenses": [] gives null here and an empty lens map below.
            JSONObject analyticsJsonObject = jsonObject.optJSONObject(KEY_ANALYTICS);
            JSONObject catalogsJsonObject = jsonObject.optJSONObject(KEY_CATALOGS);
            JSONObject lensesJsonObject = jsonObject.optJSONObject(KEY_LENSES);
            JSONObject mappingsJsonObject = jsonObject.optJSONObject(KEY_MAPPINGS);
            JSONObject privacyPolicyJsonObject = jsonObject.optJSONObject(KEY_PRIVACY_POLICY);
            JSONObject workflowsJsonObject = jsonObject.optJSONObject(KEY_WORKFLOWS);

            Analytics analytics = parseAnalytics(analyticsJsonObject);
            Map<String, Catalog> catalogs = parseCatalogs(catalogsJsonObject);
            Map<String, LensSpec> lenses = parseLensSpecs(lensesJsonObject);
            Map<String, MappingSpec> mappings = parseMappingSpecs(mappingsJsonObject);
            DralefenPrivacyPolicyImpl privacyPolicy = parsePrivacyPolicy(privacyPolicyJsonObject);
            Map<String, Workflow> workflows = parseWorkflows(workflowsJsonObject);

            // Every setter is called even for absent sections, so the getters return null for
            // analytics and privacy policy and an empty map for the other four.
            config = new Config();
            config.setAnalytics(analytics);
            config.setCatalogs(catalogs);
            config.setLensSpecs(lenses);
            config.setMappingSpecs(mappings);
            config.setPrivacyPolicy(privacyPolicy);
            config.setWorkflows(workflows);
        }

        return config;
    }

    /**
     * A null section yields null. Otherwise a new AnalyticsDeserializer builds the result, which
     * is never null for a non-null object.
     */
    private Analytics parseAnalytics(JSONObject jsonObject) {
        Analytics analytics = null;
        if (jsonObject != null) {
            AnalyticsDeserializer deserializer = new AnalyticsDeserializer();
            analytics = deserializer.parseAnalytics(jsonObject);
        }

        return analytics;
    }

    /**
     * Each key of the catalogs object names one catalog, and entries with an empty key or a
     * non-object value are skipped. For example, {"main": {...}, "x": 5} gives a map holding only
     * "main".
     */
    private Map<String, Catalog> parseCatalogs(JSONObject jsonObject) {
        Map<String, Catalog> catalogs = new HashMap<>();
        if (jsonObject != null) {
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject catalogJsonObject = jsonObject.optJSONObject(key);
                if (!TextUtils.isEmpty(key) && catalogJsonObject != null) {
                    CatalogDeserializer deserializer = new CatalogDeserializer();
                    Catalog catalog = deserializer.parseCatalog(catalogJsonObject);
                    if (catalog != null) {
                        catalogs.put(key, catalog);
                    }
                }
            }
        }

        return catalogs;
    }

    /**
     * Walks the keys the same way as parseCatalogs, but passes the lens id into
     * LensSpecDeserializer's constructor so that the built LensSpec carries it. As a result, the
     * map key and the spec's lens id are always equal.
     */
    private Map<String, LensSpec> parseLensSpecs(JSONObject jsonObject) {
        Map<String, LensSpec> lenses = new HashMap<>();
        if (jsonObject != null) {
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject lensJsonObject = jsonObject.optJSONObject(key);
                if (!TextUtils.isEmpty(key) && lensJsonObject != null) {
                    LensSpecDeserializer deserializer = new LensSpecDeserializer(key);
                    LensSpec lensSpec = deserializer.parseLensSpec(lensJsonObject);
                    if (lensSpec != null) {
                        lenses.put(key, lensSpec);
                    }
                }
            }
        }

        return lenses;
    }

    /**
     * Mapping entries are filtered the same way as catalogs. The JSON key is then stored on the
     * spec through setMappingId, which is separate from the "identifier" field that
     * MappingSpecDeserializer writes with setId.
     */
    private Map<String, MappingSpec> parseMappingSpecs(JSONObject jsonObject) {
        Map<String, MappingSpec> mappings = new HashMap<>();
        if (jsonObject != null) {
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject mappingJsonObject = jsonObject.optJSONObject(key);
                if (!TextUtils.isEmpty(key) && mappingJsonObject != null) {
                    MappingSpecDeserializer deserializer = new MappingSpecDeserializer();
                    MappingSpec mappingSpec = deserializer.parseMappingSpec(mappingJsonObject);
                    if (mappingSpec != null) {
                        mappingSpec.setMappingId(key);
                        mappings.put(key, mappingSpec);
                    }
                }
            }
        }

        return mappings;
    }

    /**
     * Returns null when the privacy_policy section is missing or is not an object. Otherwise it
     * returns the full policy with its consents and links lists.
     */
    private DralefenPrivacyPolicyImpl parsePrivacyPolicy(JSONObject jsonObject) {
        DralefenPrivacyPolicyImpl privacyPolicy = null;
        if (jsonObject != null) {
            DralefenPrivacyPolicyDeserializer deserializer = new DralefenPrivacyPolicyDeserializer();
            privacyPolicy = deserializer.deserialize(jsonObject);
        }

        return privacyPolicy;
    }

    /**
     * Workflow entries are filtered the same way as catalogs. The key becomes the workflow id, and
     * ConfigHelper returns that id when a workflow is looked up by name.
     */
    private Map<String, Workflow> parseWorkflows(JSONObject jsonObject) {
        Map<String, Workflow> workflows = new HashMap<>();
        if (jsonObject != null) {
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject workflowJsonObject = jsonObject.optJSONObject(key);
                if (!TextUtils.isEmpty(key) && workflowJsonObject != null) {
                    WorkflowDeserializer deserializer = new WorkflowDeserializer();
                    Workflow workflow = deserializer.parseWorkflow(workflowJsonObject);
                    if (workflow != null) {
                        // WorkflowDeserializer reads only the endpoints and the name, so this is
                        // the only place here where a workflow gets its id.
                        workflow.setId(key);
                        workflows.put(key, workflow);
                    }
                }
            }
        }

        return workflows;
    }
}
