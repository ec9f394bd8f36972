package it.dralefen.sdk.internal;

import it.dralefen.sdk.internal.analytics.BaseEventDescriptor;

/**
 * Search history events under "Search History".
 */
class SearchHistoryDescriptor extends BaseEventDescriptor {

    private SearchHistoryDescriptor(String action) {
        super(action);
    }

    static SearchHistoryDescriptor searchSelected() {
        return new SearchHistoryDescriptor("Search - selected");
    }

    @Override
    public String getCategory() {
        return "Search History";
    }
}
