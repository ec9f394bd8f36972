package it.dralefen.sdk.internal;

import androidx.annotation.Nullable;

import it.dralefen.sdk.helpers.DralefenSearch;

/**
 * Row for a failed search, with view type 4.
 */
class DralefenBatchCaptureListLayerModel_Error extends DralefenBatchCaptureListLayerModel_Base {

    private DralefenSearch search;

    DralefenBatchCaptureListLayerModel_Error(DralefenSearch search) {
        this.search = search;
    }

    @Override
    int getViewType() {
        return 4;
    }

    @Nullable
    @Override
    String getSearchId() {
        return search != null ? search.getId() : null;
    }

    /**
     * This does nothing if callback or search is null. The request is cast to
     * DralefenCompletedSearchRequest, so error searches must carry one.
     */
    void loadImage(DralefenImageCallback callback) {
        if (callback == null)
            return;

        if (search == null)
            return;

        DralefenCompletedSearchRequest request = (DralefenCompletedSearchRequest) search.getRequest();
        request.loadBitmapAsync(callback);
    }
}
