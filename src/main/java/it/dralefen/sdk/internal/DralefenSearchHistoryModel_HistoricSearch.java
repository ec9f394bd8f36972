/*
 * Presents one stored search as a history list entry of view type 4, giving its id, a title, an
 * item count and an asynchronous image load. The title comes from mapping the first item of the
 * first result through the spec that ConfigHelper returns for that result's mapping id. The count
 * sums the items across all results. Both values are computed on the first call and reused after
 * that.
 */
package it.dralefen.sdk.internal;

import androidx.annotation.Nullable;

import it.dralefen.sdk.DralefenSearchResponse;
import it.dralefen.sdk.DralefenSearchResult;
import it.dralefen.sdk.helpers.DralefenSearch;
import it.dralefen.sdk.internal.config.ConfigHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

class DralefenSearchHistoryModel_HistoricSearch extends DralefenSearchHistoryModel_Base {

    private final DralefenSearch search;
    private final ConfigHelper configHelper;

    /*
    Store the title and count locally after computing them once.
     */
    private String cachedTitle;
    /**
     * Unlike cachedTitle, this is set to 0 before the response is inspected, so a search with no
     * response or results caches 0.
     */
    private Integer cachedCount;

    DralefenSearchHistoryModel_HistoricSearch(DralefenSearch search, ConfigHelper configHelper) {
        // The asserts run only when assertions are enabled; the getters still treat a null search
        // as empty.
        assert(null != search);
        assert(null != configHelper);

        this.search = search;
        this.configHelper = configHelper;
    }

    @Nullable String getId() {
        return (search != null) ? search.getId() : null;
    }

    /**
     * Does nothing without a callback or a search. The cast needs the request to be the
     * DralefenCompletedSearchRequest that buildRequest creates from storage.
     */
    void loadImage(DralefenImageCallback callback) {
        if (callback == null) {
            return;
        }

        if (search == null) {
            return;
        }

        ((DralefenCompletedSearchRequest) search.getRequest()).loadBitmapAsync(callback);
    }

    /**
     * Only a found subtitle is cached. Every empty-string exit leaves cachedTitle null, so the
     * lookup runs again on the next call.
     */
    String getTitle() {
        if (cachedTitle != null) {
            return cachedTitle;
        }

        if (search == null) {
            return "";
        }

        DralefenSearchResponse response = search.getResponse();
        if (response == null) {
            return (cachedTitle != null) ? cachedTitle : "";
        }

        List<DralefenSearchResult> results = response.getResults();
        if (results == null || results.isEmpty()) {
            return (cachedTitle != null) ? cachedTitle : "";
        }

        DralefenSearchResult result = results.get(0);
        if (result == null || result.getItems() == null || result.getItems().length() <= 0) {
            return (cachedTitle != null) ? cachedTitle : "";
        }

        // An unknown mapping id gives no spec and therefore an empty title.
        MappingSpec mappingSpec = configHelper.getMappingSpecFromMappingId(result.getMappingId());
        if (mappingSpec == null) {
            return (cachedTitle != null) ? cachedTitle : "";
        }

        try {
            // A JSONException when reading item 0, or a null mapped item, leaves the title
            // uncached and empty.
            DralefenMappedSearchResultItem titledItem = DralefenMappedItemProvider.toSearchResultItem(result.getItems().getJSONObject(0), mappingSpec);
            if(null != titledItem) {
                cachedTitle = titledItem.getSubtitle();
            }
        } catch (JSONException ignored) { }

        return (cachedTitle != null) ? cachedTitle : "";
    }

    /**
     * For results holding 3 and 2 items this gives 5. Null results and results without items are
     * skipped, and the total is reused on later calls.
     */
    String getCountText() {
        if (cachedCount != null) {
            return String.valueOf(cachedCount);
        }

        // A null search returns an empty string without caching, unlike the later paths, which
        // cache at least 0.
        if (search == null) {
            return "";
        }

        cachedCount = 0;
        DralefenSearchResponse response = search.getResponse();
        if (response == null) {
            return String.valueOf(cachedCount);
        }

        List<DralefenSearchResult> results = response.getResults();
        if (results == null) {
            return String.valueOf(cachedCount);
        }

        for (DralefenSearchResult result : results) {
            if (result == null) {
                continue;
            }

            JSONArray items = result.getItems();
            if (items == null) {
                continue;
            }

            cachedCount += items.length();
        }

        return String.valueOf(cachedCount);
    }

    /**
     * 4 sets this entry apart from the error, date and active-search entries, which return 1, 2
     * and 3.
     */
    @Override int getViewType() {
        return 4;
    }

}
