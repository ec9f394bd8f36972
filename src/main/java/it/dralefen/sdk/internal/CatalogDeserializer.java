/*
 * Reads a catalog object's endpoint and lastUpdated into a Catalog. ConfigDeserializer calls
 * parseCatalogJson once for each entry of its catalogs section.
 */
package it.dralefen.sdk.internal;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

class CatalogDeserializer extends BaseResponseDeserializer {

    @Override
    Object deserialize(String responseData) {
        return parseCatalog(responseData);
    }

    /**
     * Null text and malformed JSON both give null, because the JSONException is swallowed.
     */
    Catalog parseCatalog(String jsonResponse) {
        Catalog catalog = null;
        if (jsonResponse != null) {
            try {
                JSONObject catalogJson = new JSONObject(jsonResponse);
                catalog = parseCatalogJson(catalogJson);
            } catch (JSONException e) {
                // ignore
            }
        }
        return catalog;
    }

    Catalog parseCatalogJson(JSONObject catalogJson) {
        Catalog catalog = null;
        if (catalogJson != null) {
            catalog = new Catalog();
            // optString yields an empty string for a missing key, so endpoint is never null here.
            // A missing lastUpdated likewise passes an empty string to DateTimeUtils.getDate.
            catalog.setEndpoint(catalogJson.optString("endpoint"));

            String lastUpdatedString = catalogJson.optString("lastUpdated");
            DateTimeUtils dateTimeUtils = new DateTimeUtils();
            Date lastUpdated = dateTimeUtils.getDate(lastUpdatedString);
            catalog.setLastUpdated(lastUpdated);
        }
        return catalog;
    }

}
