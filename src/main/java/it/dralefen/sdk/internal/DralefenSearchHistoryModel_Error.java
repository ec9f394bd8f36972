package it.dralefen.sdk.internal;

import androidx.annotation.Nullable;

import it.dralefen.sdk.helpers.DralefenSearch;

class DralefenSearchHistoryModel_Error extends DralefenSearchHistoryModel_Base {

    private final DralefenSearch search;

    DralefenSearchHistoryModel_Error(DralefenSearch search) {
        this.search = search;
    }

    @Nullable String getId() {
        return (search != null) ? search.getId() : null;
    }

    @Nullable DralefenSearch getSearch() {
        return search;
    }

    /**
     * Does nothing for a null callback or search. The cast requires the request to be a
     * DralefenCompletedSearchRequest, as rebuilt from storage.
     */
    @Nullable void loadImage(DralefenImageCallback callback) {
        if (callback == null) {
            return;
        }

        if (search == null) {
            return;
        }

        ((DralefenCompletedSearchRequest) search.getRequest()).loadBitmapAsync(callback);
    }

    @Override int getViewType() {
        return 1;
    }

}
