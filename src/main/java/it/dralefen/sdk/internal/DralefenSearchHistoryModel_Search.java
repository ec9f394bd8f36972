/*
 * List model for one past search in the search history, shown with view type 3. The description
 * and the total result count are derived from the search response on first request and cached in
 * fields for later calls. attachCallback forwards image loading to the search's request.
 */
package it.dralefen.sdk.internal;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import it.dralefen.sdk.DralefenSearchResponse;
import it.dralefen.sdk.DralefenSearchResult;
import it.dralefen.sdk.helpers.DralefenSearch;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

class DralefenSearchHistoryModel_Search extends DralefenSearchHistoryModel_Base {

    private final DralefenSearch search;

    /**
     * Stays null until a mapped description is found, so failed lookups are retried on later
     * calls.
     */
    private String cachedDescription;

    /**
     * Null until the first count on a non-null search; from then on the stored count is returned
     * without recounting.
     */
    private Integer resultCount;

    @Override
    int getViewType() {
        return 3;
    }

    DralefenSearchHistoryModel_Search(DralefenSearch search) {
        this.search = search;
    }

    @Nullable
    String getId() {
        return search != null ? search.getId() : null;
    }

    @Nullable
    void attachCallback(final DralefenImageCallback callback) {
        // Does nothing when the callback or the search is null; otherwise the search's request,
        // cast to DralefenCompletedSearchRequest, loads the image into the callback.
        if(callback != null && search != null){
            ((DralefenCompletedSearchRequest)search.getRequest()).loadImage(callback);
        }
    }

    @NonNull
    String getDescription() {
        String description;

        if (cachedDescription != null) {
            description = cachedDescription;
        }  else if (search == null) {
            description = "";
        } else {
            final DralefenSearchResponse searchResponse = search.getResponse();

            if (searchResponse != null) {
                final List<DralefenSearchResult> searchResults = searchResponse.getResults();

                if (searchResults != null && !searchResults.isEmpty()) {
                    final DralefenSearchResult searchResult = searchResults.get(0);

                    // Only the first item of the first result is used for the description.
                    if (searchResult != null && searchResult.getItems() != null && searchResult.getItems().length() > 0) {

                        final ConfigHelper configHelper = new ConfigHelper();
                        // The first result's mapping id selects the mapping spec; if none is
                        // configured, the description stays "".
                        final MappingSpec mappingSpec = configHelper.getMappingSpec(searchResult.getMappingId());

                        if (mappingSpec != null) {
                            // A JSON error while reading the item is ignored and leaves the
                            // description empty.
                            try {
                                final DralefenMappedSearchResultItem mappedItem = DralefenMappedItemProvider.mapItem(searchResult.getItems().getJSONObject(0), mappingSpec);

                                if (mappedItem != null) {
                                    cachedDescription = mappedItem.getDescription();
                                }
                            } catch (JSONException e) {
                                // no-op
                            }
                        }
                    }
                }
            }

            // When no description could be mapped, "" is returned and the next call tries again.
            description = (cachedDescription != null) ? cachedDescription : "";
        }

        return description;
    }

    @NonNull
    String getResultCount() {
        String result;

        if (resultCount != null) {
            result = String.valueOf(resultCount);
        } else if (search == null) {
            result = "";
        } else {
            // The count is cached as 0 before summing, so a search without a response is later
            // reported as "0" without recounting.
            resultCount = 0;

            final DralefenSearchResponse searchResponse = search.getResponse();

            if (searchResponse != null) {
                final List<DralefenSearchResult> searchResults = searchResponse.getResults();

                if (searchResults != null) {
                    // Item counts are summed over all results: results holding 3 and 2 items give
                    // "5"; null results and null item arrays add nothing.
                    for (DralefenSearchResult searchResult : searchResults) {
                        if (searchResult != null) {
                            final JSONArray items = searchResult.getItems();

                            if (items != null) {
                                resultCount += items.length();
                            }
                        }
                    }
                }
            }

            result = String.valueOf(resultCount);
        }

        return result;
    }

}
