package it.dralefen.sdk.internal;

/**
 * A row of the batch-capture list: its view type (1 to 4, see the adapter) and the search it
 * belongs to.
 */
abstract class DralefenBatchCaptureListLayerModel_Base {
    abstract int getViewType();

    abstract String getSearchId();
}
