/*
 * Builds a Catalog from a JSON block holding an endpoint and a last-updated value, from raw text
 * or a parsed object. The text form parses first and returns null on null or malformed input. The
 * object form returns null only for null input.
 */
package it.dralefen.sdk.internal.config;

import it.dralefen.sdk.internal.BaseResponseDeserializer;
import it.dralefen.sdk.internal.Catalog;
import it.dralefen.sdk.internal.DateTimeUtils;

import org.json.JSONException;
import org.json.JSONObject;

class CatalogDeserializer extends BaseResponseDeserializer {

    private static final String KEY_ENDPOINT = "endpoint";
    private static final String KEY_LAST_UPDATED = "lastUpdated";

    @Override
    public Object deserialize(String jsonAsString) {
        return parseCatalog(jsonAsString);
    }

    @Override
    public Object deserialize(JSONObject jsonObject) {
        return parseCatalog(jsonObject);
    }

    public Catalog parseCatalog(String jsonAsString) {
        Catalog catalog = null;
        try {
            if (jsonAsString != null) {
                JSONObject jsonObject = new JSONObject(jsonAsString);
                catalog = parseCatalog(jsonObject);
            }
        } catch (JSONException e) {
            // do nothing
        }

        return catalog;
    }

    public Catalog parseCatalog(JSONObject jsonObject) {
        Catalog catalog = null;
        if (jsonObject != null) {
            String endpoint = jsonObject.optString(KEY_ENDPOINT);
            // Missing keys yield empty strings. The lastUpdated text is handed unchanged to
            // DateTimeUtils for conversion to a date.
            String lastUpdated = jsonObject.optString(KEY_LAST_UPDATED);
            catalog = new Catalog();
            catalog.setEndpoint(endpoint);
            catalog.setLastUpdated(new DateTimeUtils().getDate(lastUpdated));
        }

        return catalog;
    }

}
