package it.dralefen.sdk.internal;

import java.util.List;

/**
 * Gets the history rows once they are read from storage.
 */
interface SearchHistoryLoadingListener {
    void onSearchHistoryItemsLoaded(List<DralefenSearchHistoryModel_Base> items);
}
