/*
 * Holds one search result: a JSON array of items, a cursor, a mapping id and a type string, set
 * once by the public constructor.
 */
package it.dralefen.sdk;

import org.json.JSONArray;

public final class DralefenSearchResult {

    private JSONArray items;
    private String cursor;
    private String mappingId;
    private String type;

    public DralefenSearchResult(JSONArray items, String cursor, String mappingId, String type) {
        this.items = items;
        this.cursor = cursor;
        this.mappingId = mappingId;
        this.type = type;
    }

    /**
     * Reachable only within this package because the class is final, and it leaves every field
     * null.
     */
    protected DralefenSearchResult() {}

    public JSONArray getItems() {
        return items;
    }

    public String getCursor() {
        return cursor;
    }

    public String getMappingId() {
        return mappingId;
    }

    public String getType() {
        return type;
    }
}
