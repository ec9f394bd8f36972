/*
 * Answers lookups against the Config held by the injected ConfigManager: the mapping spec for a
 * space id, whether a lens exists, a lens's workflow id and the web socket URL of its workflow.
 * Each call reads getConfig afresh, so results follow the latest config. A missing link anywhere
 * along the way yields null or false rather than an exception.
 */
package it.dralefen.sdk.internal;

import android.text.TextUtils;

import java.util.Map;

class ConfigHelper {

    @DralefenInject
    public ConfigManager configManager;

    /**
     * The fields are filled by DralefenInjector during construction.
     */
    public ConfigHelper() {
        new DralefenInjector().inject(this);
    }

    MappingSpec getMappingSpec(String spaceId) {
        MappingSpec mappingSpec = null;
        if (!TextUtils.isEmpty(spaceId)) {
            Config config = configManager.getConfig();
            if (config != null) {
                Map<String, MappingSpec> spaceIdSpecMap = config.getMappings();
                if (spaceIdSpecMap != null) {
                    mappingSpec = spaceIdSpecMap.get(spaceId);
                }
            }
        }
        return mappingSpec;
    }

    /**
     * Uses the lens's configured workflow id as the workflows key, or the lens id itself when none is
     * configured. Returns that workflow's "ws" endpoint entry.
     */
    String getWebSocketUrl(String lensId) {

        String webSocketUrl = null;
        if (!TextUtils.isEmpty(lensId) && configManager != null) {
            Config config = configManager.getConfig();
            if (config != null) {
                Map<String, Workflow> workflowsMap = config.getWorkflows();
                if (workflowsMap != null) {
                    String workflowId = getLensWorkflowId(lensId);
                    // A lens with workflow_id "wf" reads workflows["wf"]. A lens whose workflow_id
                    // is empty, or one missing from the lenses map, reads workflows[lensId]
                    // instead.
                    Workflow workflow = workflowsMap.get(TextUtils.isEmpty(workflowId) ? lensId : workflowId);
                    if (workflow != null) {
                        Map<String, String> endpoint = workflow.getEndpoints();
                        if (endpoint != null) {
                            webSocketUrl = endpoint.get("ws");
                        }
                    }
                }
            }
        }
        return webSocketUrl;
    }

    /**
     * Returns the lens's workflow_id. That is an empty string when the JSON omitted it, or null
     * when the lens or the config is missing.
     */
    String getLensWorkflowId(String lensId) {

        String workflowId = null;
        if (!TextUtils.isEmpty(lensId) && configManager != null) {
            Config config = configManager.getConfig();
            if (config != null) {
                Map<String, LensSpec> lensSpecMap = config.getLenses();
                if (lensSpecMap != null) {
                    LensSpec lensSpec = lensSpecMap.get(lensId);
                    if (lensSpec != null) {
                        workflowId = lensSpec.getWorkflowId();
                    }
                }
            }
        }
        return workflowId;

    }

    /**
     * True only when the lenses map holds a non-null spec under lensId.
     */
    boolean hasLens(String lensId) {
        boolean hasLens = false;
        if (!TextUtils.isEmpty(lensId) && configManager != null) {
            Config config = configManager.getConfig();
            if (config != null) {
                Map<String, LensSpec> lensSpecMap = config.getLenses();
                if (lensSpecMap != null) {
                    hasLens = lensSpecMap.get(lensId) != null;
                }
            }
        }
        return hasLens;
    }

}
