/*
 * Turns the SDK config response into a Config by reading six top-level sections: analytics,
 * catalogs, lenses, mappings, privacy_policy and workflows. Each section is handed to its own
 * deserializer through one private helper. A missing or non-object section never stops the others:
 * single-object sections become null, and keyed sections become empty maps.
 */
package it.dralefen.sdk.internal;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class ConfigDeserializer extends BaseResponseDeserializer {

    @Override
    Object deserialize(String responseData) {
        return parseConfig(responseData);
    }

    /**
     * Null text and text that is not a JSON object both return null, since the JSONException is
     * swallowed.
     */
    Config parseConfig(String jsonResponse) {
        Config config = null;
        if (jsonResponse != null) {
            try {
                JSONObject configJson = new JSONObject(jsonResponse);
                config = parseConfigJson(configJson);
            } catch (JSONException e) {
                // ignore
            }
        }
        return config;
    }

    /**
     * Any non-null object yields a Config, even {}: each map section is then an empty map, and
     * analytics and the privacy policy are null.
     */
    Config parseConfigJson(JSONObject configJson) {
        Config config = null;
        if (configJson != null) {
            config = new Config();

            // optJSONObject returns null for a missing key or a non-object value, and each helper
            // treats that as an absent section.
            JSONObject analyticsJson = configJson.optJSONObject("analytics");
            Analytics analytics = parseAnalytics(analyticsJson);
            config.setAnalytics(analytics);

            JSONObject catalogsJson = configJson.optJSONObject("catalogs");
            Map<String, Catalog> catalogs = parseCatalogs(catalogsJson);
            config.setCatalogs(catalogs);

            JSONObject lensesJson = configJson.optJSONObject("lenses");
            Map<String, LensSpec> lenses = parseLenses(lensesJson);
            config.setLenses(lenses);

            JSONObject mappingsJson = configJson.optJSONObject("mappings");
            Map<String, MappingSpec> mappings = parseMappings(mappingsJson);
            config.setMappings(mappings);

            JSONObject privacyPolicyJson = configJson.optJSONObject("privacy_policy");
            DralefenPrivacyPolicyImpl privacyPolicy = parsePrivacyPolicy(privacyPolicyJson);
            config.setPrivacyPolicy(privacyPolicy);

            JSONObject workflowsJson = configJson.optJSONObject("workflows");
            Map<String, Workflow> workflowsMap = parseWorkflows(workflowsJson);
            config.setWorkflows(workflowsMap);
        }
        return config;
    }

    /**
     * Null in gives null out; otherwise the whole object goes to
     * AnalyticsDeserializer.parseObject.
     */
    private Analytics parseAnalytics(JSONObject analyticsJson) {
        Analytics analytics;
        if (analyticsJson != null) {
            AnalyticsDeserializer deserializer = new AnalyticsDeserializer();
            analytics = deserializer.parseObject(analyticsJson);
        } else {
            analytics = null;
        }
        return analytics;
    }

    /**
     * The key becomes only the map key and, unlike with mappings and workflows, is not stored on
     * the Catalog.
     */
    private Map<String, Catalog> parseCatalogs(JSONObject catalogsJson) {
        Map<String, Catalog> catalogs = new HashMap<>();
        if (catalogsJson != null) {
            Iterator<String> catalogsKeys = catalogsJson.keys();
            while (catalogsKeys.hasNext()) {
                String catalogKey = catalogsKeys.next();
                JSONObject catalogJson = catalogsJson.optJSONObject(catalogKey);
                // Entries with an empty key or a non-object value are skipped silently: for
                // {"a":{},"b":5} only "a" is kept.
                if (!TextUtils.isEmpty(catalogKey) && catalogJson != null) {
                    // parseCatalogJson returns a Catalog for every non-null object, so every
                    // object entry reaches the map.
                    CatalogDeserializer deserializer = new CatalogDeserializer();
                    Catalog catalog = deserializer.parseCatalogJson(catalogJson);
                    if (catalog != null) {
                        catalogs.put(catalogKey, catalog);
                    }
                }
            }
        }
        return catalogs;
    }

    /**
     * Filtered like catalogs and keyed by lens id, which DetectorProvider and ConfigHelper use for
     * their lookups.
     */
    private Map<String, LensSpec> parseLenses(JSONObject lensesJson) {
        Map<String, LensSpec> lenses = new HashMap<>();
        if (lensesJson != null) {
            Iterator<String> lensesKeys = lensesJson.keys();
            while (lensesKeys.hasNext()) {
                String lensKey = lensesKeys.next();
                JSONObject lensJson = lensesJson.optJSONObject(lensKey);
                if (!TextUtils.isEmpty(lensKey) && lensJson != null) {
                    LensSpecDeserializer deserializer = new LensSpecDeserializer();
                    LensSpec lensSpec = deserializer.parseLensSpecJson(lensJson);
                    if (lensSpec != null) {
                        lenses.put(lensKey, lensSpec);
                    }
                }
            }
        }
        return lenses;
    }

    /**
     * Filtered the same way, but the key is also written into the MappingSpec as its id.
     * ConfigHelper.getMappingSpec looks these entries up by space id.
     */
    private Map<String, MappingSpec> parseMappings(JSONObject mappingsJson) {
        Map<String, MappingSpec> mappings = new HashMap<>();
        if (mappingsJson != null) {
            Iterator<String> mappingsKeys = mappingsJson.keys();
            while (mappingsKeys.hasNext()) {
                String mappingKey = mappingsKeys.next();
                JSONObject mappingJson = mappingsJson.optJSONObject(mappingKey);
                if (!TextUtils.isEmpty(mappingKey) && mappingJson != null) {
                    MappingSpecDeserializer deserializer = new MappingSpecDeserializer();
                    MappingSpec mappingSpec = deserializer.parseJsonSpec(mappingJson);
                    if (mappingSpec != null) {
                        // The id is set only on a non-null spec; an entry whose spec is null is
                        // left out of the map.
                        mappingSpec.setId(mappingKey);
                        mappings.put(mappingKey, mappingSpec);
                    }
                }
            }
        }
        return mappings;
    }

    /**
     * Null in gives null out; otherwise DralefenPrivacyPolicyDeserializer.readPolicy builds the
     * policy.
     */
    private DralefenPrivacyPolicyImpl parsePrivacyPolicy(JSONObject privacyPolicyJson) {
        DralefenPrivacyPolicyImpl privacyPolicy;
        if (privacyPolicyJson != null) {
            DralefenPrivacyPolicyDeserializer deserializer = new DralefenPrivacyPolicyDeserializer();
            privacyPolicy = deserializer.readPolicy(privacyPolicyJson);
        } else {
            privacyPolicy = null;
        }
        return privacyPolicy;
    }

    /**
     * Stamped with their key as id, like mappings. ConfigHelper finds a workflow by a lens's
     * workflow_id, or by the lens id when that is empty.
     */
    private Map<String, Workflow> parseWorkflows(JSONObject workflowsJson) {
        Map<String, Workflow> workflowsMap = new HashMap<>();
        if (workflowsJson != null) {
            Iterator<String> workflowsKeys = workflowsJson.keys();
            while (workflowsKeys.hasNext()) {
                String workflowsKey = workflowsKeys.next();
                JSONObject workflowJson = workflowsJson.optJSONObject(workflowsKey);
                if (!TextUtils.isEmpty(workflowsKey) && workflowJson != null) {
                    WorkflowDeserializer deserializer = new WorkflowDeserializer();
                    Workflow workflow = deserializer.parseWorkflow(workflowJson);
                    if (workflow != null) {
                        workflow.setId(workflowsKey);
                        workflowsMap.put(workflowsKey, workflow);
                    }
                }
            }
        }
        return workflowsMap;
    }

}
