/*
 * Binds a date row: the model's formatted date goes into the text view, and the container takes
 * the theme's secondary background colour.
 */
package it.dralefen.sdk.internal;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.dralefen.sdk.R;

class DralefenSearchHistoryViewHolder_Date extends DralefenSearchHistoryViewHolder_Base {

    private TextView dateText;
    private ViewGroup container;

    DralefenSearchHistoryViewHolder_Date(View itemView) {
        super(itemView);

        dateText = itemView.findViewById(R.id.dralefenSearchHistoryListItemDate_textView);
        container = itemView.findViewById(R.id.dralefenSearchHistoryListItemDate_viewGroup_container);
    }

    @Override
    void bind(DralefenSearchHistoryModel_Base model) {
        // Any other model type leaves the row as it was, so only date models are drawn here.
        if (model instanceof DralefenSearchHistoryModel_Date) {
            dateText.setText(((DralefenSearchHistoryModel_Date) model).formatDate());
            container.setBackgroundColor(theme.getSecondaryBackgroundColor());
        }
    }
}
