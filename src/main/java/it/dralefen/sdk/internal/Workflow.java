package it.dralefen.sdk.internal;

import java.util.Map;

/**
 * A workflow of the config: its id (the config key), its name, and its endpoints by protocol
 * (e.g. "ws").
 */
public class Workflow {

    private String id;
    private String name;
    private Map<String, String> endpoints;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Map<String, String> getEndpoints() {
        return endpoints;
    }

    public void setEndpoints(Map<String, String> endpoints) {
        this.endpoints = endpoints;
    }
}
