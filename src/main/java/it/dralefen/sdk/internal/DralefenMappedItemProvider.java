package it.dralefen.sdk.internal;

import java.util.List;

import org.json.JSONObject;

/**
 * Maps one JSON result to a DralefenMappedSearchResultItem using the JSON paths in a MappingSpec.
 */
class DralefenMappedItemProvider {

    static DralefenMappedSearchResultItem toSearchResultItem(JSONObject data, MappingSpec mappingSpec) {
        return mapItem(data, mappingSpec);
    }

    /**
     * Returns the match at defaultIndex. Returns "" when the parser gives null, finds too few
     * matches, or the match itself is null, so the result is never null.
     */
    private static String extractValue(JsonPathParser jsonPathParser, Object jsonData, String templateValue, int defaultIndex) {
        String value = null;
        List<String> items = jsonPathParser.parseJsonValue(jsonData, templateValue);

        int index = defaultIndex;

        if (items != null && index < items.size()) {
            value = items.get(index);
        }

        return value != null ? value : "";
    }

    private static DralefenMappedSearchResultItem mapItem(Object jsonData, MappingSpec mappingSpec) {
        // One parser serves every field of this item.
        JsonPathParser jsonPathParser = new JsonPathParser();
        DralefenMappedSearchResultItem mappedItem = new DralefenMappedSearchResultItem();

        // Each field takes the first match (index 0) of its path. A path with no match sets the
        // field to "". The item's names are not the mapping's: link holds the identifier,
        // identifier the sale price, imageUrl the product url and category the image url.
        String title = extractValue(jsonPathParser, jsonData, mappingSpec.getDescription(), 0);
        mappedItem.setName(title);

        String subtitle = extractValue(jsonPathParser, jsonData, mappingSpec.getHeadline(), 0);
        mappedItem.setDescription(subtitle);

        String link = extractValue(jsonPathParser, jsonData, mappingSpec.getId(), 0);
        mappedItem.setLink(link);

        String category = extractValue(jsonPathParser, jsonData, mappingSpec.getImageUrl(), 0);
        mappedItem.setCategory(category);

        String layerSubtitle = extractValue(jsonPathParser, jsonData, mappingSpec.getName(), 0);
        mappedItem.setSubtitle(layerSubtitle);

        String price = extractValue(jsonPathParser, jsonData, mappingSpec.getPrice(), 0);
        mappedItem.setPrice(price);

        String identifier = extractValue(jsonPathParser, jsonData, mappingSpec.getSalePrice(), 0);
        mappedItem.setIdentifier(identifier);

        String brand = extractValue(jsonPathParser, jsonData, mappingSpec.getThumbnailUrl(), 0);
        mappedItem.setBrand(brand);

        String imageUrl = extractValue(jsonPathParser, jsonData, mappingSpec.getUrl(), 0);
        mappedItem.setImageUrl(imageUrl);

        return mappedItem;
    }
}
