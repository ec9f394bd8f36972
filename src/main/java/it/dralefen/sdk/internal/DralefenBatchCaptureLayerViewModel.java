/*
 * Holds the state a batch capture layer fragment reads: an observable list of searches, which the
 * coordinator sets when the layer is built and on each load, and the storage manager the view
 * model was built with.
 */
package it.dralefen.sdk.internal;

import it.dralefen.sdk.helpers.DralefenSearch;

import java.util.List;

class DralefenBatchCaptureLayerViewModel extends DralefenBaseLayerViewModel {

    private DralefenViewModelObservableProperty<List<DralefenSearch>> searchesProperty;
    private final DralefenBatchCaptureSearchStorageManager storageManager;

    DralefenBatchCaptureLayerViewModel(DralefenBatchCaptureSearchStorageManager storageManager) {
        this.storageManager = storageManager;
    }

    public DralefenBatchCaptureSearchStorageManager getStorageManager() {
        return storageManager;
    }

    /**
     * Created on first access, so every caller shares one property instance.
     */
    DralefenViewModelObservableProperty<List<DralefenSearch>> getSearchesProperty() {
        if (searchesProperty == null) {
            searchesProperty = new DralefenViewModelObservableProperty<List<DralefenSearch>>();
        }
        return searchesProperty;
    }
}
