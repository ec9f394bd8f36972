/*
 * Immutable snapshot of what the results layer shows: the title resource and suffix, the search
 * state, and an optional thumbnail, results and suggestions. It is created only through Builder,
 * which takes the title and state up front. The list fragment's stateObserver reads every getter
 * on each change.
 */
package it.dralefen.sdk.internal;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import java.util.List;

final class DralefenListLayerState {
    @Nullable private final Bitmap thumbnail;
    @Nullable private final List<DralefenMappedSearchResultItem> results;
    private final DralefenSearchState searchState;
    @Nullable private final List<String> suggestions;
    private final int titleResId;
    /**
     * Nullable here even though the Builder starts it as ""; only an explicit setTitleSuffix(null)
     * stores null.
     */
    @Nullable private final String titleSuffix;

    private DralefenListLayerState(int titleResId,
                               DralefenSearchState searchState,
                               @Nullable Bitmap thumbnail,
                               @Nullable List<DralefenMappedSearchResultItem> results,
                               @Nullable List<String> suggestions,
                               @Nullable String titleSuffix) {
        this.titleResId = titleResId;
        this.searchState = searchState;
        this.thumbnail = thumbnail;
        this.results = results;
        this.suggestions = suggestions;
        this.titleSuffix = titleSuffix;
    }

    @Nullable
    Bitmap getThumbnail() { return thumbnail; }

    @Nullable
    List<DralefenMappedSearchResultItem> getResults() { return results; }

    DralefenSearchState getSearchState() { return searchState; }

    @Nullable
    List<String> getSuggestions() { return suggestions; }

    int getTitleResId() { return titleResId; }

    @Nullable
    String getTitleSuffix() { return titleSuffix; }

    /**
     * Title and state are required in the constructor; thumbnail, results and suggestions stay
     * null unless set.
     */
    static class Builder {
        @Nullable private Bitmap thumbnail;
        @Nullable private List<DralefenMappedSearchResultItem> results;
        private final DralefenSearchState searchState;
        @Nullable private List<String> suggestions;
        private final int titleResId;
        private String titleSuffix = "";

        Builder(int titleResId, DralefenSearchState searchState) {
            this.titleResId = titleResId;
            this.searchState = searchState;
        }

        Builder setThumbnail(Bitmap thumbnail) {
            this.thumbnail = thumbnail;
            return this;
        }

        Builder setResults(@Nullable List<DralefenMappedSearchResultItem> results) {
            this.results = results;
            return this;
        }

        Builder setSuggestions(@Nullable List<String> suggestions) {
            this.suggestions = suggestions;
            return this;
        }

        Builder setTitleSuffix(String titleSuffix) {
            this.titleSuffix = titleSuffix;
            return this;
        }

        /**
         * Each call makes a new state from the current values, so one builder can produce several
         * states; the lists are stored as passed, with no copy made here.
         */
        DralefenListLayerState build() {
            return new DralefenListLayerState(
                    titleResId,
                    searchState,
                    thumbnail,
                    results,
                    suggestions,
                    titleSuffix
            );
        }
    }
}
