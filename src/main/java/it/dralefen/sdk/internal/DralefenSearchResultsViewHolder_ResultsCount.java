/*
 * Renders the results-count row as a plural string resource chosen by the count, shown on the
 * theme's secondary background color.
 */
package it.dralefen.sdk.internal;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.dralefen.sdk.R;

class DralefenSearchResultsViewHolder_ResultsCount extends DralefenSearchResultsViewHolder_Base {

    private TextView countText;
    private ViewGroup container;

    DralefenSearchResultsViewHolder_ResultsCount(View v) {
        super(v);

        countText = v.findViewById(R.id.dralefenSearchResultsListItemResultsCount_textView);
        container = v.findViewById(R.id.dralefenSearchResultsListItemResultsCount_viewGroup_container);
    }

    @Override
    void bind(DralefenSearchResultModel_Base baseItem) {
        if (baseItem instanceof DralefenSearchResultModel_ResultsCount) {
            int count = ((DralefenSearchResultModel_ResultsCount)baseItem).getCount();
            // The count is passed twice: first to pick the plural form, then as the format
            // argument.
            countText.setText(countText.getContext().getResources().getQuantityString(R.plurals.dralefen_general_foundResults, count, count));
            container.setBackgroundColor(theme.getSecondaryBackgroundColor());
        }
    }
}
