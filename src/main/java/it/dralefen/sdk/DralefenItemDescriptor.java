package it.dralefen.sdk;

import org.json.JSONObject;

/**
 * A result item as the host's UI delegate sees it: its id and its raw JSON.
 */
public final class DralefenItemDescriptor {
    private final String id;
    private final JSONObject item;

    public DralefenItemDescriptor(String id, JSONObject item) {
        this.id = id;
        this.item = item;
    }

    public String getId() {
        return id;
    }

    public JSONObject getItem() {
        return item;
    }
}
