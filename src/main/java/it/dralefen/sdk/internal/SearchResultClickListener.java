package it.dralefen.sdk.internal;

/**
 * Told which result of the list was tapped, by its index among the results.
 */
interface SearchResultClickListener {
    void onSearchResultClicked(int index);
}
