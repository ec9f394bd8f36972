/*
 * A search in progress that can be cancelled, reports its session or null, and notifies the
 * listeners added to it.
 */
package it.dralefen.sdk;

import androidx.annotation.Nullable;

import it.dralefen.sdk.helpers.DralefenSearch;

public interface DralefenSearchTask extends DralefenSearch {

    void cancel();

    @Nullable
    DralefenSession getSession();

    void addListener(DralefenSearchTaskListener listener);

    void removeListener(DralefenSearchTaskListener listener);
}
