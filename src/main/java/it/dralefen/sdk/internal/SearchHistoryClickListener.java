package it.dralefen.sdk.internal;

/**
 * Told which past search of the history list was tapped, by its search id.
 */
interface SearchHistoryClickListener {
    void onSearchResultClicked(String searchId);
}
