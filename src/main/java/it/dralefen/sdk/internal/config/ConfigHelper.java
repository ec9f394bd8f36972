/*
 * Answers lookups against the Config held by a ConfigManager: mapping specs, a workflow's "ws"
 * endpoint, workflow ids by name or by lens, and whether a lens id exists. Each call fetches the
 * config from the manager again, so results follow whatever config it holds at that moment. An
 * empty key, or any missing link in the chain, gives null or false.
 */
package it.dralefen.sdk.internal.config;

import android.text.TextUtils;

import it.dralefen.sdk.internal.MappingSpec;
import it.dralefen.sdk.internal.Workflow;

import java.util.Map;

public class ConfigHelper {

    private final ConfigManager configManager;

    /**
     * The assert is evaluated only when Java assertions are enabled.
     */
    public ConfigHelper(ConfigManager configManager) {
        assert configManager != null;
        this.configManager = configManager;
    }

    public MappingSpec getMappingSpecFromMappingId(String mappingId) {
        if (!TextUtils.isEmpty(mappingId)) {
            Config config = configManager.getConfig();
            if (config != null) {
                Map<String, MappingSpec> mappings = config.getMappingSpecs();
                if (mappings != null) {
                    return mappings.get(mappingId);
                }
            }
        }

        return null;
    }

    /**
     * Finds the workflow by its config key and returns the endpoint stored under "ws". For
     * example, endpoints {"ws": "/w1", "http": "/h1"} give "/w1". With no "ws" entry the result is
     * null.
     */
    public String getWorkflowEndpointFromWorkflowId(String workflowId) {
        if (!TextUtils.isEmpty(workflowId)) {
            if (configManager != null) {
                Config config = configManager.getConfig();
                if (config != null) {
                    Map<String, Workflow> workflows = config.getWorkflows();
                    if (workflows != null) {
                        Workflow workflow = workflows.get(workflowId);
                        if (workflow != null) {
                            Map<String, String> endpoints = workflow.getEndpoints();
                            if (endpoints != null) {
                                return endpoints.get("ws");
                            }
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Scans all workflows in turn and returns the id of the first whose name equals workflowName.
     * HashMap iteration order is unspecified, so when names are duplicated, which id is returned
     * is not fixed.
     */
    public String getWorkflowIdFromName(String workflowName) {
        if (!TextUtils.isEmpty(workflowName)) {
            if (configManager != null) {
                Config config = configManager.getConfig();
                if (config != null) {
                    Map<String, Workflow> workflows = config.getWorkflows();
                    if (workflows != null) {
                        for (Workflow workflow : workflows.values()) {
                            if (workflow.getName().equals(workflowName)) {
                                return workflow.getId();
                            }
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Returns the lens's workflow_id text. LensSpecDeserializer stores an empty string when that
     * key is absent, so an empty result means a lens listed without a workflow.
     */
    public String getWorkflowIdFromLensId(String lensId) {
        if (!TextUtils.isEmpty(lensId)) {
            if (configManager != null) {
                Config config = configManager.getConfig();
                if (config != null) {
                    Map<String, LensSpec> lensSpecs = config.getLensSpecs();
                    if (lensSpecs != null) {
                        LensSpec lensSpec = lensSpecs.get(lensId);
                        if (lensSpec != null) {
                            return lensSpec.getWorkflow();
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * True only when the lens id is a key of the lens map. The spec's contents are not checked.
     */
    public boolean isValidLensId(String lensId) {
        if (!TextUtils.isEmpty(lensId)) {
            if (configManager != null) {
                Config config = configManager.getConfig();
                if (config != null) {
                    Map<String, LensSpec> lensSpecs = config.getLensSpecs();
                    if (lensSpecs != null) {
                        LensSpec lensSpec = lensSpecs.get(lensId);
                        return lensSpec != null;
                    }
                }
            }
        }

        return false;
    }
}
