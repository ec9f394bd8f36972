/*
 * Holds a result count fixed at construction and reports view type 2.
 */
package it.dralefen.sdk.internal;

class DralefenSearchResultModel_ResultsCount extends DralefenSearchResultModel_Base {

    private final int count;

    DralefenSearchResultModel_ResultsCount(int count) {
        this.count = count;
    }

    int getCount() {
        return count;
    }

    @Override
    int getViewType() {
        return 2;
    }
}
