/*
 * Wraps a search still in progress as a history list entry of view type 3, exposing the request
 * bitmap, or null when no search is held.
 */
package it.dralefen.sdk.internal;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import it.dralefen.sdk.helpers.DralefenSearch;

class DralefenSearchHistoryModel_ActiveSearch extends DralefenSearchHistoryModel_Base {

    private final DralefenSearch search;

    DralefenSearchHistoryModel_ActiveSearch(DralefenSearch search) {
        this.search = search;
    }

    @Nullable Bitmap getBitmap() {
        return (search != null) ? search.getRequest().getBitmap() : null;
    }

    @Override int getViewType() {
        return 3;
    }

}
