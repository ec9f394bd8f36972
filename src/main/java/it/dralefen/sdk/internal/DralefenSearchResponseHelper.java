package it.dralefen.sdk.internal;

import androidx.annotation.Nullable;

import it.dralefen.sdk.DralefenSearchResponse;
import it.dralefen.sdk.DralefenSearchResult;
import it.dralefen.sdk.helpers.DralefenSearch;
import it.dralefen.sdk.internal.config.ConfigHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class is used to map from the raw items in the {@link DralefenSearchResponse} to the
 * Mapped items returned from {@link #getMappedItem(DralefenSearchResponse, int)} and
 * {@link #getMappedItems(DralefenSearchResponse)}
 */
public class DralefenSearchResponseHelper {

    private final ConfigHelper configHelper;

    /**
     * Constructor
     *
     * @param configHelper {@link ConfigHelper}
     */
    public DralefenSearchResponseHelper(ConfigHelper configHelper) {
        assert configHelper != null;
        this.configHelper = configHelper;
    }

    /**
     * configHelper stays null here. getMappedItems dereferences it, while the raw-item, counting
     * and type methods do not use it.
     */
    DralefenSearchResponseHelper() {
        this.configHelper = null;
    }

    /**
     * Returns the item at the specified index from the response.
     * Note, this is an index based on the flattened list of items, not grouped by type.
     *
     * @param response The {@link DralefenSearchResponse} to index into
     * @param index    The flattened index into the response
     * @return The {@link DralefenMappedSearchResultItem} at the specified index
     */
    @Nullable
    DralefenMappedSearchResultItem getMappedItem(DralefenSearchResponse response, int index) {
        if (response == null) {
            return null;
        }

        List<DralefenMappedSearchResultItem> mappedSearchResultItems = getMappedItems(response);

        // The index counts mapped items only, so it can differ from the raw index used by
        // getRawItem when some results are skipped.
        if (mappedSearchResultItems == null || mappedSearchResultItems.size() <= index) {
            return null;
        } else {
            return mappedSearchResultItems.get(index);
        }
    }

    /**
     * Constructs a flattened list of all the {@link DralefenMappedSearchResultItem} from the specified
     * {@link DralefenSearch}.
     *
     * @param dralefenSearch The {@link DralefenSearch} to be flattened
     * @return A flattened list of {@link DralefenMappedSearchResultItem}
     */
    @Nullable
    List<DralefenMappedSearchResultItem> getMappedItems(DralefenSearch dralefenSearch) {
        List<DralefenMappedSearchResultItem> mappedSearchResultItems = null;

        if (dralefenSearch != null) {
            mappedSearchResultItems = getMappedItems(dralefenSearch.getResponse());
        }

        return mappedSearchResultItems;
    }

    /**
     * Constructs a flattened list of all the {@link DralefenMappedSearchResultItem} from the specified
     * {@link DralefenSearchResponse}.
     *
     * @param response The {@link DralefenSearchResponse} to be flattened
     * @return A flattened list of {@link DralefenMappedSearchResultItem}
     */
    @Nullable
    List<DralefenMappedSearchResultItem> getMappedItems(DralefenSearchResponse response) {
        if (response == null) {
            return null;
        }

        if (response.getResults() == null) {
            return null;
        }

        List<DralefenMappedSearchResultItem> mappedSearchResultItems = new ArrayList<>();
        for (DralefenSearchResult result : response.getResults()) {
            // Results whose mapping id has no spec contribute nothing, and non-object entries are
            // dropped, so this list can be shorter than countItems.
            MappingSpec mappingSpec = configHelper.getMappingSpecFromMappingId(result.getMappingId());

            if (mappingSpec != null) {
                JSONArray items = result.getItems();

                if (items != null) {
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.optJSONObject(i);

                        if (item != null) {
                            mappedSearchResultItems.add(DralefenMappedItemProvider.toSearchResultItem(item, mappingSpec));
                        }
                    }
                }
            }
        }

        return mappedSearchResultItems;
    }

    /**
     * Constructs a flattened list of the raw JSONObject items from the specified
     * {@link DralefenSearchResponse}.
     *
     * @param response The {@link DralefenSearchResponse} to be flattened
     * @return A flattened list of the raw JSONObject items
     */
    List<JSONObject> getRawItems(DralefenSearchResponse response) {
        // Null for a null response or null results. Otherwise the list skips non-object entries,
        // so its positions can drift from getRawItem indexes.
        if (response == null) {
            return null;
        }

        if (response.getResults() == null) {
            return null;
        }

        List<JSONObject> rawItems = new ArrayList<>();
        for (DralefenSearchResult result : response.getResults()) {
            JSONArray items = result.getItems();

            if (items != null) {
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.optJSONObject(i);

                    if (item != null) {
                        rawItems.add(item);
                    }
                }
            }
        }

        return rawItems;
    }

    /**
     * Gets the count of all the items across the search results.
     *
     * @param results The {@link DralefenSearchResult} to be counted
     * @return The count of all the items across the search results
     */
    int countItems(List<DralefenSearchResult> results) {

        // results must not be null. Null results and results without items count as zero.
        int count = 0;

        for (DralefenSearchResult result : results) {
            if (result != null && result.getItems() != null) {
                count += result.getItems().length();
            }
        }

        return count;
    }

    @Nullable
    JSONObject getRawItem(DralefenSearchResponse response, int index) {
        if (response == null) {
            return null;
        }

        return getRawItem(response.getResults(), index);
    }

    /**
     * Returns the item at the specified index from the response.
     * Note, this is an index based on the flattened list of items, not grouped by type.
     *
     * @param results The {@link DralefenSearchResult}'s to index into
     * @param index   The flattened index into the response
     * @return The raw JSONObject item at the specified index
     */
    @Nullable
    JSONObject getRawItem(List<DralefenSearchResult> results, int index) {
        if (results == null || results.isEmpty()) {
            return null;
        }

        // This bound counts all entries, whether they are objects or not.
        if (index >= countItems(results)) {
            return null;
        }

        // Walks the results, keeping the number of items before the current one. Example: sizes 3,
        // none and 2 with index 4 pass the first result (counter 3) and return entry 1 of the
        // third.
        int counter = 0;
        for (int i = 0; i < results.size(); i++) {
            DralefenSearchResult result = results.get(i);

            if (result != null && result.getItems() != null && result.getItems().length() > 0) {
                if (index < counter + result.getItems().length()) {
                    // A non-object entry at this position yields null.
                    return result.getItems().optJSONObject(index - counter);
                }

                counter += result.getItems().length();
            }
        }

        return null;
    }

    /**
     * @return The {@link ConfigHelper} used by this SearchResponseHelper
     */
    public ConfigHelper getConfigHelper() {
        return configHelper;
    }

    /**
     * Returns the type of the result that a given raw item index resides in.
     *
     * @param response The {@link DralefenSearchResponse} to index into
     * @param index    The flattened index into the response
     * @return The type of the result that a given raw item index resides in.
     */
    @Nullable
    public String getResultTypeForRawItemIndex(DralefenSearchResponse response, int index) {
        if (response == null) {
            return null;
        }

        if (response.getResults() == null) {
            return null;
        }

        // The counter holds all items up to and including this result. With sizes 3 and 2, index 3
        // or 4 returns the second result's type.
        int counter = 0;
        for (DralefenSearchResult result : response.getResults()) {
            if (result != null && result.getItems() != null) {
                counter += result.getItems().length();

                if (index < counter) {
                    return result.getType();
                }
            }
        }

        return null;
    }
}
