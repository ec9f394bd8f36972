/*
 * Builds a MappingSpec from a flat JSON object of text fields: description, headline, identifier,
 * image and thumbnail URLs, name, price, sale price and url. The text form parses and delegates,
 * and gives null on null or malformed input.
 */
package it.dralefen.sdk.internal.config;

import it.dralefen.sdk.internal.BaseResponseDeserializer;
import it.dralefen.sdk.internal.MappingSpec;

import org.json.JSONException;
import org.json.JSONObject;

class MappingSpecDeserializer extends BaseResponseDeserializer {

    private static final String KEY_DESCRIPTION = "description";
    private static final String KEY_HEADLINE = "headline";
    private static final String KEY_IDENTIFIER = "identifier";
    private static final String KEY_IMAGE_URL = "imageURL";
    private static final String KEY_NAME = "name";
    /**
     * Prices are read as text, so a JSON number 9.5 arrives as "9.5". No numeric parsing happens
     * here.
     */
    private static final String KEY_PRICE = "price";
    private static final String KEY_SALE_PRICE = "salePrice";
    private static final String KEY_THUMBNAIL_URL = "thumbnailURL";
    private static final String KEY_URL = "url";

    @Override
    public Object deserialize(String jsonAsString) {
        return parseMappingSpec(jsonAsString);
    }

    @Override
    public Object deserialize(JSONObject jsonObject) {
        return parseMappingSpec(jsonObject);
    }

    public MappingSpec parseMappingSpec(String jsonAsString) {
        MappingSpec mappingSpec = null;
        try {
            if (jsonAsString != null) {
                JSONObject jsonObject = new JSONObject(jsonAsString);
                mappingSpec = parseMappingSpec(jsonObject);
            }
        } catch (JSONException e) {
            // do nothing
        }

        return mappingSpec;
    }

    /**
     * Every field uses optString, so a missing key becomes an empty string and any non-null object
     * yields a spec, even {}.
     */
    public MappingSpec parseMappingSpec(JSONObject jsonObject) {
        MappingSpec mappingSpec = null;
        if (jsonObject != null) {
            String description = jsonObject.optString(KEY_DESCRIPTION);
            String headline = jsonObject.optString(KEY_HEADLINE);
            String identifier = jsonObject.optString(KEY_IDENTIFIER);
            String imageUrl = jsonObject.optString(KEY_IMAGE_URL);
            String name = jsonObject.optString(KEY_NAME);
            String price = jsonObject.optString(KEY_PRICE);
            String salePrice = jsonObject.optString(KEY_SALE_PRICE);
            String thumbnailUrl = jsonObject.optString(KEY_THUMBNAIL_URL);
            String url = jsonObject.optString(KEY_URL);
            mappingSpec = new MappingSpec();
            mappingSpec.setDescription(description);
            mappingSpec.setHeadline(headline);
            // The "identifier" field goes to setId. ConfigDeserializer stores the mapping's config
            // key separately through setMappingId.
            mappingSpec.setId(identifier);
            mappingSpec.setImageUrl(imageUrl);
            mappingSpec.setName(name);
            mappingSpec.setPrice(price);
            mappingSpec.setSalePrice(salePrice);
            mappingSpec.setThumbnailUrl(thumbnailUrl);
            mappingSpec.setUrl(url);
        }

        return mappingSpec;
    }

}
