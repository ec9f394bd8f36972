/*
 * Feeds a RecyclerView a flat list of row models: a header model held at index 0 for the adapter's
 * whole life, then, when results exist, a results-count row followed by one row per non-null
 * result. Each model's getViewType picks the view holder built in onCreateViewHolder, and
 * onBindViewHolder hands the model to that holder's bind. Callers update the header through
 * setHeaderTags and setHeaderBitmap and replace everything after it through setResults. The click
 * listener should be set before holders are created, because each results-item holder receives it
 * in its constructor.
 */
package it.dralefen.sdk.internal;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import it.dralefen.sdk.R;
import it.dralefen.sdk.DralefenOptions;

import java.util.ArrayList;
import java.util.List;

class DralefenSearchResultsAdapter extends RecyclerView.Adapter<DralefenSearchResultsViewHolder_Base> {

    /**
     * Index 0 is always the header model; the header setters cast it without checking.
     */
    private final List<DralefenSearchResultModel_Base> items = new ArrayList<>();
    private final DralefenOptions.SearchResultsListType listType;

    private SearchResultClickListener clickListener;

    DralefenSearchResultsAdapter(DralefenOptions.SearchResultsListType listType) {
        items.add(new DralefenSearchResultModel_Header());
        this.listType = listType;
    }

    @NonNull
    @Override
    public DralefenSearchResultsViewHolder_Base onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // 1 = header, 2 = results count, 3 = result item
        switch (viewType) {
            case 1: {
                View v = inflater.inflate(R.layout.dralefen_search_results_list_item_header, parent, false);
                return new DralefenSearchResultsViewHolder_Header(v);
            }
            case 3: {
                // The grid list type uses the grid layout, and every other type uses the list
                // layout.
                View v = inflater.inflate(getLayoutResId(), parent, false);
                return new DralefenSearchResultsViewHolder_ResultsItem(v, clickListener);
            }
            case 2: {
                View v = inflater.inflate(R.layout.dralefen_search_results_list_item_results_count, parent, false);
                return new DralefenSearchResultsViewHolder_ResultsCount(v);
            }
        }

        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull DralefenSearchResultsViewHolder_Base holder, int position) {
        if (items != null && position < items.size()) {
            holder.bind(items.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    /**
     * Only holders created after this call get the new listener; existing holders keep the one
     * passed when they were built.
     */
    void setClickListener(SearchResultClickListener clickListener) {
        this.clickListener = clickListener;
    }

    void clearClickListener() {
        this.clickListener = null;
    }

    void setHeaderTags(@Nullable List<String> tags) {
        ((DralefenSearchResultModel_Header)items.get(0)).setLabels(tags);
        notifyItemChanged(0);
    }

    /**
     * A null bitmap, or one equal to the stored bitmap, leaves the header untouched and skips a
     * redraw.
     */
    void setHeaderBitmap(@Nullable Bitmap image) {
        if (image == null) {
            return;
        }

        if (image.equals(((DralefenSearchResultModel_Header)items.get(0)).getImage())) {
            return;
        }

        ((DralefenSearchResultModel_Header)items.get(0)).setImage(image);
        notifyItemChanged(0);
    }

    void setResults(@Nullable List<DralefenMappedSearchResultItem> results) {
        if (items.size() > 1) {
            // Removes every row after the header so that count and item rows from earlier results
            // don't remain.
            items.subList(1, items.size()).clear();
        }

        if (results != null && results.size() > 0) {
            // The count is the size of the input list, including null entries skipped below. For
            // example, [a, null, b] gives a count of 3 but only two item rows, with positions 0
            // and 2.
            items.add(new DralefenSearchResultModel_ResultsCount(results.size()));
            for (int i = 0; i < results.size(); i++) {
                DralefenMappedSearchResultItem item = results.get(i);
                if (item != null) {
                    items.add(new DralefenSearchResultModel_ResultsItem(item, i));
                }
            }
        }

        // A full refresh, since the number and kind of rows can change in any way.
        notifyDataSetChanged();
    }

    private int getLayoutResId() {
        switch (listType) {
            case GRID: {
                return R.layout.dralefen_search_results_list_item_results_grid_item;
            }
            default: {
                return R.layout.dralefen_search_results_list_item_results_item;
            }
        }
    }

}
