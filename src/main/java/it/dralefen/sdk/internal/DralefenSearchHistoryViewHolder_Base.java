package it.dralefen.sdk.internal;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

abstract class DralefenSearchHistoryViewHolder_Base extends RecyclerView.ViewHolder {

    protected final DralefenThemeImpl theme;

    DralefenSearchHistoryViewHolder_Base(View itemView) {
        super(itemView);
        // The shared theme must be a DralefenThemeImpl, or construction fails with a
        // ClassCastException.
        theme = (DralefenThemeImpl) SharedInstanceManager.getInstance().getDralefenTheme();
    }

    abstract void bind(DralefenSearchHistoryModel_Base model);
}
