/*
 * Holds the two observable properties the history fragment watches: the view-state index and the
 * list of history items. Each getter creates its property on the first call and returns that same
 * instance afterward, so the fragment's adds and removes of observers always act on one object.
 */
package it.dralefen.sdk.internal;

import java.util.List;

class DralefenSearchHistoryLayerViewModel extends DralefenBaseLayerViewModel {

    private DralefenViewModelObservableProperty<Integer> viewState;
    private DralefenViewModelObservableProperty<List<DralefenSearchHistoryModel_Base>> items;

    DralefenViewModelObservableProperty<Integer> getViewState() {
        if (viewState == null)
            viewState = new DralefenViewModelObservableProperty<>();

        return viewState;
    }

    DralefenViewModelObservableProperty<List<DralefenSearchHistoryModel_Base>> getItems() {
        if (items == null)
            items = new DralefenViewModelObservableProperty<>();

        return items;
    }
}
