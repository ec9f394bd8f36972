/*
 * Turns a JSON string into a MappingSpec by copying eight string fields. deserialize delegates to
 * parseSpec, which parses the text and hands the resulting object to parseJsonSpec.
 */
package it.dralefen.sdk.internal;

import org.json.JSONException;
import org.json.JSONObject;

class MappingSpecDeserializer extends BaseResponseDeserializer {

    @Override
    Object deserialize(String displayValues) {
        return parseSpec(displayValues);
    }

    MappingSpec parseSpec(String displayValues) {
        // Null input and text that fails to parse as a JSON object both return null rather than
        // throwing.
        MappingSpec mappingSpec = null;
        if (displayValues != null) {
            try {
                JSONObject valuesObject = new JSONObject(displayValues);
                mappingSpec = parseJsonSpec(valuesObject);
            } catch (JSONException jSONException) {
                // Malformed JSON yields null.
            }
        }
        return mappingSpec;
    }

    MappingSpec parseJsonSpec(JSONObject jsonObject) {
        MappingSpec mappingSpec = null;
        if (jsonObject != null) {
            mappingSpec = new MappingSpec();
            // optString yields an empty string for absent keys, so {"name":"x"} gives name "x" and
            // leaves every other field empty. The keys imageURL and thumbnailURL must match case
            // exactly.
            mappingSpec.setDescription(jsonObject.optString("description"));
            mappingSpec.setHeadline(jsonObject.optString("headline"));
            mappingSpec.setIdentifier(jsonObject.optString("identifier"));
            mappingSpec.setImageUrl(jsonObject.optString("imageURL"));
            mappingSpec.setName(jsonObject.optString("name"));
            mappingSpec.setPrice(jsonObject.optString("price"));
            mappingSpec.setThumbnailUrl(jsonObject.optString("thumbnailURL"));
            mappingSpec.setUrl(jsonObject.optString("url"));
        }
        return mappingSpec;
    }
}
