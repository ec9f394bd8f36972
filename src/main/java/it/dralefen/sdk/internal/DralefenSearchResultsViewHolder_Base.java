/*
 * Parent of the result-list view holders: holds the theme taken from the shared instance manager
 * at construction and declares bind, which the adapter calls with each row's model.
 */
package it.dralefen.sdk.internal;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

abstract class DralefenSearchResultsViewHolder_Base extends RecyclerView.ViewHolder {

    protected DralefenThemeImpl theme = (DralefenThemeImpl) SharedInstanceManager.getInstance().getDralefenTheme();

    DralefenSearchResultsViewHolder_Base(View v) {
        super(v);
    }

    abstract void bind(DralefenSearchResultModel_Base baseItem);
}
